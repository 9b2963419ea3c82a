/*
 * Creates and drops the SQLite table for log message records.
 */
package com.tencent.klevin.db;

import android.database.sqlite.SQLiteDatabase;

public class FullLinkTable {
    public static String tableName = "fullLink_template";

    static void createTable(SQLiteDatabase db) {
        // Column order matches FullLinkDao.getColumns, which its positional reads and binds depend
        // on. msgtimestamp and nanoTime are NOT NULL, and nanoTime is UNIQUE, so inserting a
        // duplicate nanoTime fails and rolls back that insertRecords batch.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + "("
                + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "msgtimestamp" + " TIMESTAMP NOT NULL,"
                + "module" + " TEXT,"
                + "requestId" + " TEXT,"
                + "cmd" + " TEXT,"
                + "resultCode" + " TEXT,"
                + "errMsg" + " TEXT,"
                + "param" + " TEXT,"
                + "logLevel" + " INTEGER,"
                + "message" + " TEXT,"
                + "reportState" + " TEXT,"
                + "costTime" + " INTEGER,"
                + "posId" + " LONG,"
                + "adCount" + " INTEGER,"
                + "adRewardTrigger" + " INTEGER,"
                + "nanoTime" + " TEXT UNIQUE NOT NULL"
                + ")");
    }

    static void dropTable(SQLiteDatabase db) {
        // IF EXISTS lets this run when the table is absent.
        String sql = "DROP TABLE IF EXISTS " + tableName;
        db.execSQL(sql);
    }

}
