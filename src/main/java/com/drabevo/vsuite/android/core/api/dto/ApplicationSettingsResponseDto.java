package com.drabevo.vsuite.android.core.api.dto;

import java.util.List;

/**
 * The settings changed since the time the app asked for.
 */
public class ApplicationSettingsResponseDto {

    private List<ApplicationSettingDto> applicationSettings;

    public List<ApplicationSettingDto> getApplicationSettings() {
        return applicationSettings;
    }

    public void setApplicationSettings(List<ApplicationSettingDto> applicationSettings) {
        this.applicationSettings = applicationSettings;
    }
}
