/*
 * Keeps one customer status row; each replace overwrites it, and getSingle reads it back.
 */
package com.drabevo.vsuite.android.core.model.dao;

import com.drabevo.vsuite.android.core.model.entity.CustomerStatus;

public class CustomerStatusDaoImpl extends DaoImpl<CustomerStatus> implements CustomerStatusDao {

    public CustomerStatusDaoImpl() {
        super(CustomerStatus.class, false);
    }
}
