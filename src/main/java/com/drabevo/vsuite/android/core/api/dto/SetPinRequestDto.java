/*
 * A plain request holder for setting a PIN: app id, device id, MSISDN, token, the encrypted PIN
 * and the key index, each with a getter and setter.
 */
package com.drabevo.vsuite.android.core.api.dto;

/**
 * Request to set the initial PIN, encrypted with the future key of ksnIndex.
 */
public class SetPinRequestDto {

    private String appId;

    private String deviceId;

    /**
     * Stored exactly as the caller gives it; no encryption happens here, so the caller must
     * encrypt the PIN before setting it.
     */
    private String encryptedPin;

    /**
     * A primitive int, so an index that is never set is sent as 0, not null.
     */
    private int ksnIndex;

    private String msisdn;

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

    public String getEncryptedPin() {
        return encryptedPin;
    }

    public void setEncryptedPin(String encryptedPin) {
        this.encryptedPin = encryptedPin;
    }

    public int getKsnIndex() {
        return ksnIndex;
    }

    public void setKsnIndex(int ksnIndex) {
        this.ksnIndex = ksnIndex;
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
