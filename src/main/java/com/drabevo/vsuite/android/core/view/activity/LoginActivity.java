/*
 * Drives the sign-in screen: it shows or hides the number and PIN fields and relabels the login
 * button from the stored customer status, then sends each button press to login, OTP validation or
 * initial PIN setup. LoginViewModel holds the number, PIN and status; each network step runs
 * through AsyncRunner, whose run handler's return value is cast in the result handler. When login
 * fails with NoFutureKeysException, the screen listens for an OTP SMS, requests the OTP and shows
 * a waiting dialog. An OTP that arrives by SMS or is typed in leads to fetchKeys, which refreshes
 * the customer status and the layout.
 */
package com.drabevo.vsuite.android.core.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drabevo.vsuite.android.core.CoreApplication;
import com.drabevo.vsuite.android.core.R;
import com.drabevo.vsuite.android.core.api.dto.SetPinResponseDto;
import com.drabevo.vsuite.android.core.api.dto.ValidationResponseDto;
import com.drabevo.vsuite.android.core.exception.AccountLockedException;
import com.drabevo.vsuite.android.core.exception.CustomerNotRegisteredException;
import com.drabevo.vsuite.android.core.exception.CustomerPendingInitialPinException;
import com.drabevo.vsuite.android.core.exception.CustomerPendingRegistrationException;
import com.drabevo.vsuite.android.core.exception.InvalidPinException;
import com.drabevo.vsuite.android.core.exception.LoginAttemptsExceededException;
import com.drabevo.vsuite.android.core.exception.MissingPinException;
import com.drabevo.vsuite.android.core.exception.NoFutureKeysException;
import com.drabevo.vsuite.android.core.exception.UserWarningException;
import com.drabevo.vsuite.android.core.model.entity.ApplicationSetting;
import com.drabevo.vsuite.android.core.model.entity.CustomerStatus;
import com.drabevo.vsuite.android.core.util.AsyncRunner;
import com.drabevo.vsuite.android.core.util.MsisdnUtil;
import com.drabevo.vsuite.android.core.util.ResourceUtil;
import com.drabevo.vsuite.android.core.util.Util;
import com.drabevo.vsuite.android.core.view.fragment.dialog.DialogBuilder;
import com.drabevo.vsuite.android.core.view.fragment.dialog.DialogFragment;
import com.drabevo.vsuite.android.core.viewmodel.login.LoginViewModel;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The button's text does two jobs: it is the label, and onLoginClick reads it back to pick the
 * next step. The strings set in handleCustomerStatus and those compared in onLoginClick must
 * therefore stay the same.
 */
public class LoginActivity extends CoreActivity {
    /**
     * Key of the application setting that may replace the default OTP pattern in onSmsReceived.
     */
    private static final String REGEX_OTP = "OTP_SMS_REGEX";
    /**
     * Shared tag of the waiting dialog and the manual-entry dialog, so a single hideDialog call
     * closes whichever one is showing.
     */
    private static final String DIALOG_OTP = "DIALOG_OTP";
    private static final String DIALOG_CONFIRM_PIN = "DIALOG_CONFIRM_PIN";

    /**
     * Intent extra key; onStart reads it as a boolean that defaults to false.
     */
    public static final String FORCE_LOGOUT = "FORCE_LOGOUT";

    int visible = View.GONE;

    /**
     * Runs from onResume, so the token store is emptied every time this screen comes to the
     * foreground.
     */
    private void clearLoginData() {
        tokenDao.clear();
    }

    /**
     * Sends the OTP typed into the PIN field when the button reads "validate"; the result goes to
     * handleCompleteRegistration.
     */
    private void completeRegistration() {
        showWaitDialog();

        AsyncRunner.builder()
                .method(new AsyncRunner.RunHandler() {
                    @Override
                    public Object run() {
                        return getViewModel().completeRegistration();
                    }
                })
                .onException(new AsyncRunner.ExceptionHandler() {
                    @Override
                    public void handle(Exception exception) {
                        hideWaitDialog();
                        handleException(exception);
                    }
                })
                .onResult(new AsyncRunner.ResultHandler() {
                    @Override
                    public void handle(Object result) {
                        hideWaitDialog();
                        handleCompleteRegistration((ValidationResponseDto) result);

                    }
                })
                .run();
    }

