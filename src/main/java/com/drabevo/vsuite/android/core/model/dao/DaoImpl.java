/*
 * All entity DAOs share one lazily opened SQLite table through a static helper; each instance only
 * fixes the type name and how a row's id is chosen. Reads go through getData, which returns the
 * stored JSON strings ordered by rowid, and the instance methods turn them back into entities with
 * JsonUtil. Writes go through replace(List), which serializes each entity and upserts it by (type,
 * id) in one transaction. GenericDaoImpl reads the same rows by type name without an entity class.
 */
package com.drabevo.vsuite.android.core.model.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drabevo.vsuite.android.core.CoreApplication;
import com.drabevo.vsuite.android.core.util.JsonUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Stores entities as JSON rows of one SQLite table, keyed by entity type (the class's simple name)
 * and id. A DAO keyed by id holds many rows; otherwise it holds a single row, which replace
 * overwrites.
 */
public class DaoImpl<T> implements Dao<T> {

    /**
     * Id of every row of a DAO not keyed by id; replacing with a list of three entities leaves
     * only the third stored.
     */
    private static final String SINGLE_ID = "single";

    /**
     * Shared by every DaoImpl instance and guarded by the synchronized getDatabase.
     */
    private static Database database;

    private final Class<T> entityClass;

    private final boolean keyedById;

    public DaoImpl(Class<T> entityClass, boolean keyedById) {
        this.entityClass = entityClass;
        this.keyedById = keyedById;
    }

    /**
     * The database of the running application; a new application (as in each test) gets its own.
     */
    static synchronized SQLiteDatabase getDatabase() {
        final Context context = CoreApplication.context();

        // Compared by identity, so a different application context opens a new helper while the
        // same context reuses the open one.
        if (database == null || database.context != context) {
            database = new Database(context);
        }

        return database.getWritableDatabase();
    }

    /**
     * The data of the type's rows (of the one with the id, when given), in the order they were last
     * replaced.
     */
    static List<String> getData(String type, String id) {
        final List<String> data = new LinkedList<>();
        final String selection = id == null ? "type = ?" : "type = ? AND id = ?";
        final String[] args = id == null ? new String[]{type} : new String[]{type, id};

        // Ordering by rowid follows the CONFLICT_REPLACE writes in replace, which delete the
        // conflicting row and insert a fresh one, so a replaced row moves after rows not touched
        // since.
        try (Cursor cursor = getDatabase().query(Database.TABLE, new String[]{"data"}, selection, args, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                data.add(cursor.getString(0));
            }
        }

        return data;
    }

    private String getType() {
        return entityClass.getSimpleName();
    }

    /**
     * The id a row is stored under; by default the entity's "id" property.
     */
    protected String getId(T entity) {
        if (!keyedById) {
            return SINGLE_ID;
        }

        // Serializing through Jackson reads whatever "id" property the entity exposes; a missing
        // or null id becomes the text "null", so such entities share one row.
        final Object id = JsonUtil.getJacksonObjectMapper().convertValue(entity, Map.class).get("id");

        return String.valueOf(id);
    }

    @Override
    public void clear() {
        getDatabase().delete(Database.TABLE, "type = ?", new String[]{getType()});
    }

    @Override
    public long count() {
        return DatabaseUtils.queryNumEntries(getDatabase(), Database.TABLE, "type = ?", new String[]{getType()});
    }

    @Override
    public void delete(String id) {
        getDatabase().delete(Database.TABLE, "type = ? AND id = ?", new String[]{getType(), id});
    }

    @Override
    public List<T> get() {
        final List<T> entities = new LinkedList<>();

        for (String data : getData(getType(), null)) {
            entities.add(JsonUtil.fromJson(data, entityClass));
        }

        return entities;
    }

    @Override
    public T get(String id) {
        return first(getData(getType(), id));
    }

    @Override
    public T getSingle() {
        // For a DAO keyed by id this is the row with the lowest rowid, not a particular id.
        return first(getData(getType(), null));
    }

    private T first(List<String> data) {
        return data.isEmpty() ? null : JsonUtil.fromJson(data.get(0), entityClass);
    }

    @Override
    public void replace(T entity) {
        replace(Collections.singletonList(entity));
    }

    @Override
    public void replace(T[] entities) {
        replace(Arrays.asList(entities));
    }

    @Override
    public void replace(List<T> entities) {
        final SQLiteDatabase db = getDatabase();

        // One transaction for the whole list: if serializing any entity throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back every row written so
        // far.
        db.beginTransaction();
        try {
            for (T entity : entities) {
                final ContentValues values = new ContentValues();
                values.put("type", getType());
                values.put("id", getId(entity));
                values.put("data", JsonUtil.toJson(entity));

                db.insertWithOnConflict(Database.TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static class Database extends SQLiteOpenHelper {

        static final String TABLE = "entity";

        final Context context;

        Database(Context context) {
            super(context, "vsuite.db", null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The composite primary key is what makes CONFLICT_REPLACE overwrite a row with the
            // same type and id.
            db.execSQL("CREATE TABLE " + TABLE + " (type TEXT NOT NULL, id TEXT NOT NULL, data TEXT NOT NULL, PRIMARY KEY (type, id))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
