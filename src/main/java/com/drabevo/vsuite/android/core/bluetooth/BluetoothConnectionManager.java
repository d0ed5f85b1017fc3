package com.drabevo.vsuite.android.core.bluetooth;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.drabevo.vsuite.android.core.R;
import com.drabevo.vsuite.android.core.view.activity.FlowActivity;

/**
 * Whether Bluetooth is on for the card reader, and the alert that asks the agent to turn it on.
 */
public class BluetoothConnectionManager {

    private final Context context;

    public BluetoothConnectionManager(Context context) {
        this.context = context;
    }

    public boolean isBluetoothOpen() {
        return new BluetoothSerialManager().isEnabled();
    }

    /**
     * Settings opens the Bluetooth settings. Either button closes the alert and takes a flow
     * back to the step before the capture, which runs the capture again when the agent goes on.
     */
    public void showBluetoothAlert() {
        new AlertDialog.Builder(context, R.style.AlertDialogCustom)
                .setTitle("Bluetooth Disabled")
                .setMessage("Please enable your bluetooth adapter")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (context instanceof FlowActivity) {
                            ((FlowActivity) context).getViewModel().goToPreviousStep();
                        }
                    }
                })
                .setCancelable(false)
                .show();
    }
}
