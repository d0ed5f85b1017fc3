/*
 * A plain holder for one setting: its key, its value and its last-change time, each with a getter
 * and setter; nothing checks the key or the value.
 */
package com.drabevo.vsuite.android.core.api.dto;

import java.util.Date;

/**
 * One application setting, keyed by key; updated is when it last changed.
 */
public class ApplicationSettingDto {

    private String key;

    /**
     * The getter returns the stored Date itself, and Date is mutable, so changing the returned
     * object changes this setting too.
     */
    private Date updated;

    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Date getUpdated() {
        return updated;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
