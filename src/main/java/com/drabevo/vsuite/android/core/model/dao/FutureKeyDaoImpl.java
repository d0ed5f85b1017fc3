/*
 * Stores each future key under its index as text instead of an id property, so getByIndex(3) reads
 * the row stored under "3".
 */
package com.drabevo.vsuite.android.core.model.dao;

import com.drabevo.vsuite.android.core.model.entity.FutureKey;

public class FutureKeyDaoImpl extends DaoImpl<FutureKey> implements FutureKeyDao {

    public FutureKeyDaoImpl() {
        super(FutureKey.class, true);
    }

    @Override
    protected String getId(FutureKey futureKey) {
        return String.valueOf(futureKey.getIndex());
    }

    @Override
    public FutureKey getByIndex(int index) {
        return get(String.valueOf(index));
    }
}
