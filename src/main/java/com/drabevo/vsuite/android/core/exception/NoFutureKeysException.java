package com.drabevo.vsuite.android.core.exception;

/**
 * The device holds no future keys yet; they are fetched with an OTP.
 */
public class NoFutureKeysException extends UserWarningException {

    public NoFutureKeysException() {
        super("No PIN keys on this device");
    }
}
