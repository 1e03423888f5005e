/*
 * Stand-in for xUtils 2's DbUtils (a build with short method names), storing objects in an
 * SQLite database (android.database.sqlite) of the given name. An entity's table is its @Table
 * name; every instance field is a column, named by @Column or else by the field; the @Id field is
 * the primary key (an int/long id is generated and written back). Dates are stored as epoch
 * milliseconds, booleans as 0/1. Queries on a table that does not exist yet find nothing.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {
    private static final Map<String, DbUtils> instances = new HashMap<String, DbUtils>();
    private final SQLiteDatabase database;
    private boolean debug;
    private boolean allowTransaction;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    public static synchronized DbUtils create(Context context, String dbName) {
        DbUtils db = instances.get(dbName);
        if (db == null || !db.database.isOpen()) {
            db = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
            instances.put(dbName, db);
        }
        return db;
    }

    public DbUtils configDebug(boolean debug) {
        // The flag is stored but never read here; xUtils 2 logs each SQL statement when debug is
        // on.
        this.debug = debug;
        return this;
    }

    public DbUtils configAllowTransaction(boolean allowTransaction) {
        // This flag is also ignored: writes here never run in a transaction, while xUtils 2 wraps
        // its writes in one when this is set.
        this.allowTransaction = allowTransaction;
        return this;
    }

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + tableName(entityType) + "\" (");
        Field id = idField(entityType);
        boolean first = true;
        for (Field f : columns(entityType)) {
            sql.append(first ? "" : ", ").append('"').append(columnName(f)).append("\" ").append(sqlType(f.getType()));
            if (f.equals(id)) {
                sql.append(isNumeric(f.getType()) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
            first = false;
        }
        exec(sql.append(')').toString(), new Object[0]);
    }

    /** saveOrUpdate: the row with the same id is replaced. */
    public void saveOrUpdate(Object entity) throws DbException {
        createTableIfNotExist(entity.getClass());
        insert(entity, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** save: a new row. */
    public void save(Object entity) throws DbException {
        createTableIfNotExist(entity.getClass());
        // This stub writes a generated numeric id back into the entity on save as well; in xUtils
        // 2 only saveBindingId and saveOrUpdate do that.
        insert(entity, SQLiteDatabase.CONFLICT_ABORT);
    }

    /** findFirst. */
    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = query(selector.getEntityType(), selector.whereSql(), selector.whereArgs(), " LIMIT 1");
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /** findAll. */
    public <T> List<T> findAll(Selector selector) throws DbException {
        return query(selector.getEntityType(), selector.whereSql(), selector.whereArgs(), "");
    }

    /** findFirst of the whole table. */
    public <T> T findFirst(Class<T> entityType) throws DbException {
        return findFirst(Selector.from(entityType));
    }

    /** count. */
    public long count(Class<?> entityType) throws DbException {
        if (!tableExists(entityType)) {
            return 0;
        }
        Cursor c = database.rawQuery("SELECT COUNT(*) FROM \"" + tableName(entityType) + "\"", null);
        try {
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    public void update(Object entity, String... updateColumnNames) throws DbException {
        Class<?> type = entity.getClass();
        ContentValues values = new ContentValues();
        for (Field f : columns(type)) {
            // With no column names given, nothing is put into values, and Android's
            // SQLiteDatabase.update rejects empty values, so this ends in a DbException. xUtils 2
            // instead updates every column when no names are given.
            for (String name : updateColumnNames) {
                if (name.equals(columnName(f))) {
                    put(values, name, get(f, entity));
                }
            }
        }
        Field id = idField(type);
        try {
            database.update("\"" + tableName(type) + "\"", values, "\"" + columnName(id) + "\" = ?",
                    new String[]{String.valueOf(toSql(get(id, entity)))});
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        if (!tableExists(entityType)) {
            return;
        }
        try {
            database.delete("\"" + tableName(entityType) + "\"", whereBuilder.whereSql(), whereBuilder.whereArgs());
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private void insert(Object entity, int conflict) throws DbException {
        Class<?> type = entity.getClass();
        Field id = idField(type);
        ContentValues values = new ContentValues();
        for (Field f : columns(type)) {
            Object v = get(f, entity);
            if (f.equals(id) && isNumeric(f.getType()) && ((Number) v).longValue() == 0) {
                continue;
            }
            put(values, columnName(f), v);
        }
        try {
            long rowId = database.insertWithOnConflict("\"" + tableName(type) + "\"", null, values, conflict);
            if (rowId == -1) {
                throw new DbException(new IllegalStateException("insert into " + tableName(type) + " failed"));
            }
            if (id != null && isNumeric(id.getType()) && ((Number) get(id, entity)).longValue() == 0) {
                id.set(entity, id.getType() == long.class || id.getType() == Long.class ? (Object) rowId : (Object) (int) rowId);
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private <T> List<T> query(Class<?> type, String where, String[] args, String tail) throws DbException {
        if (!tableExists(type)) {
            return null;
        }
        List<T> result = new ArrayList<T>();
        Cursor c = null;
        try {
            c = database.rawQuery("SELECT * FROM \"" + tableName(type) + "\"" + where + tail, args);
            while (c.moveToNext()) {
                @SuppressWarnings("unchecked")
                T entity = (T) newInstance(type);
                for (Field f : columns(type)) {
                    int i = c.getColumnIndex(columnName(f));
                    if (i >= 0 && !c.isNull(i)) {
                        f.set(entity, fromCursor(c, i, f.getType()));
                    }
                }
                result.add(entity);
            }
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    private boolean tableExists(Class<?> type) {
        Cursor c = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{tableName(type)});
        try {
            return c.moveToFirst() && c.getInt(0) > 0;
        } finally {
            c.close();
        }
    }

    private void exec(String sql, Object[] args) throws DbException {
        try {
            database.execSQL(sql, args);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private static Object newInstance(Class<?> type) throws Exception {
        java.lang.reflect.Constructor<?> ctor = type.getDeclaredConstructor();
        ctor.setAccessible(true);
        return ctor.newInstance();
    }

    private static String tableName(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        return table != null ? table.name() : type.getSimpleName();
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> list = new ArrayList<Field>();
        for (Field f : type.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers()) && !f.isSynthetic()) {
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    private static Field idField(Class<?> type) {
        for (Field f : columns(type)) {
            if (f.isAnnotationPresent(Id.class)) {
                return f;
            }
        }
        // A class without @Id gets no key in this stub, while xUtils 2 falls back to a field named
        // id or _id.
        return null;
    }

    private static String columnName(Field f) {
        Column column = f.getAnnotation(Column.class);
        return column != null ? column.name() : f.getName();
    }

    private static boolean isNumeric(Class<?> t) {
        return t == int.class || t == long.class || t == Integer.class || t == Long.class;
    }

    private static String sqlType(Class<?> t) {
        if (isNumeric(t) || t == boolean.class || t == Boolean.class || t == Date.class
                || t == short.class || t == byte.class) {
            return "INTEGER";
        }
        if (t == float.class || t == double.class || t == Float.class || t == Double.class) {
            return "REAL";
        }
        return "TEXT";
    }

    private static Object get(Field f, Object entity) {
        try {
            return f.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object toSql(Object v) {
        if (v instanceof Date) {
            return ((Date) v).getTime();
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? 1 : 0;
        }
        return v;
    }

    private static void put(ContentValues values, String key, Object v) {
        Object s = toSql(v);
        if (s == null) {
            values.putNull(key);
        } else if (s instanceof Long || s instanceof Integer || s instanceof Short || s instanceof Byte) {
            values.put(key, ((Number) s).longValue());
        } else if (s instanceof Float || s instanceof Double) {
            values.put(key, ((Number) s).doubleValue());
        } else {
            values.put(key, s.toString());
        }
    }

    private static Object fromCursor(Cursor c, int i, Class<?> t) {
        if (t == int.class || t == Integer.class) return c.getInt(i);
        if (t == long.class || t == Long.class) return c.getLong(i);
        if (t == short.class || t == Short.class) return c.getShort(i);
        if (t == byte.class || t == Byte.class) return (byte) c.getInt(i);
        if (t == boolean.class || t == Boolean.class) return c.getInt(i) != 0;
        if (t == float.class || t == Float.class) return c.getFloat(i);
        if (t == double.class || t == Double.class) return c.getDouble(i);
        if (t == Date.class) return new Date(c.getLong(i));
        return c.getString(i);
    }
}
