package com.drabevo.vsuite.android.core.exception;

/**
 * Login refused: the account is locked.
 */
public class AccountLockedException extends UserWarningException {

    public AccountLockedException() {
        super("The account is locked");
    }
}
