/*
 * Holds an issued token's key, type, issue time and lifetime, with getters and setters.
 */
package com.drabevo.vsuite.android.core.api.dto;

/**
 * An issued token; issuedAt and expiresIn are in seconds.
 */
public class TokenResponseDto {

    /**
     * A boxed Long, so a missing value stays null, and unboxing it in arithmetic would throw. With
     * issuedAt 1000 and expiresIn 300, the token ends at second 1300.
     */
    private Long expiresIn;

    private Long issuedAt;

    private String tokenKey;

    private String tokenType;

    public Long getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(Long expiresIn) {
        this.expiresIn = expiresIn;
    }

    public Long getIssuedAt() {
        return issuedAt;
    }

    public void setIssuedAt(Long issuedAt) {
        this.issuedAt = issuedAt;
    }

    public String getTokenKey() {
        return tokenKey;
    }

    public void setTokenKey(String tokenKey) {
        this.tokenKey = tokenKey;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }
}
