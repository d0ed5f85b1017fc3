package com.drabevo.vsuite.android.core.util;

import com.drabevo.vsuite.android.core.model.dao.GenericDao;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads and writes binding paths on an object: the first segment names a field, further segments
 * map keys (or fields of non-map values). Paths starting with "db." are read from GenericDao.
 */
public class ReflectionUtil {

    /**
     * Equal, or equal as text (so "000" matches a response code of any type).
     */
    public static boolean equals(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }

        return a.equals(b) || a.toString().equals(b.toString());
    }

    /**
     * Name to value of every accessible non-static field, subclass fields first; a map gives its
     * entries.
     */
    public static Map<String, Object> getAllFieldValues(Object object) {
        final Map<String, Object> values = new LinkedHashMap<>();

        if (object instanceof Map) {
            values.putAll((Map<String, Object>) object);
            return values;
        }

        for (Class<?> clazz = object.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic() || values.containsKey(field.getName())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                } catch (RuntimeException e) {
                    // Fields of the platform's own classes (e.g. String) stay closed.
                    continue;
                }
                values.put(field.getName(), read(object, field));
            }
        }

        return values;
    }

    /**
     * Null when a value on the way is missing.
     */
    public static Object getFieldValue(Object object, String path) {
        if (path.startsWith("db.")) {
            return IocUtil.inject(GenericDao.class).getFromPath(path);
        }

        Object current = object;

        for (String segment : path.split("\\.")) {
            if (current == null) {
                return null;
            }
            current = get(current, segment);
        }

        return current;
    }

    /**
     * Missing intermediate values are created as LinkedHashMaps.
     */
    public static void setFieldValue(Object object, String path, Object value) {
        final String[] segments = path.split("\\.");
        Object current = object;

        for (int i = 0; i < segments.length - 1; i++) {
            Object next = get(current, segments[i]);

            if (next == null) {
                next = new LinkedHashMap<String, Object>();
                put(current, segments[i], next);
            }
            current = next;
        }

        put(current, segments[segments.length - 1], value);
    }

    private static Object get(Object object, String name) {
        if (object instanceof Map) {
            return ((Map) object).get(name);
        }

        return read(object, findField(object, name));
    }

    private static void put(Object object, String name, Object value) {
        if (object instanceof Map) {
            ((Map) object).put(name, value);
            return;
        }

        try {
            findField(object, name).set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object read(Object object, Field field) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field findField(Object object, String name) {
        for (Class<?> clazz = object.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                final Field field = clazz.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }

        throw new IllegalArgumentException("No field " + name + " on " + object.getClass().getName());
    }
}
