/*
 * Runs a multi-step flow that is read from JSON in the launching intent's "PARAM" extra. onCreate
 * parses it into a Flow, hands it to FlowViewModel with two callbacks, fills in the title and
 * icon, then starts the flow. Each step change lands in onStepChanged, which picks the work by
 * step type: show a form, send a request, capture from an external reader over Bluetooth, print a
 * receipt or download one. The async work goes through AsyncRunner, and its completion handlers
 * call goToNextStep on the view model. Bluetooth and media permissions use one request code, and
 * when all are granted the current step is dispatched again. Ending the flow starts the document
 * upload service and shows the main menu.
 */
package com.drabevo.vsuite.android.core.view.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.drabevo.vsuite.android.core.R;
import com.drabevo.vsuite.android.core.bluetooth.BluetoothConnectionManager;
import com.drabevo.vsuite.android.core.bluetooth.DeviceHelperImplementation;
import com.drabevo.vsuite.android.core.service.DocumentUploadService;
import com.drabevo.vsuite.android.core.util.AsyncRunner;
import com.drabevo.vsuite.android.core.util.JsonUtil;
import com.drabevo.vsuite.android.core.util.ResourceUtil;
import com.drabevo.vsuite.android.core.util.Util;
import com.drabevo.vsuite.android.core.view.fragment.CoreFragment;
import com.drabevo.vsuite.android.core.view.fragment.FormFragment;
import com.drabevo.vsuite.android.core.view.fragment.dialog.DialogBuilder;
import com.drabevo.vsuite.android.core.view.fragment.dialog.DialogFragment;
import com.drabevo.vsuite.android.core.viewmodel.flow.FlowViewModel;
import com.drabevo.vsuite.android.mpos.managers.DeviceManager;
import com.drabevo.vsuite.android.mpos.utils.TRACE;
import com.drabevo.vsuite.flow.model.flow.Flow;
import com.drabevo.vsuite.flow.model.flow.SendRequest;
import com.drabevo.vsuite.flow.model.flow.Step;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

public class FlowActivity extends CoreActivity {

    /**
     * Request code shared by card capture and receipt download; onRequestPermissionsResult ignores
     * results carrying any other code.
     */
    private static final int PERMISSIONS_REQUEST = 134;
    /**
     * Fragment tag under which the Bluetooth-disabled dialog is shown.
     */
    private static final String DIALOG_BLUETOOTH_DISABLED = "DIALOG_BLUETOOTH_DISABLED";
    private final String logTag = getClass().getSimpleName();
    /**
     Used to indicate what fragment is currently displayed e.g. FormFragment
     */
    private CoreFragment currentFragment;
    /**
     * Set only when a real Bluetooth capture starts, so it stays null in simulated mode and before
     * the first capture; onStop closes its service whenever it is non-null.
     */
    DeviceHelperImplementation deviceHelperImplementation;
    /**
     * False until the first start, whose step onCreate has already dispatched.
     */
    private boolean started;

    /**
     * Both handlers are anonymous Runnables bound to this activity, so view model callbacks end in
     * onStepChanged and onEndFlow. The end handler reads the flow back from the view model at call
     * time rather than capturing the parameter.
     */
    private void applyFlowToViewModel(FlowViewModel viewModel, Flow flow) {
        viewModel.setFlow(flow);
        viewModel.setOnStepChangedHandler(new Runnable() {
            @Override
            public void run() {
                onStepChanged();
            }
        });
        viewModel.setOnEndFlowHandler(new Runnable() {
            @Override
            public void run() {
                onEndFlow(getViewModel().getFlow());
            }
        });
    }

    /**
     * Four outcomes: simulated capture on a worker thread; a Bluetooth alert when the adapter is
     * off; a permission request that returns early, with the step dispatched again on grant; or a
     * new helper that connects and lists devices. A thrown exception hides the wait dialog and
     * warns without advancing the step, and a successful capture finishes later through
     * onCaptureExternalComplete.
     */
    private void captureExternalAsync() {
        if (Util.simulateCaptureExternal()) {
            simulateCaptureExternalAsync();
        } else {
            BluetoothConnectionManager bluetoothConnectionManager = new BluetoothConnectionManager(this);

            if (bluetoothConnectionManager.isBluetoothOpen()) {
                List<String> missingPermissions = getRequiredPermissions();
                if (!missingPermissions.isEmpty()) {
                    requestAllPermissions(missingPermissions);
                    return;
                } else {
                    try {
                        deviceHelperImplementation = new DeviceHelperImplementation(this, DeviceManager.ConnectionType.BLUETOOTH);
                        deviceHelperImplementation.startBluetoothConnectionProcess();
                        deviceHelperImplementation.showConnectableDevices();
                    } catch (Exception err) {
                        hideWaitDialog();
                        showWarnDialog("Card swipe error.");
                        TRACE.d("Card Swipe Error: " + err.getMessage());
                    }
                }
            } else {
                bluetoothConnectionManager.showBluetoothAlert();
            }
        }
    }

