/*
 * Routes Velocity engine log messages to Android logging under the tag "Velocity". Trace and debug
 * both go to debug output, while info, warning and error go to their matching Android levels.
 * Level numbers outside these five are dropped silently. The version taking a Throwable passes it
 * on so that the stack trace is logged.
 */
package com.drabevo.vsuite.android.core.bluetooth.printer.velocity;

import android.util.Log;

import org.apache.velocity.runtime.RuntimeServices;
import org.apache.velocity.runtime.log.LogChute;

public class VelocityLogger implements LogChute {
    public static final String TAG = "Velocity";

    /**
     * The Velocity runtime calls this at startup, but the logger keeps no state, so there is
     * nothing to set up.
     */
    @Override public void init(RuntimeServices rs) {
        /* no-op */
    }

    @Override
    public void log(int level, String message) {
        switch (level) {
            case TRACE_ID:
            case DEBUG_ID:
                Log.d(TAG, message);
                break;
            case INFO_ID:
                Log.i(TAG, message);
                break;
            case WARN_ID:
                Log.w(TAG, message);
                break;
            case ERROR_ID:
                Log.e(TAG, message);
                break;
        }
    }

    @Override
    public void log(int level, String message, Throwable t) {
        switch (level) {
            case TRACE_ID:
            case DEBUG_ID:
                Log.d(TAG, message, t);
                break;
            case INFO_ID:
                Log.i(TAG, message, t);
                break;
            case WARN_ID:
                Log.w(TAG, message, t);
                break;
            case ERROR_ID:
                Log.e(TAG, message, t);
                break;
        }
    }

    @Override
    public boolean isLevelEnabled(int level) {
        // All levels are logged
        return true;
    }
}
