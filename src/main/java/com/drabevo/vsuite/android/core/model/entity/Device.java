package com.drabevo.vsuite.android.core.model.entity;

/**
 * This device's state: the index of the future key in use.
 */
public class Device {

    private int currentKeyIndex;

    public int getCurrentKeyIndex() {
        return currentKeyIndex;
    }

    public void setCurrentKeyIndex(int currentKeyIndex) {
        this.currentKeyIndex = currentKeyIndex;
    }
}
