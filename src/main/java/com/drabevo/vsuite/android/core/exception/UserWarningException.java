package com.drabevo.vsuite.android.core.exception;

/**
 * A condition the user can act on; the message is shown to the user.
 */
public class UserWarningException extends RuntimeException {

    public UserWarningException(String message) {
        super(message);
    }
}
