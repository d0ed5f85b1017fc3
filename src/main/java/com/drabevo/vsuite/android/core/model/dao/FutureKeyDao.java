package com.drabevo.vsuite.android.core.model.dao;

import com.drabevo.vsuite.android.core.model.entity.FutureKey;

/**
 * Storage of the device's future keys, keyed by their index.
 */
public interface FutureKeyDao extends Dao<FutureKey> {

    /**
     * The key with the index, or null.
     */
    FutureKey getByIndex(int index);
}
