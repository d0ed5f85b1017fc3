package com.drabevo.vsuite.android.core.model.dao;

import com.drabevo.vsuite.android.core.model.entity.ApplicationSetting;

import java.util.Date;

/**
 * Storage of the application settings, keyed by their id.
 */
public interface ApplicationSettingDao extends Dao<ApplicationSetting> {

    /**
     * The latest update time of the stored settings, or null when none has one.
     */
    Date getMaxUpdated();
}
