/*
 * A plain holder for a token request: client id, grant type, username, password and KSN, all
 * strings with getters and setters.
 */
package com.drabevo.vsuite.android.core.api.dto;

/**
 * Token request with the encrypted PIN block as password.
 */
public class TokenRequestDto {

    private String clientId;

    /**
     * Kept as a plain string; no format or length check is made here.
     */
    private String dukptKsn;

    private String grantType;

    /**
     * Holds the PIN block already encrypted by the caller; this class does no encryption or
     * encoding.
     */
    private String password;

    private String username;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getDukptKsn() {
        return dukptKsn;
    }

    public void setDukptKsn(String dukptKsn) {
        this.dukptKsn = dukptKsn;
    }

    public String getGrantType() {
        return grantType;
    }

    public void setGrantType(String grantType) {
        this.grantType = grantType;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
