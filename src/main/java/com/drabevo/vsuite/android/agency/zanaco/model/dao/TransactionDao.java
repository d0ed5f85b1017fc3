/*
 * Persistence contract for stored Transaction entities, adding nothing beyond the generic Dao
 * operations.
 */
package com.drabevo.vsuite.android.agency.zanaco.model.dao;

import com.drabevo.vsuite.android.agency.zanaco.model.entity.Transaction;
import com.drabevo.vsuite.android.core.model.dao.Dao;

public interface TransactionDao extends Dao<Transaction> {
}
