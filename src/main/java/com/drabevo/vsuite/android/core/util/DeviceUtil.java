package com.drabevo.vsuite.android.core.util;

import android.provider.Settings;

import com.drabevo.vsuite.android.core.CoreApplication;

public class DeviceUtil {

    /**
     * The Android id of the device, sent as deviceId and DEVICE_SERIAL to the back end.
     */
    public static String getDeviceId() {
        return Settings.Secure.getString(CoreApplication.context().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
