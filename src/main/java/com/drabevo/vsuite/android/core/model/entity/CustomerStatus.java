/*
 * Holds the back end's three registration flags for one MSISDN plus an initial PIN token; it is
 * stored as a single row.
 */
package com.drabevo.vsuite.android.core.model.entity;

/**
 * The stored registration state of the MSISDN logging in.
 */
public class CustomerStatus {

    /**
     * ApiMapper does not set this or msisdn, so a freshly mapped status has both null.
     */
    private String initialPinToken;

    private String msisdn;

    /**
     * The primitive flags default to false, so a status read without them counts as not registered
     * and nothing pending.
     */
    private boolean pendingInitialPin;

    private boolean pendingRegistration;

    private boolean registered;

    public String getInitialPinToken() {
        return initialPinToken;
    }

    public void setInitialPinToken(String initialPinToken) {
        this.initialPinToken = initialPinToken;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public boolean isPendingInitialPin() {
        return pendingInitialPin;
    }

    public void setPendingInitialPin(boolean pendingInitialPin) {
        this.pendingInitialPin = pendingInitialPin;
    }

    public boolean isPendingRegistration() {
        return pendingRegistration;
    }

    public void setPendingRegistration(boolean pendingRegistration) {
        this.pendingRegistration = pendingRegistration;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }
}
