package com.drabevo.vsuite.android.core.view.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.drabevo.vsuite.android.core.R;
import com.drabevo.vsuite.android.core.util.PermissionUtil;
import com.drabevo.vsuite.android.core.view.activity.CoreActivity;
import com.drabevo.vsuite.android.core.view.fragment.dialog.DialogBuilder;
import com.drabevo.vsuite.android.core.view.fragment.dialog.DialogFragment;
import com.drabevo.vsuite.android.core.viewmodel.CoreViewModel;

/**
 * Base fragment that routes permission requests, activity results and warning dialogs through the
 * parent CoreActivity.
 */
public class CoreFragment extends Fragment {

    /**
     * One request code is shared by every checkPermission call, so results with any other code are
     * ignored here.
     */
    private final static int REQUEST_PERMISSION_CODE = 100;

    /**
     * Used to handle {@link #startActivityForResult(Intent, int)} calls.
     */
    protected ActivityResultHandler onActivityResultHandler;

    private static final String DIALOG_WARN = "DIALOG_WARN";

    /**
     * Called when permission has been granted for the performed action.
     */
    private Runnable onPermissionGranted;

    /**
     * Called when permission has not been granted for the performed action.
     */
    private Runnable onPermissionDenied;

    /**
     * Request permissions without result callbacks.
     *
     * @param permissions       Permissions to request.
     */
    protected boolean checkPermission(String[] permissions) {
        return checkPermission(permissions, null, null);
    }

    /**
     * Request permissions and run onPermissionGranted callback if permissions were given.
     *
     * @param permissions           Permissions to request.
     * @param onPermissionGranted   The callback to run when permission is granted.
     */
    protected boolean checkPermission(String[] permissions, Runnable onPermissionGranted) {
        return checkPermission(permissions, onPermissionGranted, null);
    }

    /**
     * Request permissions and run onPermissionGranted or onPermissionDenied callbacks
     * depending on user given permissions.
     *
     * @param permissions           Permissions to request.
     * @param onPermissionGranted   The callback to run when permission is granted.
     * @param onPermissionDenied    The callback to run when permission is denied.
     */
    protected boolean checkPermission(String[] permissions, Runnable onPermissionGranted,
                                             Runnable onPermissionDenied) {
        // Returns true at once when every permission is already held, and no callback runs in that
        // case; callers act on the return value.
        if (PermissionUtil.hasPermission(this, permissions)) {
            return true;
        }

        // Stored before the request so onRequestPermissionsResult can reach them; a later request
        // replaces them, so only the latest pair runs.
        this.onPermissionGranted = onPermissionGranted;
        this.onPermissionDenied = onPermissionDenied;

        PermissionUtil.requestPermission(this, permissions, REQUEST_PERMISSION_CODE);

        // False means the outcome arrives later through onRequestPermissionsResult.
        return false;
    }

    /**
     * Get this fragment's parent activity as a {@link CoreActivity}.
     *
     * @return The parent activity.
     */
    protected CoreActivity getCoreActivity() {
        // Null while the fragment is not attached to an activity.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return null;
        }

        // Any other host activity is treated as a setup error rather than returned as null.
        if (!(activity instanceof CoreActivity)) {
            throw new UnsupportedOperationException("Parent activity does not inherit CoreActivity");
        }

        return (CoreActivity)activity;
    }

    /**
     * Get a fragment's view model from its parent activity.
     *
     * @param viewModelClass    The view model to deliver.
     * @param <T>               The view model class.
     */
    protected <T extends CoreViewModel> T getViewModel(Class<T> viewModelClass) {
        // Scoped to the activity, so all fragments of one activity share one instance per view
        // model class.
        return ViewModelProviders.of(getActivity()).get(viewModelClass);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are forwarded only when a subclass has set a handler.
        if (onActivityResultHandler != null) {
            onActivityResultHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            // Handle the permission result on the request code.
            case REQUEST_PERMISSION_CODE:

                // Count all denied results.
                int deniedCount = 0;
                // A single non-granted result counts as denial, and so does an empty grantResults
                // array (the request was interrupted).
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        deniedCount++;
                    }
                }

                // If no denied result was found run the onPermissionGranted callback,
                // else run the onPermissionDenied callback.
                if (deniedCount == 0 && grantResults.length > 0) {
                    if (onPermissionGranted != null) {
                        onPermissionGranted.run();
                    }
                } else {
                    if (onPermissionDenied != null) {
                        onPermissionDenied.run();
                    }
                }

                break;
        }
    }

    /**
     * Check login when user resumes to app.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The login check is skipped while the fragment is detached.
        if(getCoreActivity() != null) {
            getCoreActivity().checkLogin();
        }
    }

    /**
     * Return a new dialog builder using this fragment's fragments manager.
     *
     * @return The DialogBuilder object.
     */
    public DialogBuilder dialog() {
        return new DialogBuilder(getActivity().getSupportFragmentManager());
    }

    /**
     * Convenience method for showing a warning dialog.
     *
     * @param title     The title to display in the dialog.
     * @param message   The message to display in the dialog.
     */
    public void showWarnDialog(final String title, final String message) {
        // Posted to the UI thread so this can be called from background callbacks; the fragment
        // must still be attached when called.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An earlier warning dialog is removed first, so at most one dialog with the
                // DIALOG_WARN tag is shown.
                hideDialog(DIALOG_WARN);
                dialog()
                        .title(title)
                        .message(message)
                        .show(DIALOG_WARN);
            }
        });
    }

    /**
     * Convenience method for showing a warning dialog.
     *
     * @param message   The message to display in the dialog.
     */
    public void showWarnDialog(String message) {
        // The title comes from R.string.warning_title.
        showWarnDialog(getString(R.string.warning_title), message);
    }

    /**
     * Hide and remove one-time dialogs from view.
     *
     * @param tag   The dialog's tag, generated when the dialog is first created.
     */
    protected void hideDialog(String tag) {
        DialogFragment.hide(getActivity().getSupportFragmentManager(), tag);
    }

    /**
     * Called when the parent activity's dispatchTouchEvent event is run.
     *
     * @param event The dispatchTouchEvent event.
     */
    public void onDispatchTouchEvent(MotionEvent event) {
        // Implemented by subclasses.
    }

    /**
     * Emulates an activity's onActivityResult method.
     */
    protected interface ActivityResultHandler {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
