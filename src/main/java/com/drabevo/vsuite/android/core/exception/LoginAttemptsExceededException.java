package com.drabevo.vsuite.android.core.exception;

/**
 * Login refused: the allowed number of PIN attempts is used up.
 */
public class LoginAttemptsExceededException extends UserWarningException {

    public LoginAttemptsExceededException() {
        super("Too many login attempts");
    }
}
