/*
 * A plain holder for four device description strings (manufacturer, model, operating system and
 * its version), with getters and setters.
 */
package com.drabevo.vsuite.android.core.api.dto;

/**
 * Details of the device the app runs on.
 */
public class DeviceDetailsDto {

    private String manufacturer;

    private String model;

    /**
     * The OS name and its version are kept in separate fields; nothing here reads them from the
     * platform, so the caller must set each one.
     */
    private String os;

    private String osVersion;

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }
}
