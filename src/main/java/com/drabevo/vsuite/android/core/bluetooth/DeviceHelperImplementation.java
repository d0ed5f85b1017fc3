package com.drabevo.vsuite.android.core.bluetooth;

import android.content.Context;

import com.drabevo.vsuite.android.mpos.managers.DeviceManager;

/**
 * The card reader for a flow's CAPTURE_EXTERNAL step: scans for readers, which the device picker
 * (showConnectableDevices) lists; the agent picks one and its card number goes into the flow.
 */
public class DeviceHelperImplementation extends MPosManagerImpl {

    private static final int SCAN_SECONDS = 20;

    public DeviceHelperImplementation(Context context, DeviceManager.ConnectionType connectionType) {
        super(context, connectionType);
    }

    public void startBluetoothConnectionProcess() {
        scanBluetooth(SCAN_SECONDS);
    }
}
