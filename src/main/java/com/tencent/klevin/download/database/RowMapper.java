/*
 * Supplies a query's table, columns, selection and order, and maps each cursor row to R.
 */
package com.tencent.klevin.download.database;

import android.database.Cursor;

public interface RowMapper<R> {
    String getTableName();

    boolean isValid(Cursor cursor);

    R mapRow(Cursor cursor);

    String getOrderBy();

    String[] getColumns();

    String getSelection();

    String[] getSelectionArgs();
}
