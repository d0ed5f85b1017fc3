package com.drabevo.vsuite.android.core.exception;

/**
 * Login refused: no PIN was entered.
 */
public class MissingPinException extends UserWarningException {

    public MissingPinException() {
        super("No PIN entered");
    }
}
