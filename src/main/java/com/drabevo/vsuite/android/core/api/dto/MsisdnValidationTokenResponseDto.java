/*
 * Holds the answer's response code, its description and its list of future keys, each with a
 * getter and setter.
 */
package com.drabevo.vsuite.android.core.api.dto;

import java.util.List;

/**
 * Answer to an MSISDN validation with its OTP: the device's future keys.
 */
public class MsisdnValidationTokenResponseDto {

    private String description;

    /**
     * The list is returned as the same reference, not copied, and is null when never set; each
     * entry pairs a key with its index.
     */
    private List<FutureKeyDto> futureKeys;

    private String responseCode;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<FutureKeyDto> getFutureKeys() {
        return futureKeys;
    }

    public void setFutureKeys(List<FutureKeyDto> futureKeys) {
        this.futureKeys = futureKeys;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }
}
