/*
 * A plain holder for a customer record: active and device-registration flags, first and last name,
 * MSISDN, and the list of linked accounts, each with a getter and setter.
 */
package com.drabevo.vsuite.android.core.api.dto;

import java.util.List;

/**
 * The logged-in customer (agent) and the accounts linked to it.
 */
public class CustomerRecordDto {

    /**
     * A primitive boolean, so it reads false when it is never set or absent from the answer, never
     * null.
     */
    private boolean active;

    private boolean deviceDetailsRegistered;

    private String firstName;

    private String lastName;

    /**
     * The list is stored and returned as the same reference, not copied; it stays null until set,
     * so callers must check before iterating.
     */
    private List<AccountDto> linkedAccounts;

    private String msisdn;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isDeviceDetailsRegistered() {
        return deviceDetailsRegistered;
    }

    public void setDeviceDetailsRegistered(boolean deviceDetailsRegistered) {
        this.deviceDetailsRegistered = deviceDetailsRegistered;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public List<AccountDto> getLinkedAccounts() {
        return linkedAccounts;
    }

    public void setLinkedAccounts(List<AccountDto> linkedAccounts) {
        this.linkedAccounts = linkedAccounts;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }
}
