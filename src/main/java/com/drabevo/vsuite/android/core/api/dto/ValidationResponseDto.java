/*
 * Holds a validation answer's response code, description and OTP code, as strings with getters and
 * setters.
 */
package com.drabevo.vsuite.android.core.api.dto;

/**
 * Answer to an MSISDN validation; responseCode "000" is success.
 */
public class ValidationResponseDto {

    private String description;

    /**
     * Kept as the back end sent it; nothing here compares it with what the user entered.
     */
    private String otpCode;

    private String responseCode;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOtpCode() {
        return otpCode;
    }

    public void setOtpCode(String otpCode) {
        this.otpCode = otpCode;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }
}
