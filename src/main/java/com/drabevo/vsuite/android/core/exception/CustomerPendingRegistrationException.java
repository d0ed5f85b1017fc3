package com.drabevo.vsuite.android.core.exception;

/**
 * Login refused: the customer has to complete the registration first.
 */
public class CustomerPendingRegistrationException extends UserWarningException {

    public CustomerPendingRegistrationException() {
        super("The registration must be completed");
    }
}
