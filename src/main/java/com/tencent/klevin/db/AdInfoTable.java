/*
 * Creates and drops the SQLite table that holds ad records.
 */
package com.tencent.klevin.db;

import android.database.sqlite.SQLiteDatabase;

public class AdInfoTable {
    public static String tableName = "ad_info";

    static void createTable(SQLiteDatabase db) {
        // IF NOT EXISTS makes repeated calls harmless. AdInfoDao uses only id, the five text
        // columns after it and loadTime; requestId, posID, isPresent, isCached and extra1 to
        // extra3 are declared but not written by it.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + "("
                + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "packageName" + " TEXT,"
                + "appName" + " TEXT,"
                + "imageUrl" + " TEXT,"
                + "downloadTrackUrls" + " TEXT,"
                + "installTrackUrls" + " TEXT,"
                + "requestId" + " TEXT,"
                + "posID" + " LONG,"
                + "loadTime" + " TIMESTAMP,"
                + "isPresent" + " INTEGER,"
                + "isCached" + " INTEGER,"
                + "extra1" + " TEXT,"
                + "extra2" + " TEXT,"
                + "extra3" + " TEXT"
                + ")");
    }

    static void dropTable(SQLiteDatabase db) {
        // IF EXISTS lets this run when the table is absent.
        String sql = "DROP TABLE IF EXISTS " + tableName;
        db.execSQL(sql);
    }

}
