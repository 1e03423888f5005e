/*
 * Stand-in for xUtils 2's Selector: from(entity class), where(...) sets the WHERE clause from a
 * condition or a WhereBuilder, and(...) adds a condition with AND.
 */
package com.lidroid.xutils.db.sqlite;

public class Selector {
    final Class<?> entityType;
    WhereBuilder where;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String column, String op, Object value) {
        where = WhereBuilder.where(column, op, value);
        return this;
    }

    public Selector where(WhereBuilder whereBuilder) {
        where = new WhereBuilder();
        where.sql.append('(').append(whereBuilder.sql).append(')');
        where.args.addAll(whereBuilder.args);
        return this;
    }

    public Selector and(String column, String op, Object value) {
        if (where == null) {
            return where(column, op, value);
        }
        where.and(column, op, value);
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public String whereSql() {
        return where == null ? "" : " WHERE " + where.sql;
    }

    public String[] whereArgs() {
        return where == null ? null : where.args.toArray(new String[0]);
    }
}
