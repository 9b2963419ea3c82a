/*
 * Maps WebTemplateInfo to the web_template table and looks rows up by URL. Columns are read by
 * position, so fromCursor relies on queries passing COLUMNS in this order, as findByUrl does. A
 * database error during lookup surfaces as an empty result.
 */
package com.tencent.klevin.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.klevin.core.db.BaseDao;

import java.util.List;

/**
 * Web templates by URL, one row per URL: saving a URL again replaces its row.
 */
public class WebTemplateDao extends BaseDao<WebTemplateInfo> {
    private static final String TABLE = "web_template";
    private static final String[] COLUMNS = {"id", "url", "content", "size", "md5"};

    @Override
    protected String getTableName() {
        return TABLE;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + "("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "url TEXT UNIQUE NOT NULL,"
                + "content TEXT,"
                + "size INTEGER,"
                + "md5 TEXT"
                + ")");
    }

    @Override
    public void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
    }

    @Override
    protected String getPrimaryKey() {
        return "id";
    }

    @Override
    protected WebTemplateInfo fromCursor(Cursor cursor) {
        // The indexes follow COLUMNS; a query with other columns or another order would map the
        // wrong values.
        return new WebTemplateInfo(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                cursor.getLong(3), cursor.getString(4));
    }

    /**
     * A known id (not -1) is written too, so the row of that version is replaced.
     */
    @Override
    protected ContentValues toContentValues(WebTemplateInfo item) {
        ContentValues values = new ContentValues();
        // With id -1 the column is left out and SQLite assigns the next AUTOINCREMENT value; with
        // id 7 the insert replaces row 7 through the primary key.
        if (item.getId() != -1) {
            values.put("id", item.getId());
        }
        values.put("url", item.getUrl());
        values.put("content", item.getContent());
        values.put("size", item.getSize());
        values.put("md5", item.getMd5());
        return values;
    }

    /**
     * Gives the first match or null; url is UNIQUE, so at most one row can match, and a failed
     * query also gives null.
     */
    public WebTemplateInfo findByUrl(String url) {
        List<WebTemplateInfo> list = query(COLUMNS, "url=?", new String[]{url}, null);
        return list.isEmpty() ? null : list.get(0);
    }
}
