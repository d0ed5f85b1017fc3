package com.drabevo.vsuite.android.core.model.dao;

import com.drabevo.vsuite.android.core.model.entity.Device;

/**
 * Storage of this device's state (a single row).
 */
public interface DeviceDao extends Dao<Device> {
}
