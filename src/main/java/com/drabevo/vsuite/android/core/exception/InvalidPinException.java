package com.drabevo.vsuite.android.core.exception;

/**
 * Login refused: wrong PIN, with attempts left. The message is the back end's display text.
 */
public class InvalidPinException extends UserWarningException {

    public InvalidPinException(String message) {
        super(message);
    }
}
