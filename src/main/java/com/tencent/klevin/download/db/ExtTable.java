/*
 * Defines the extension table's name, its columns with their positions, and the DDL that creates
 * the table only when it is missing.
 */
package com.tencent.klevin.download.db;

import android.database.sqlite.SQLiteDatabase;

final class ExtTable {

    static String tableName = "tkd_download_ext";

    static void createTable(SQLiteDatabase db) {
        String ddl = "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                ExtColumn.ID.columnName + " INTEGER PRIMARY KEY, " +
                ExtColumn.TASK_ID.columnName + " TEXT, " +
                ExtColumn.EXT_KEY.columnName + " TEXT, " +
                ExtColumn.EXT_MAP.columnName + " TEXT " + ");";
        db.execSQL(ddl);
    }

    /**
     * Each index is the column's position in the DDL above, with ID first, so the enum and the
     * statement must be reordered together.
     */
    public enum ExtColumn {

        ID(0, "id"),

        TASK_ID(1, "task_id"), // 关联主表中的task id
        EXT_KEY(2, "ext_key"), // 额外参数key
        EXT_MAP(3, "ext_value"), // 额外参数value

        ;

        final int index;
        final String columnName;

        ExtColumn(int index, String columnName) {
            this.index = index;
            this.columnName = columnName;
        }
    }
}
