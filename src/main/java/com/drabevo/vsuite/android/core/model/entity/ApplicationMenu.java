package com.drabevo.vsuite.android.core.model.entity;

/**
 * The stored menu: base64 of the gzipped MenuItem JSON.
 */
public class ApplicationMenu {

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
