package com.drabevo.vsuite.android.core.model.entity;

/**
 * A 3DES PIN key (hex) and its index.
 */
public class FutureKey {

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
