/*
 * A plain record for a stored transaction: a creation time, an id and a payload string, each in
 * one private field with a getter and setter and no checks.
 */
package com.drabevo.vsuite.android.agency.zanaco.model.entity;

import java.util.Date;

/**
 * A stored transaction: the TransactionDto as JSON in data.
 */
public class Transaction {

    private Date created;

    /**
     * Holds the transaction as serialized text; readers must parse it back themselves, and nothing
     * here checks that it is well formed.
     */
    private String data;

    private String id;

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
