/*
 * Holds one setting value with its id and update time; ApplicationSettingDaoImpl keys the row by
 * id and scans updated for the newest time.
 */
package com.drabevo.vsuite.android.core.model.entity;

import java.util.Date;

/**
 * A stored application setting, keyed by its id.
 */
public class ApplicationSetting {

    private String id;

    private Date updated;

    private String value;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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
