/*
 * Holds the bearer token text with its issue and expiry times, stored as the single row of
 * TokenDaoImpl.
 */
package com.drabevo.vsuite.android.core.model.entity;

import java.util.Date;

/**
 * The stored bearer token and its validity.
 */
public class Token {

    /**
     * Dates pass through JsonUtil when the row is written and read back.
     */
    private Date expiresAt;

    private Date issuedAt;

    private String token;

    public Date getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(Date expiresAt) {
        this.expiresAt = expiresAt;
    }

    public Date getIssuedAt() {
        return issuedAt;
    }

    public void setIssuedAt(Date issuedAt) {
        this.issuedAt = issuedAt;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
