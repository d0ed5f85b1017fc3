/*
 * Holds the logged-in agent's names and MSISDN, copied from the customer record by ApiMapper and
 * kept as UserDaoImpl's single row.
 */
package com.drabevo.vsuite.android.core.model.entity;

/**
 * The logged-in agent.
 */
public class User {

    private String firstName;

    private String lastName;

    /**
     * Copied unchanged from the DTO.
     */
    private String msisdn;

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

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }
}
