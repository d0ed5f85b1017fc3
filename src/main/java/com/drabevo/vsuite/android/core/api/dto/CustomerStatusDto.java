/*
 * Holds three separate flags that describe where an MSISDN stands in registration, each with a
 * getter and setter.
 */
package com.drabevo.vsuite.android.core.api.dto;

/**
 * Registration state of an MSISDN, as answered by auth/customerStatus.
 */
public class CustomerStatusDto {

    /**
     * Primitive booleans default to false, so a flag the answer leaves out reads false; nothing
     * here stops several flags from being true at once.
     */
    private boolean pendingInitialPin;

    private boolean pendingRegistration;

    private boolean registered;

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
