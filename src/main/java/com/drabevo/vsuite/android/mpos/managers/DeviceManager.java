package com.drabevo.vsuite.android.mpos.managers;

import android.os.Handler;

import com.dspread.xpos.QPOSService;

/**
 * Opens the card reader SDK for the way the reader is attached.
 */
public class DeviceManager {

    public enum ConnectionType {
        BLUETOOTH
    }

    /**
     * The SDK's results arrive on the handler's thread.
     */
    static QPOSService open(ConnectionType connectionType, Handler handler, QPOSService.QPOSServiceListener listener) {
        QPOSService pos = QPOSService.getInstance(QPOSService.CommunicationMode.valueOf(connectionType.name()));
        pos.initListener(handler, listener);
        return pos;
    }
}
