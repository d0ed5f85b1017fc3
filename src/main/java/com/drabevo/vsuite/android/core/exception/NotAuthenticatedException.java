package com.drabevo.vsuite.android.core.exception;

/**
 * No token or user is stored: the agent has to log in.
 */
public class NotAuthenticatedException extends RuntimeException {

    public NotAuthenticatedException() {
        super("Not authenticated");
    }
}
