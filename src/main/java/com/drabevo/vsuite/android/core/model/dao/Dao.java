package com.drabevo.vsuite.android.core.model.dao;

import java.util.List;

/**
 * Local storage of one entity type.
 */
public interface Dao<T> {

    void clear();

    long count();

    void delete(String id);

    /**
     * All stored rows, in the order they were last replaced.
     */
    List<T> get();

    /**
     * The row with the id, or null.
     */
    T get(String id);

    /**
     * The first stored row, or null when none is stored.
     */
    T getSingle();

    /**
     * Stores the entity, replacing a stored row with the same id.
     */
    void replace(T entity);

    void replace(T[] entities);

    void replace(List<T> entities);
}
