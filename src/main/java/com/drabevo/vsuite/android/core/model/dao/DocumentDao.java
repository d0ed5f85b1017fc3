package com.drabevo.vsuite.android.core.model.dao;

import com.drabevo.vsuite.android.core.model.entity.Document;

/**
 * Storage of captured documents, keyed by the Uri string of their file.
 */
public interface DocumentDao extends Dao<Document> {
}
