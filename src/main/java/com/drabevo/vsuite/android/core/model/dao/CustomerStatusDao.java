package com.drabevo.vsuite.android.core.model.dao;

import com.drabevo.vsuite.android.core.model.entity.CustomerStatus;

/**
 * Storage of the registration state of the MSISDN logging in (a single row).
 */
public interface CustomerStatusDao extends Dao<CustomerStatus> {
}
