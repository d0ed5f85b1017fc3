package com.drabevo.vsuite.android.core.exception;

/**
 * Login refused: the customer has to set an initial PIN first.
 */
public class CustomerPendingInitialPinException extends UserWarningException {

    public CustomerPendingInitialPinException() {
        super("An initial PIN must be set");
    }
}
