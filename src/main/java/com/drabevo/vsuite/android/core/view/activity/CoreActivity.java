package com.drabevo.vsuite.android.core.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.Observable;
import androidx.databinding.ObservableField;
import androidx.lifecycle.ViewModelProviders;

import com.drabevo.vsuite.android.core.CoreApplication;
import com.drabevo.vsuite.android.core.R;
import com.drabevo.vsuite.android.core.exception.ApiException;
import com.drabevo.vsuite.android.core.exception.ConnectException;
import com.drabevo.vsuite.android.core.exception.NotAuthenticatedException;
import com.drabevo.vsuite.android.core.exception.UserWarningException;
import com.drabevo.vsuite.android.core.model.dao.ApplicationSettingDao;
import com.drabevo.vsuite.android.core.model.dao.TokenDao;
import com.drabevo.vsuite.android.core.model.entity.Token;
import com.drabevo.vsuite.android.core.util.IocUtil;
import com.drabevo.vsuite.android.core.view.fragment.dialog.DialogBuilder;
import com.drabevo.vsuite.android.core.view.fragment.dialog.DialogFragment;
import com.drabevo.vsuite.android.core.viewmodel.CoreViewModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Base of the app's screens: layout hook, view model, view bindings, dialogs, error handling, the
 * login check of secure screens and the SMS receiver.
 */
public abstract class CoreActivity extends AppCompatActivity {

    private static final String TAG = "CoreActivity";
    private static final String DIALOG_WAIT = "DIALOG_WAIT";
    private static final String DIALOG_WARN = "DIALOG_WARN";
    private static final String DIALOG_ERROR = "DIALOG_ERROR";

    protected ApplicationSettingDao applicationSettingDao = IocUtil.inject(ApplicationSettingDao.class);
    protected TokenDao tokenDao = IocUtil.inject(TokenDao.class);

    /**
     * Callbacks added to view model fields by the bind methods, removed in onDestroy so the view
     * model does not keep this activity's views.
     */
    private final List<Object[]> boundFields = new ArrayList<>();

    private BroadcastReceiver smsReceiver;

    public abstract CoreViewModel getViewModel();

    /**
     * Activity-scoped, so the activity and its fragments share one instance per class.
     */
    protected <T extends CoreViewModel> T getViewModel(Class<T> viewModelClass) {
        return ViewModelProviders.of(this).get(viewModelClass);
    }

    /**
     * Sets the activity's layout; called from onCreate.
     */
    protected abstract void setContentView();

    /**
     * Secure screens need a valid token, checked by checkLogin.
     */
    protected abstract boolean isSecureActivity();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();

        Integer customActionBar = CoreApplication.getInstance().getCustomActionBar();
        ActionBar actionBar = getSupportActionBar();
        if (customActionBar != null && actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(customActionBar);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkLogin();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterSmsReceiver();
        for (Object[] bound : boundFields) {
            ((ObservableField<?>) bound[0]).removeOnPropertyChangedCallback((Observable.OnPropertyChangedCallback) bound[1]);
        }
        boundFields.clear();
    }

    /**
     * On a secure screen, a missing or expired token sends the agent back to the login screen,
     * which warns of the forced logout.
     */
    public void checkLogin() {
        if (!isSecureActivity() || isFinishing()) {
            return;
        }
        Token token = tokenDao.getSingle();
        if (token == null || !token.getExpiresAt().after(new Date())) {
            Intent intent = new Intent(this, CoreApplication.getManifestActivity(LoginActivity.class));
            intent.putExtra(LoginActivity.FORCE_LOGOUT, true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Back to the home screen's root menu; activities above it are closed.
     */
    public void showMainMenu() {
        Intent intent = new Intent(this, CoreApplication.getManifestActivity(HomeActivity.class));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void runOnWorkerThread(Runnable runnable) {
        new Thread(runnable).start();
    }

    /**
     * Shows the field's value in the text view, and every later value.
     */
    protected void bindTextView(int viewId, final ObservableField<String> field) {
        final TextView textView = findViewById(viewId);
        textView.setText(field.get());
        observe(field, new Runnable() {
            @Override
            public void run() {
                textView.setText(field.get());
            }
        });
    }

    /**
     * Binds both ways: typing sets the field, and a new field value replaces the text. The text a
     * field value becomes is not written back: the view may show it differently (PrefixEditText
     * drops the country code of a normalized MSISDN).
     */
    protected void bindEditText(int viewId, final ObservableField<String> field) {
        final EditText editText = findViewById(viewId);
        final boolean[] fromField = {false};
        editText.setText(field.get());
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!fromField[0]) {
                    field.set(s.toString());
                }
            }
        });
        observe(field, new Runnable() {
            @Override
            public void run() {
                // Equal text is left alone, so typing does not move the cursor.
                if (!TextUtils.equals(editText.getText(), field.get())) {
                    fromField[0] = true;
                    editText.setText(field.get());
                    fromField[0] = false;
                }
            }
        });
    }

