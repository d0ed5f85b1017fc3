/*
 * A plain request holder naming an MSISDN, with the app id, device id and an optional token, all
 * strings with getters and setters.
 */
package com.drabevo.vsuite.android.core.api.dto;

/**
 * Request naming an MSISDN, with the OTP token where one is validated.
 */
public class ValidationRequestDto {

    private String appId;

    private String deviceId;

    private String msisdn;

    /**
     * Left null when no OTP is being validated; nothing in this class checks whether it is set.
     */
    private String token;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
