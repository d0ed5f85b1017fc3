/*
 * A plain holder for one account: alias, currency code, token and type, all strings with a plain
 * getter and setter. There are no defaults and no validation, so each field is null until it is
 * set.
 */
package com.drabevo.vsuite.android.core.api.dto;

/**
 * An account linked to a customer record.
 */
public class AccountDto {

    private String alias;

    private String currencyCode;

    private String token;

    private String type;

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