    private void observe(ObservableField<String> field, final Runnable onChange) {
        Observable.OnPropertyChangedCallback callback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                // View models may set their fields from worker threads.
                runOnUiThread(onChange);
            }
        };
        field.addOnPropertyChangedCallback(callback);
        boundFields.add(new Object[]{field, callback});
    }

    public DialogBuilder dialog() {
        return new DialogBuilder(getSupportFragmentManager());
    }

    /**
     * Dismisses the dialog shown under the tag, if any; callable from any thread.
     */
    protected void hideDialog(final String tag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogFragment.hide(getSupportFragmentManager(), tag);
            }
        });
    }

    public void showWaitDialog() {
        showWaitDialog(getString(R.string.wait_dialog_default_title), getString(R.string.wait_dialog_default_message));
    }

    /**
     * A progress dialog without buttons that the agent cannot cancel; replaces the one shown
     * before. Callable from any thread.
     */
    public void showWaitDialog(final String title, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogFragment.hide(getSupportFragmentManager(), DIALOG_WAIT);
                dialog()
                        .title(title)
                        .message(message)
                        .hasProgressBar(true)
                        .isCancelable(false)
                        .show(DIALOG_WAIT);
            }
        });
    }

    public void hideWaitDialog() {
        hideDialog(DIALOG_WAIT);
    }

    public void showWarnDialog(String message) {
        showWarnDialog(getString(R.string.warning_title), message);
    }

    public void showWarnDialog(String title, String message) {
        showMessageDialog(DIALOG_WARN, title, message);
    }

    public void showErrorDialog(String message) {
        showMessageDialog(DIALOG_ERROR, getString(R.string.error), message);
    }

    /**
     * A message replaces the wait dialog and an earlier message under the same tag.
     */
    private void showMessageDialog(final String tag, final String title, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogFragment.hide(getSupportFragmentManager(), DIALOG_WAIT);
                DialogFragment.hide(getSupportFragmentManager(), tag);
                dialog()
                        .title(title)
                        .message(message)
                        .show(tag);
            }
        });
    }

    /**
     * Shows the user what went wrong; on a secure screen a lost session goes back to login.
     */
    public void handleException(Exception exception) {
        Log.e(TAG, "Handled exception", exception);
        hideWaitDialog();
        if (exception instanceof NotAuthenticatedException && isSecureActivity()) {
            tokenDao.clear();
            checkLogin();
        } else if (exception instanceof UserWarningException) {
            showWarnDialog(exception.getMessage());
        } else if (exception instanceof ApiException) {
            showErrorDialog(((ApiException) exception).getErrorDisplay());
        } else if (exception instanceof ConnectException) {
            showErrorDialog(getString(R.string.user_connect_exception));
        } else {
            showErrorDialog(getString(R.string.user_unhandled_exception));
        }
    }

    /**
     * Listens for incoming SMS (RECEIVE_SMS permission) until unregisterSmsReceiver.
     */
    protected void registerSmsReceiver() {
        if (smsReceiver != null) {
            return;
        }
        smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A long SMS arrives in parts; they are joined into one message.
                StringBuilder message = new StringBuilder();
                for (SmsMessage part : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
                    message.append(part.getMessageBody());
                }
                onSmsReceived(message.toString());
            }
        };
        IntentFilter filter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // The SMS broadcast comes from the system's telephony process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(smsReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(smsReceiver, filter);
        }
    }

    protected void unregisterSmsReceiver() {
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }

    /**
     * The text of an SMS received while the receiver is registered.
     */
    protected void onSmsReceived(String message) {
    }
}
