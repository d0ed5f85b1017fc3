package com.drabevo.vsuite.android.core.api.dto;

/**
 * Transaction response codes of the back end and their names.
 */
public enum ResponseCode {

    APPROVED("000"),
    DO_NOT_HONOUR("005"),
    INVALID_TRANSACTION("012"),
    INVALID_AMOUNT("013"),
    INVALID_ACCOUNT("014"),
    INSUFFICIENT_FUNDS("051"),
    INVALID_PIN("055"),
    PIN_TRIES_EXCEEDED("075"),
    ISSUER_UNAVAILABLE("091"),
    SYSTEM_ERROR("096");

    private final String code;

    ResponseCode(String code) {
        this.code = code;
    }

    /**
     * The upper-case name of the code, words separated by spaces; "UNKNOWN" for a code not listed.
     */
    public static String getName(String code) {
        for (ResponseCode responseCode : values()) {
            if (responseCode.code.equals(code)) {
                return responseCode.name().replace('_', ' ');
            }
        }

        return "UNKNOWN";
    }
}
