/*
 * Defines the slice table, which holds one row per byte range of a download task, and the column
 * enum whose index values DownloadDbHelper uses to read cursor columns by position.
 */
package com.tencent.klevin.download.db;

import android.database.sqlite.SQLiteDatabase;

class SliceTable {

    static String tableName = "tkd_download_slice";

    static void createTable(SQLiteDatabase db) {
        String ddl = "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                SliceColumn.ID.columnName + " INTEGER PRIMARY KEY AUTOINCREMENT," +

                SliceColumn.TASK_ID.columnName + " INTEGER, " +
                SliceColumn.SLICE_INDEX.columnName + " INTEGER, " +

                SliceColumn.RANGE_LEFT.columnName + " LONG, " +
                SliceColumn.RANGE_RIGHT.columnName + " LONG" + ");";
        db.execSQL(ddl);
    }

    /**
     * Each index equals the column's position in the DDL above, which is the order of a query over
     * all columns. Reordering one without the other makes toSlice read the wrong values.
     */
    public enum SliceColumn {
        ID(0, "id"),

        TASK_ID(1, "task_id"), // 关联主表中的task id
        SLICE_INDEX(2, "index_id"),

        RANGE_LEFT(3, "range_left"),
        RANGE_RIGHT(4, "RANGE_RIGHT"),

        ;

        public final int index;
        public final String columnName;

        SliceColumn(int index, String columnName) {
            this.index = index;
            this.columnName = columnName;
        }
    }
}
