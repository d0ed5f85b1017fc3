package com.drabevo.vsuite.android.core.api;

import com.drabevo.vsuite.android.core.api.dto.ApplicationMenuDto;
import com.drabevo.vsuite.android.core.api.dto.ApplicationSettingsResponseDto;
import com.drabevo.vsuite.android.core.api.dto.UpdateStatusDto;

import java.util.Date;

/**
 * APIs related to information from the back end.
 */
public interface InfoApi {

    /**
     * Retrieve the latest menu created for this application.
     *
     * @param currentChecksum Current checksum.
     * @return Latest menu.
     */
    ApplicationMenuDto getApplicationMenu(String currentChecksum);

    /**
     * Retrieve the settings from the back end since the lastCheck.
     *
     * @param lastCheck Date the last time we have checked the settings, or null for all settings.
     * @return Response containing the applicable settings.
     */
    ApplicationSettingsResponseDto getApplicationSettings(Date lastCheck);

    /**
     * Get the latest update status from the back end.
     *
     * @return Latest status of the sync call.
     */
    UpdateStatusDto getUpdateStatus();

}
