package com.drabevo.vsuite.android.core.exception;

/**
 * The back end could not be reached or its answer not read.
 */
public class ConnectException extends RuntimeException {

    public ConnectException(Throwable cause) {
        super(cause);
    }
}
