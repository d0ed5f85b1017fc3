package com.drabevo.vsuite.android.core.api.dto;

/**
 * A 3DES PIN key (hex) and the index that the KSN names it by.
 */
public class FutureKeyDto {

    private int index;

    private String key;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
