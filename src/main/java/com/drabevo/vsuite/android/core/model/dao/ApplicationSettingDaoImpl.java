/*
 * Stores settings one row each, keyed by id, and scans all of them for the newest update time.
 */
package com.drabevo.vsuite.android.core.model.dao;

import com.drabevo.vsuite.android.core.model.entity.ApplicationSetting;

import java.util.Date;

public class ApplicationSettingDaoImpl extends DaoImpl<ApplicationSetting> implements ApplicationSettingDao {

    public ApplicationSettingDaoImpl() {
        super(ApplicationSetting.class, true);
    }

    @Override
    public Date getMaxUpdated() {
        Date maxUpdated = null;

        // Settings without an update time are skipped: updates t1, null and t2 with t2 after t1
        // give t2; all null gives null.
        for (ApplicationSetting setting : get()) {
            if (setting.getUpdated() != null && (maxUpdated == null || setting.getUpdated().after(maxUpdated))) {
                maxUpdated = setting.getUpdated();
            }
        }

        return maxUpdated;
    }
}
