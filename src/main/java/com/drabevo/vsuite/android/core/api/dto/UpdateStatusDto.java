package com.drabevo.vsuite.android.core.api.dto;

import java.util.Date;

/**
 * Latest sync status of the back end: when its data last changed.
 */
public class UpdateStatusDto {

    private Date updated;

    public Date getUpdated() {
        return updated;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }
}
