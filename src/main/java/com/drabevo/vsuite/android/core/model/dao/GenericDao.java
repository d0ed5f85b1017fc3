package com.drabevo.vsuite.android.core.model.dao;

/**
 * Reads stored rows of any entity type for "db." binding paths.
 */
public interface GenericDao {

    /**
     * "db.&lt;Entity&gt;" gives every stored row of the entity (its simple class name) as a map;
     * "db.&lt;Entity&gt;.&lt;key&gt;..." gives the value at those keys of its first row. Null when
     * nothing is stored there.
     */
    Object getFromPath(String path);
}