    /**
     * On API 33 and up the candidates are a fixed list of six Bluetooth and media permissions;
     * below that they are every manifest permission with dangerous base protection. Only ungranted
     * ones are returned, so an empty list means all are held. For example, on API 33 with only
     * BLUETOOTH_SCAN missing the result is a one-element list.
     */
    private List<String> getRequiredPermissions() {
        List<String> requiredPermissions = new ArrayList<>();

        List<String> dangerousPermissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Arrays.asList(
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_AUDIO
        ) : retrieveDangerousPermissions();

        if (dangerousPermissions != null) {
            for (String permission : dangerousPermissions) {
                if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    requiredPermissions.add(permission);
                }
            }
        }
        return requiredPermissions;
    }

    @Override
    public FlowViewModel getViewModel() {
        return getViewModel(FlowViewModel.class);
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs only when the view model reports that it did not move to an
        // earlier step.
        boolean handled = getViewModel().goToPreviousStep();
        if (!handled) {
            super.onBackPressed();
        }
    }

    /**
     * Public entry point for capture code: hides the wait dialog and advances to the next step.
     */
    public void onCaptureExternalComplete() {
        hideWaitDialog();
        getViewModel().goToNextStep();
    }

    public void onCaptureExternalComplete(String readValue) {
        // TextUtils.isEmpty is true for null or "", so an empty read sets includeCapturePin to
        // true and any non-empty value sets it to false, before the step advances.
        getViewModel().includeCapturePin = TextUtils.isEmpty(readValue);
        onCaptureExternalComplete();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlowViewModel viewModel = getViewModel();
        // The launching intent must carry extras with a "PARAM" string holding the flow JSON; if
        // getExtras() returns null this line throws.
        Flow flow = JsonUtil.fromJson(getIntent().getExtras().getString("PARAM"), Flow.class);
        applyFlowToViewModel(viewModel, flow);
        TextView titleTextView = findViewById(R.id.textview_flow_title);
        // The title is set only when the layout has the view and the flow's title is non-empty;
        // otherwise the layout's own text remains.
        if (titleTextView != null) {
            if (!TextUtils.isEmpty(flow.getTitle())) {
                titleTextView.setText(flow.getTitle());
            }
        }
        setFlowIcon(flow);
        // Called last so the title and icon are in place before the first step is dispatched.
        viewModel.startFlow();
    }

    protected void onEndFlow(Flow flow) {
        // Protected so subclasses can change what ending a flow does; by default uploads are
        // started before returning to the main menu.
        startDocumentUploadService();
        showMainMenu();
    }

    private void onPrintReceiptComplete(Object printResult) {
        // Closes the wait dialog opened in printReceiptAsync and advances whatever printResult
        // holds, including null.
        hideWaitDialog();
        this.getViewModel().goToNextStep();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST) {
            // An empty result array is treated as a denial, and a single non-granted entry is
            // enough to warn and stop. In both cases the current step is left as it was.
            if (grantResults.length > 0) {
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        showWarnDialog("Bluetooth permissions denied, unable to continue!");
                        return;
                    }

                }
                // The step that asked (card capture or receipt download) runs again.
                onStepChanged();
            } else {
                showWarnDialog("Bluetooth permissions denied, unable to continue!");
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Back in the foreground, a form is drawn again and a card capture, whose reader onStop
        // closed, starts again. A request, print or download under way is not run again.
        Step currentStep = getViewModel().getCurrentStep();
        // Each start after the first dispatches a FORM or CAPTURE_EXTERNAL step again; other step
        // types are left alone.
        if (started && (currentStep.is("FORM") || currentStep.is("CAPTURE_EXTERNAL"))) {
            onStepChanged();
        }
        // Set after the check, so the onStart that follows onCreate does not dispatch the first
        // step a second time.
        started = true;
    }

    private void onStepChanged() {
        Step currentStep = getViewModel().getCurrentStep();
        // Step types that match none of these branches do nothing here.
        if (currentStep.is("FORM")) {
            FormFragment formFragment = new FormFragment();
            // The form fragment receives the same extras as the activity, "PARAM" included.
            formFragment.setArguments(getIntent().getExtras());
            // The first form is added to the empty container and later ones replace it.
            // currentFragment then records the new form so touch events reach it.
            if (currentFragment == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, formFragment).commit();
            } else {
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, formFragment).commit();
            }
            this.currentFragment = formFragment;
        } else if (currentStep.is("SEND_REQUEST")) {
            sendRequestAsync();
        } else if (currentStep.is("CAPTURE_EXTERNAL")) {
            captureExternalAsync();
        } else if (currentStep.is("PRINT_RECEIPT")) {
            printReceiptAsync();
        } else if (currentStep.is("DOWNLOAD_RECEIPT")) {
            downloadReceiptAsync();
        }
    }

    private void downloadReceiptAsync() {
        // When permissions are missing, the download waits; a full grant re-enters this method
        // through onStepChanged.
        List<String> missingPermissions = getRequiredPermissions();
        if (!missingPermissions.isEmpty()) {
            requestAllPermissions(missingPermissions);
            return;
        }

        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                new AsyncRunner.AsyncBuilder().method(new AsyncRunner.RunHandler() {
                    @Override
                    public Object run() throws IOException {
                        showWaitDialog();
                        getViewModel().downloadReceipt();
                        return null;
                    }
                }).onException(new AsyncRunner.ExceptionHandler() {
                    @Override
                    public void handle(Exception e) {
                        // On failure the warning is shown and the flow stays on the download step.
                        showWarnDialog("An error occurred while downloading proof of payment, please try again");
                        return;
                    }
                }).onResult(new AsyncRunner.ResultHandler() {
                    @Override
                    public void handle(Object result) {
                        // Success confirms the download to the user before the flow moves on.
                        showWarnDialog("Download Complete", "Customer receipt has been downloaded to your Downloads Folder");
                        getViewModel().goToNextStep();
                    }
                }).run();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The reader service is closed whenever the activity leaves the foreground; onStart
        // restarts a pending capture when it returns.
        if(deviceHelperImplementation != null){
            deviceHelperImplementation.closeService();
        }
    }

    protected void printReceiptAsync() {
        // The wait dialog is shown before the worker starts. A result goes to
        // onPrintReceiptComplete, and an exception goes to the inherited handleException without
        // advancing.
        showWaitDialog();
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                new AsyncRunner.AsyncBuilder().method(new AsyncRunner.RunHandler() {
                    @Override
                    public Object run() {
                        // may return null
                        // see: protected Object printReceipt()
                        return printReceipt();
                    }
                }).onException(new AsyncRunner.ExceptionHandler() {
                    @Override
                    public void handle(Exception e) {
                        handleException(e);
                    }
                }).onResult(new AsyncRunner.ResultHandler() {
                    @Override
                    public void handle(Object result) {
                        onPrintReceiptComplete(result);
                    }
                }).run();
            }
        });
    }

    private void requestAllPermissions(List<String> permissions) {
        // Passes every missing permission in one system request under PERMISSIONS_REQUEST, so one
        // callback covers them all.
        ActivityCompat.requestPermissions(
                this,
                permissions.toArray(new String[permissions.size()]),
                PERMISSIONS_REQUEST
        );
    }

    /**
     * Collects, from the manifest's requested permissions, those whose base protection level is
     * dangerous. If the package lookup fails, an empty list comes back and nothing is requested.
     */
    private List<String> retrieveDangerousPermissions() {
        List<String> dangerousPermissions = new ArrayList<>();
        PackageManager pm = getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(this.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissions = packageInfo.requestedPermissions;
            for (String perm : permissions) {
                try {
                    PermissionInfo permissionInfo = pm.getPermissionInfo(perm, 0);
                    // The base protection level, without the flags, is compared.
                    if ((permissionInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS) {
                        dangerousPermissions.add(perm);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // A permission this device does not define is passed over.
                    TRACE.e(e);
                }
            }
        } catch (PackageManager.NameNotFoundException e1) {
            TRACE.e(e1);
        }
        return dangerousPermissions;
    }

    private void sendRequestAsync() {
        // Precondition: the current step must be SEND_REQUEST and configured with a SendRequest,
        // otherwise a RuntimeException is thrown.
        if (!getViewModel().getCurrentStep().is("SEND_REQUEST") || getViewModel().getCurrentStep().getSendRequest() == null) {
            throw new RuntimeException("Send request not enabled for this step! Please configure with .sendRequest()");
        }
        SendRequest sendRequest = getViewModel().getCurrentStep().getSendRequest();
        // Title and message each fall back to their own string resource when the SendRequest
        // leaves them null.
        showWaitDialog(
                sendRequest.getProgressTitle() != null ? sendRequest.getProgressTitle() : getString(R.string.wait_dialog_default_send_request_title),
                sendRequest.getProgressMessage() != null ? sendRequest.getProgressMessage() : getString(R.string.wait_dialog_default_send_request_message)
        );
        AsyncRunner.builder().method(new AsyncRunner.RunHandler() {
            @Override
            public Object run() {
                return getViewModel().sendRequest();
            }
        }).onException(new AsyncRunner.ExceptionHandler() {
            @Override
            public void handle(Exception e) {
                hideWaitDialog();
                getViewModel().handleRequestException(e);
                // Both the failure and success paths hide the dialog and call
                // onSendRequestComplete; failure first hands the exception to the view model.
                getViewModel().onSendRequestComplete();
            }
        }).onResult(new AsyncRunner.ResultHandler() {
            @Override
            public void handle(Object result) {
                hideWaitDialog();
                getViewModel().onSendRequestComplete();

                // The result must be a LinkedHashMap holding a non-null "responseCode" entry; any
                // other shape throws here.
                LinkedHashMap<String, Object> responseData = (LinkedHashMap<String, Object>) result;

                String responseCode = responseData.get("responseCode").toString();

                // The comparison ignores case, and only a code equal to "000" starts the upload
                // service here.
                if (responseCode.equalsIgnoreCase("000")) {
                    startDocumentUploadService();
                }
            }
        }).run();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_flow);
    }

    private void setFlowIcon(Flow flow) {
        // A named drawable takes priority over an icon URL, and with neither the icon view is
        // hidden. A missing view skips all three.
        ImageView iconImageView = findViewById(R.id.imageview_flow_icon);
        if (iconImageView != null) {
            if (flow.getIcon() != null) {
                int iconResourceId = ResourceUtil.getDrawableId(flow.getIcon());
                iconImageView.setImageResource(iconResourceId);
                ResourceUtil.setTint(iconImageView, R.color.theme_icon_tint_primary);
            } else if (!TextUtils.isEmpty(flow.getIconUrl())) {
                Util.loadImage(this, flow.getIconUrl(), iconImageView);
            } else {
                iconImageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Non-cancelable dialog that offers the Bluetooth settings screen; dismissing it sends the
     * flow back one step.
     */
    private void showBluetoothDisabledDialog() {
        DialogBuilder dialogBuilder = new DialogBuilder(getSupportFragmentManager());
        dialogBuilder
                .title("Bluetooth Disabled")
                .message("Please enable your bluetooth adapter")
                .confirmText("Settings")
                .cancelText("Cancel")
                .onConfirm(new DialogFragment.OnConfirmHandler() {
            @Override
            public void OnConfirm(String response) {
                Intent newIntent = new Intent();
                newIntent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                // The settings screen is started from the application context, which is not an
                // activity, so FLAG_ACTIVITY_NEW_TASK is set.
                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(newIntent);
            }
        })
                .onDismiss(new Runnable() {
            @Override
            public void run() {
                getViewModel().goToPreviousStep();
            }
        })
                .isCancelable(false)
                .isCancelledOnTouchOutside(false)
                .show(DIALOG_BLUETOOTH_DISABLED);
    }

    /**
     * Runs the view model's captureExternal on a worker thread, then completes through the
     * no-argument overload, which leaves includeCapturePin as it was.
     */
    private void simulateCaptureExternalAsync() {
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                new AsyncRunner.AsyncBuilder().method(new AsyncRunner.RunHandler() {
                    @Override
                    public Object run() {
                        getViewModel().captureExternal();
                        return null;
                    }
                }).onException(new AsyncRunner.ExceptionHandler() {
                    @Override
                    public void handle(Exception e) {
                        handleException(e);
                    }
                }).onResult(new AsyncRunner.ResultHandler() {
                    @Override
                    public void handle(Object result) {
                        onCaptureExternalComplete();
                    }
                }).run();
            }
        });
    }


    public void startDocumentUploadService() {
        // Public so other code can start uploads; within this activity it runs on a "000" response
        // and at the end of the flow.
        startService(new Intent(this, DocumentUploadService.class));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The current fragment sees each touch event first, and normal dispatch then goes ahead
        // whatever the fragment does.
        if (this.currentFragment != null) {
            this.currentFragment.onDispatchTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }



    @Override
    protected boolean isSecureActivity() {
        // Reports this activity to CoreActivity as a secure activity.
        return true;
    }

    /**
     Prints the receipt for the current flow; subclasses override this.
     Returns null by default.
     */
    protected Object printReceipt() {
        return null;
    }
}
