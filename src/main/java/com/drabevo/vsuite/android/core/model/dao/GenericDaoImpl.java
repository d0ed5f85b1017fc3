/*
 * Resolves a "db.<Entity>..." path against the shared entity table by simple class name, reading
 * rows as plain maps without an entity class.
 */
package com.drabevo.vsuite.android.core.model.dao;

import com.drabevo.vsuite.android.core.util.JsonUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GenericDaoImpl implements GenericDao {

    @Override
    public Object getFromPath(String path) {
        final String[] segments = path.split("\\.");
        final List<Object> rows = new LinkedList<>();

        // The first segment is not read; the path needs at least one dot, or segments[1] is out of
        // bounds.
        for (String data : DaoImpl.getData(segments[1], null)) {
            rows.add(JsonUtil.toMap(data));
        }

        if (segments.length == 2) {
            return rows;
        }

        Object value = rows.isEmpty() ? null : rows.get(0);

        // Walks nested maps: "db.User.firstName" gives the first row's firstName, and a key below
        // a non-map value gives null.
        for (int i = 2; i < segments.length; i++) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map) value).get(segments[i]);
        }

        return value;
    }
}
