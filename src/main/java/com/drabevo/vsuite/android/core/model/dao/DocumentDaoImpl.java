/*
 * Stores each document as its own row, keyed by its id property.
 */
package com.drabevo.vsuite.android.core.model.dao;

import com.drabevo.vsuite.android.core.model.entity.Document;

public class DocumentDaoImpl extends DaoImpl<Document> implements DocumentDao {

    public DocumentDaoImpl() {
        super(Document.class, true);
    }
}
