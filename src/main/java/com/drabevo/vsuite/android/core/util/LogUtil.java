/*
 * Writes warnings to the Android log under one shared tag.
 */
package com.drabevo.vsuite.android.core.util;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "vsuite";

    public static void w(String message) {
        Log.w(TAG, message);
    }
}