    /**
     * A failure hides the wait dialog and reports the error. Success goes on to onFetchKeysResult,
     * which refreshes the customer status.
     */
    private void fetchKeys(final String otp) {
        showWaitDialog();
        AsyncRunner.builder()
                .method(new AsyncRunner.RunHandler() {
                    @Override
                    public Object run() {
                        getViewModel().fetchKeys(otp);
                        return null;
                    }
                })
                .onException(new AsyncRunner.ExceptionHandler() {
                    @Override
                    public void handle(Exception exception) {
                        hideWaitDialog();
                        handleException(exception);
                    }
                })
                .onResult(new AsyncRunner.ResultHandler() {
                    @Override
                    public void handle(Object result) {
                        onFetchKeysResult();
                    }
                })
                .run();
    }

    /**
     * This step has no exception handler, so handleCustomerStatus runs only after
     * fetchCustomerStatus returns normally.
     */
    private void onFetchKeysResult() {
        hideWaitDialog();
        AsyncRunner.builder()
                .method(new AsyncRunner.RunHandler() {
                    @Override
                    public Object run() {
                        getViewModel().fetchCustomerStatus();
                        return null;
                    }
                })
                .onResult(new AsyncRunner.ResultHandler() {
                    @Override
                    public void handle(Object result) {
                        handleCustomerStatus();
                    }
                })
                .run();
    }

    @Override
    public LoginViewModel getViewModel() {
        return getViewModel(LoginViewModel.class);
    }

    /**
     * Only response code "000" skips the warning. The layout is refreshed from the status either
     * way.
     */
    private void handleCompleteRegistration(ValidationResponseDto validationResponse) {
        if (!"000".equals(validationResponse.getResponseCode())) {
            showWarnDialog("OTP validation failed", validationResponse.getDescription());
        }
        handleCustomerStatus();
    }

