/*
 * Describes how one record type maps to a SQLite table: its schema, columns, key, indexes and how
 * a row is read from a cursor.
 */
package com.tencent.klevin.download.db;

import android.database.Cursor;

public interface RecordMapper<R> {
    boolean isCursorValid(Cursor cursor);

    R fromCursor(Cursor cursor);

    String getCreateSql();

    String getTableName();

    String[] getColumns();

    String getPrimaryKey();

    String[] getIndexColumns();
}
