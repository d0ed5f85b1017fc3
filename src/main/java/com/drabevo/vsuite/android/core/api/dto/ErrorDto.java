package com.drabevo.vsuite.android.core.api.dto;

/**
 * The simple error body format: a system message and a message for the user.
 */
public class ErrorDto {

    private String displayMessage;

    private String errorMessage;

    public String getDisplayMessage() {
        return displayMessage;
    }

    public void setDisplayMessage(String displayMessage) {
        this.displayMessage = displayMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
