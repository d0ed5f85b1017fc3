package com.drabevo.vsuite.android.core.api.dto;

/**
 * The application's menu: data is the base64 of the gzipped MenuItem JSON.
 */
public class ApplicationMenuDto {

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