    /**
     * Lays out the screen from the view model's status and returns early with no changes when no
     * status is stored. An unregistered customer gets only the number field and the plain login
     * button. A pending registration gets an OTP-length PIN field and the validate button. A
     * pending initial PIN gets a PIN-length field and the set-PIN button. In every other case the
     * plain login button is shown, and the PIN field is hidden while the number is empty.
     */
    public void handleCustomerStatus() {
        hideWaitDialog();
        final CustomerStatus customerStatus = getViewModel().getCustomerStatus();
        if (customerStatus == null) {
            return;
        }
        final EditText msisdnEditText = findViewById(R.id.textview_login_msisdn);
        final TextView labelLoginPin = findViewById(R.id.label_login_pin);
        final EditText loginPinEditText = findViewById(R.id.textview_login_pin);
        final TextView labelNotRegistered = findViewById(R.id.label_login_not_registered);
        final Button buttonLogin = findViewById(R.id.button_login);


        labelNotRegistered.setVisibility(View.GONE);
        visible = View.VISIBLE;

        // The early return leaves the PIN field hidden, so a press of the login button sends only
        // the number and lets the server report the status.
        if (!customerStatus.isRegistered()) {
            labelLoginPin.setVisibility(View.GONE);
            loginPinEditText.setVisibility(View.GONE);
            buttonLogin.setVisibility(View.VISIBLE);
            msisdnEditText.setText(customerStatus.getMsisdn());
            buttonLogin.setText(R.string.login_button);
            return;
        } else {
            // The PIN field is made visible first; the branches below change its label, length and
            // contents.
            showHiddenFields();
        }

        if (customerStatus.isPendingRegistration()) {
            labelLoginPin.setText(R.string.login_enter_reset_pin_otp);
            // The same field takes either an OTP or a PIN, so its maximum length is reset on every
            // pass to match what it currently expects.
            loginPinEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(ResourceUtil.getInteger(R.integer.otp_min_length))});
            loginPinEditText.setText("");
            msisdnEditText.setText(customerStatus.getMsisdn());
            buttonLogin.setText(R.string.login_button_validate);
        } else {
            loginPinEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(ResourceUtil.getInteger(R.integer.pin_length))});

            if (customerStatus.isPendingInitialPin()) {
                labelLoginPin.setText(R.string.login_enter_new_pin);
                loginPinEditText.setText("");
                msisdnEditText.setText(customerStatus.getMsisdn());
                buttonLogin.setText(R.string.login_button_set_pin);
            } else {
                // The PIN field is hidden while no number is known, so the user enters the number
                // first.
                if (TextUtils.isEmpty(getViewModel().msisdn.get())) {
                    labelLoginPin.setVisibility(View.GONE);
                    loginPinEditText.setVisibility(View.GONE);
                } else {
                    labelLoginPin.setVisibility(View.VISIBLE);
                    loginPinEditText.setVisibility(View.VISIBLE);
                }
                labelLoginPin.setText(R.string.login_enter_pin);
                loginPinEditText.setText("");
                buttonLogin.setText(R.string.login_button);
            }
        }
    }

    /**
     * Also hides the wait dialog, which lets the login failure branch in login end here without
     * any other cleanup.
     */
    private void showHiddenFields() {
        hideWaitDialog();
        final TextView labelLoginPin = findViewById(R.id.label_login_pin);
        final EditText loginPinEditText = findViewById(R.id.textview_login_pin);
        final TextView labelNotRegistered = findViewById(R.id.label_login_not_registered);
        final Button buttonLogin = findViewById(R.id.button_login);

        labelNotRegistered.setVisibility(View.GONE);
        labelLoginPin.setVisibility(View.VISIBLE);
        loginPinEditText.setVisibility(View.VISIBLE);
        buttonLogin.setVisibility(View.VISIBLE);
    }

    /**
     * With code "000" the new PIN is used at once through login; any other code shows the
     * description as a warning.
     */
    private void handleSetInitialPin(SetPinResponseDto setPinResponse) {
        if ("000".equals(setPinResponse.getRspCode())) {
            login();
        } else {
            showWarnDialog("Reset PIN failed", setPinResponse.getDescription());
        }
    }

    /**
     * The number is normalized before the wait dialog and the request, so the view model logs in
     * with the normalized form.
     */
    public void login() {
        getViewModel().msisdn.set(MsisdnUtil.normalizeMsisdn(getViewModel().msisdn.get()));
        showWaitDialog(getString(R.string.wait_dialog_login_title), getString(R.string.wait_dialog_login_message));

        AsyncRunner.builder()
                .method(new AsyncRunner.RunHandler() {
                    @Override
                    public Object run() {
                        return getViewModel().login();
                    }
                })
                .onException(new AsyncRunner.ExceptionHandler() {
                    @Override
                    public void handle(Exception exception) {
                        // The checks run in order, so a type matched earlier wins. Every branch
                        // ends up hiding the wait dialog: directly, through handleCustomerStatus
                        // or showHiddenFields, or in the handlers of onNoFutureKeysException.
                        if (exception instanceof NoFutureKeysException) {
                            onNoFutureKeysException((NoFutureKeysException) exception);
                        } else if (exception instanceof CustomerNotRegisteredException) {
                            showWarnDialog("Customer Status", "User not registered, contact your bank to register");
                            handleCustomerStatus();
                        } else if (exception instanceof CustomerPendingRegistrationException) {
                            handleCustomerStatus();
                        } else if (exception instanceof CustomerPendingInitialPinException) {
                            handleCustomerStatus();
                        } else if (exception instanceof MissingPinException) {
                            handleCustomerStatus();
                        } else if (exception instanceof UserWarningException) {
                            // An invalid-PIN warning while the PIN field is hidden means the
                            // customer has not entered a PIN yet. The field is shown instead of an
                            // error dialog.
                            if (TextUtils.equals(exception.getMessage(), getString(R.string.warning_message_invalid_pin))
                                    && !isPinFieldVisible()) {
                                showHiddenFields();
                                return;
                            }
                            onLoginException(exception);
                        } else {
                            onLoginException(exception);
                        }
                    }
                })
                .onResult(new AsyncRunner.ResultHandler() {
                    @Override
                    public void handle(Object result) {
                        // startHomeActivity finishes this activity, so the login screen is removed
                        // once home opens.
                        hideWaitDialog();
                        startHomeActivity();
                    }
                })
                .run();
    }

    private boolean isPinFieldVisible() {
        return findViewById(R.id.textview_login_pin).getVisibility() == View.VISIBLE;
    }

    /**
     * The number and PIN fields are bound to the view model, so the values that login and
     * validatePin read are the ones in the fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Simulation mode fills in a fixed test number only when no number is stored.
        if (Util.simulate() && TextUtils.isEmpty(getViewModel().msisdn.get())
        ) {
            getViewModel().msisdn.set("263770000001");
        }
        bindTextView(R.id.textview_login_version, getViewModel().version);
        bindEditText(R.id.textview_login_msisdn, getViewModel().msisdn);
        bindEditText(R.id.textview_login_pin, getViewModel().pin);
        if (!TextUtils.isEmpty(getViewModel().msisdn.get()))
            findViewById(R.id.textview_login_pin).requestFocus();
        // Lays out the fields from the status stored by earlier runs, before the user presses
        // anything.
        handleCustomerStatus();
    }

    public void onLoginClick(View view) {
        final Button buttonLogin = findViewById(R.id.button_login);
        String buttonText = buttonLogin.getText().toString();
        // The status is kept under the normalized number; the field shows it without the prefix.
        getViewModel().msisdn.set(MsisdnUtil.normalizeMsisdn(getViewModel().msisdn.get()));

        // With no valid status stored, the press always goes to login, whatever the button says.
        if (!getViewModel().isCustomerStatusValid()) {
            login();
        } else if (buttonText.equals(getString(R.string.login_button_validate))) {
            completeRegistration();
        } else if (buttonText.equals(getString(R.string.login_button_set_pin))) {
            try {
                getViewModel().validatePin();
                showConfirmPinDialog();
            } catch (UserWarningException exception) {
                handleException(exception);
            }
        } else {
            login();
        }
    }

    /**
     * Hides the wait dialog first, because the login paths that reach here have not hidden it yet.
     */
    private void onLoginException(Exception exception) {
        hideWaitDialog();
        if (exception instanceof LoginAttemptsExceededException) {
            showWarnDialog(getString(R.string.pin_try_exceeded_title), getString(R.string.pin_try_exceeded_message));
        } else if (exception instanceof AccountLockedException) {
            showErrorDialog(getString(R.string.account_locked_message));
        } else if (exception instanceof InvalidPinException) {
            // For example, with a maximum of 3 and 1 attempt recorded, the text is "<message>, You
            // have 2 attempts left".
            String message = String.format(Locale.getDefault(), "%s, You have %d attempts left", exception.getMessage(),
                    getViewModel().getMaxLoginAttempts() - getViewModel().getLoginAttempts());
            showErrorDialog(message);
        } else {
            handleException(exception);
        }
    }

    /**
     * The SMS receiver is registered before the OTP request, so a fast reply is not missed.
     * onPause unregisters it.
     */
    private void onNoFutureKeysException(final NoFutureKeysException exception) {
        registerSmsReceiver();

        AsyncRunner.builder()
                .method(new AsyncRunner.RunHandler() {
                    @Override
                    public Object run() {
                        return getViewModel().requestKeysOtp();
                    }
                })
                .onException(new AsyncRunner.ExceptionHandler() {
                    @Override
                    public void handle(Exception exception) {
                        hideWaitDialog();
                        handleException(exception);
                    }
                })
                .onResult(new AsyncRunner.ResultHandler() {
                    @Override
                    public void handle(Object result) {
                        hideWaitDialog();
                        onValidateMsisdnResponse((ValidationResponseDto) result);
                    }
                })
                .run();
    }

    /**
     * Unregistering here means an OTP SMS that arrives while the screen is paused is not handled
     * by this activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterSmsReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        clearLoginData();
    }

    /**
     * group(0) is the whole match. For the default pattern, a message "code 123456" gives
     * "123456". A custom pattern's whole match is passed on, not its first group. An invalid
     * pattern in the setting makes Pattern.compile throw PatternSyntaxException.
     */
    @Override
    protected void onSmsReceived(String message) {
        ApplicationSetting setting = applicationSettingDao.get(REGEX_OTP);
        // This six-digit pattern applies unless an OTP_SMS_REGEX setting has a non-null value.
        String pattern = "(\\d{6})";
        if (setting != null && setting.getValue() != null) {
            pattern = setting.getValue();
        }
        // The OTP dialog is closed even when no match is found, so a non-matching SMS also
        // dismisses the waiting dialog.
        hideDialog(DIALOG_OTP);
        Pattern regex = Pattern.compile(pattern);
        Matcher matcher = regex.matcher(message);
        if (matcher.find()) {
            String otp = matcher.group(0);
            fetchKeys(otp);
        }
    }

    @Override
    protected boolean isSecureActivity() {
        return false;
    }

    /**
     * The warning is shown each time onStart runs with an intent that carries FORCE_LOGOUT set to
     * true, including when the screen returns from the background.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().getBoolean(FORCE_LOGOUT, false)) {
                showWarnDialog(getString(R.string.warning_message_forced_logout));
            }
        }
    }

    /**
     * A null response shows the generic unhandled-error warning. Any non-null response is taken as
     * a sign that the OTP is on its way.
     */
    private void onValidateMsisdnResponse(ValidationResponseDto validationResponse) {
        if (validationResponse != null) {
            showWaitForOtpDialog();
        } else {
            showWarnDialog(getString(R.string.user_unhandled_exception));
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_login);
    }

    /**
     * A NoFutureKeysException here starts the same OTP flow as a failed login. A successful result
     * goes to handleSetInitialPin, which logs in with the new PIN.
     */
    private void setInitialPin() {
        new AsyncRunner.AsyncBuilder()
                .method(new AsyncRunner.RunHandler() {
                    @Override
                    public Object run() {
                        showWaitDialog();
                        return getViewModel().setInitialPin();
                    }
                })
                .onException(new AsyncRunner.ExceptionHandler() {
                    @Override
                    public void handle(Exception exception) {
                        hideWaitDialog();
                        if (exception instanceof NoFutureKeysException) {
                            onNoFutureKeysException((NoFutureKeysException) exception);
                            return;
                        }
                        handleException(exception);
                    }
                })
                .onResult(new AsyncRunner.ResultHandler() {
                    @Override
                    public void handle(Object result) {
                        handleSetInitialPin((SetPinResponseDto) result);
                    }
                })
                .run();
    }

    /**
     * The dialog accepts numeric password input of at least 4 characters.
     */
    private void showConfirmPinDialog() {
        new DialogBuilder(getSupportFragmentManager())
                .title(getString(R.string.dialog_title_confirm_pin))
                .message(getString(R.string.dialog_message_confirm_pin))
                .hasTextEntry(true)
                .onConfirm(new DialogFragment.OnConfirmHandler() {
                    @Override
                    public void OnConfirm(String pin) {
                        // Only an entry that matches the PIN in the view model goes on to
                        // setInitialPin; for any other entry this handler does nothing further.
                        if (pin.equals(getViewModel().pin.get())) {
                            setInitialPin();
                        }
                    }
                })
                .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD)
                .minInputLength(4)
                .show(DIALOG_CONFIRM_PIN);
    }

    /**
     * Requires at least 6 characters, which matches the six-digit default pattern used for SMS.
     */
    protected void showEnterOtpDialog() {
        hideWaitDialog();
        dialog()
                .title(getString(R.string.dialog_title_device_validation))
                .message(getString(R.string.dialog_message_enter_otp))
                .hasTextEntry(true)
                .onConfirm(new DialogFragment.OnConfirmHandler() {
                    @Override
                    public void OnConfirm(String otp) {
                        fetchKeys(otp);
                    }
                })
                .minInputLength(6)
                .show(DIALOG_OTP);
    }

    /**
     * The confirm button does not wait for the SMS: it swaps in the manual-entry dialog under the
     * same tag.
     */
    protected void showWaitForOtpDialog() {
        hideWaitDialog();
        dialog()
                .title(getString(R.string.dialog_title_device_validation))
                .message(getString(R.string.dialog_message_wait_for_otp))
                .confirmText(getString(R.string.dialog_button_select_manual_otp))
                .onConfirm(new DialogFragment.OnConfirmHandler() {
                    @Override
                    public void OnConfirm(String input) {
                        showEnterOtpDialog();
                    }
                })
                .show(DIALOG_OTP);
    }

    /**
     * The home activity class is resolved through CoreApplication. finish() removes this activity
     * from the back stack.
     */
    protected void startHomeActivity() {
        Intent homeScreenIntent = new Intent(this, CoreApplication.getManifestActivity(HomeActivity.class));
        startActivity(homeScreenIntent);
        finish();
    }
}
