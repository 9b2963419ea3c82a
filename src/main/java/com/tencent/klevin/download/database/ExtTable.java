/*
 * Creates the SQLite table that stores text key and value pairs against a task id, with an enum
 * naming each column.
 */
package com.tencent.klevin.download.database;

import android.database.sqlite.SQLiteDatabase;

final class ExtTable {

    static String EXT_TABLE_NAME = "tkd_download_ext";

    public enum ExtColumn {
        ID(0, "id"), TASK_ID(1, "task_id"), EXT_KEY(2, "ext_key"), EXT_MAP(3, "ext_value");

        final String columnName;

        /**
         * The index argument is not stored; only the column name is kept.
         */
        ExtColumn(int index, String name) {
            this.columnName = name;
        }
    }

    static void createTable(SQLiteDatabase db) {
        StringBuilder taskTable = new StringBuilder();
        taskTable.append("CREATE TABLE IF NOT EXISTS ").append(EXT_TABLE_NAME).append(" (");
        taskTable.append(ExtColumn.ID.columnName).append(" INTEGER PRIMARY KEY, ");
        taskTable.append(ExtColumn.TASK_ID.columnName).append(" TEXT, ");
        taskTable.append(ExtColumn.EXT_KEY.columnName).append(" TEXT, ");
        // The EXT_MAP constant writes the ext_value column.
        taskTable.append(ExtColumn.EXT_MAP.columnName).append(" TEXT ");
        taskTable.append(");");

        // IF NOT EXISTS makes a repeat call a no-op, so an existing table keeps its old columns.
        db.execSQL(taskTable.toString());
    }
}
