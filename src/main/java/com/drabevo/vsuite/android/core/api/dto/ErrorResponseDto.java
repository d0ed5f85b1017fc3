package com.drabevo.vsuite.android.core.api.dto;

/**
 * The error body format: a description for the log and a display text for the user.
 */
public class ErrorResponseDto {

    private String description;

    private String errorDisplay;

    public ErrorResponseDto() {
    }

    public ErrorResponseDto(String description, String errorDisplay) {
        this.description = description;
        this.errorDisplay = errorDisplay;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getErrorDisplay() {
        return errorDisplay;
    }

    public void setErrorDisplay(String errorDisplay) {
        this.errorDisplay = errorDisplay;
    }
}
