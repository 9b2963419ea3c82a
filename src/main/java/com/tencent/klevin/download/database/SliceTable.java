/*
 * Creates the SQLite table of download slices, one row per byte range with its task id and slice
 * index; the enum pairs each column name with its position.
 */
package com.tencent.klevin.download.database;

import android.database.sqlite.SQLiteDatabase;

class SliceTable {

    static String SLICE_TABLE_NAME = "tkd_download_slice";

    public enum SliceColumn {
        ID(0, "id"),
        TASK_ID(1, "task_id"),
        SLICE_INDEX(2, "index_id"),
        RANGE_LEFT(3, "range_left"),
        /**
         * SQLite matches column names regardless of case, so this name also resolves as
         * range_right.
         */
        RANGE_RIGHT(4, "RANGE_RIGHT");

        /**
         * columnIndex matches each column's place in the CREATE TABLE statement, 0 for id through
         * 4.
         */
        public final int columnIndex;
        public final String columnName;

        SliceColumn(int index, String name) {
            this.columnIndex = index;
            this.columnName = name;
        }
    }

    static void createTable(SQLiteDatabase db) {
        StringBuilder sliceTable = new StringBuilder();
        sliceTable.append("CREATE TABLE IF NOT EXISTS ").append(SLICE_TABLE_NAME).append(" (");
        // AUTOINCREMENT stops SQLite from reusing the id of a deleted slice row.
        sliceTable.append(SliceTable.SliceColumn.ID.columnName).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        sliceTable.append(SliceTable.SliceColumn.TASK_ID.columnName).append(" INTEGER, ");
        sliceTable.append(SliceTable.SliceColumn.SLICE_INDEX.columnName).append(" INTEGER, ");
        // LONG is no SQLite type name, so these columns get numeric affinity and keep whole
        // numbers as 64-bit integers.
        sliceTable.append(SliceTable.SliceColumn.RANGE_LEFT.columnName).append(" LONG, ");
        sliceTable.append(SliceTable.SliceColumn.RANGE_RIGHT.columnName).append(" LONG");
        sliceTable.append(");");

        db.execSQL(sliceTable.toString());
    }
}
