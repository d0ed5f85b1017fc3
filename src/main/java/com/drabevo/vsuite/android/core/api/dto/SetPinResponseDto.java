/*
 * Holds a set PIN answer's response code and description as two strings with getters and setters;
 * nothing here interprets the code.
 */
package com.drabevo.vsuite.android.core.api.dto;

/**
 * Answer to a set PIN request; rspCode "000" is success.
 */
public class SetPinResponseDto {

    private String description;

    private String rspCode;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRspCode() {
        return rspCode;
    }

    public void setRspCode(String rspCode) {
        this.rspCode = rspCode;
    }
}
