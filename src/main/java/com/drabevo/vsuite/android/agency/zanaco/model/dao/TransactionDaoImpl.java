/*
 * Concrete Transaction store that inherits every operation from DaoImpl, configured through its
 * constructor with the Transaction entity class and a true flag.
 */
package com.drabevo.vsuite.android.agency.zanaco.model.dao;

import com.drabevo.vsuite.android.agency.zanaco.model.entity.Transaction;
import com.drabevo.vsuite.android.core.model.dao.DaoImpl;

public class TransactionDaoImpl extends DaoImpl<Transaction> implements TransactionDao {

    public TransactionDaoImpl() {
        super(Transaction.class, true);
    }
}
