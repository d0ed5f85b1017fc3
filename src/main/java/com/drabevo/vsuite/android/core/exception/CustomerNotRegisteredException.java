package com.drabevo.vsuite.android.core.exception;

/**
 * Login refused: the MSISDN is not registered.
 */
public class CustomerNotRegisteredException extends UserWarningException {

    public CustomerNotRegisteredException() {
        super("The customer is not registered");
    }
}
