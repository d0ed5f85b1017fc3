/*
 * Keeps the device state as one row that each replace overwrites.
 */
package com.drabevo.vsuite.android.core.model.dao;

import com.drabevo.vsuite.android.core.model.entity.Device;

public class DeviceDaoImpl extends DaoImpl<Device> implements DeviceDao {

    public DeviceDaoImpl() {
        super(Device.class, false);
    }
}
