/*
 * Generic CRUD over one SQLite table for entities with an integer id. Subclasses supply the table
 * name, DDL, key column and row mapping; query, delete, insert and update get the database from
 * the attached helper, make one call, and pass the database and any cursor to the helper's close
 * in finally. Until attach runs, every operation returns its empty value without touching the
 * database.
 */
package com.tencent.klevin.core.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.tencent.klevin.db.CacheDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Table access over {@link CacheDatabase}: each DAO names its table and maps rows; the database
 * attaches itself when it hands the DAO out. Failures are logged and give an empty result.
 */
public abstract class BaseDao<T extends DbEntity> {

    private static final String TAG = "KLEVINSDK_db";

    /**
     * Null until attach; every operation checks it first.
     */
    protected CacheDatabase dbHelper;

    public void attach(CacheDatabase dbHelper) {
        this.dbHelper = dbHelper;
    }

    protected abstract String getTableName();

    public abstract void createTable(SQLiteDatabase db);

    public abstract void dropTable(SQLiteDatabase db);

    protected abstract String getPrimaryKey();

    protected abstract T fromCursor(Cursor cursor);

    protected abstract ContentValues toContentValues(T item);

    /**
     * Rows are mapped one by one with fromCursor while the cursor is open; if an exception hits
     * midway, the rows read so far are still returned.
     */
    public List<T> query(String[] columns, String where, String[] args, String orderBy) {
        List<T> list = new ArrayList<>();
        if (dbHelper == null) {
            return list;
        }
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getWritableDatabase();
            cursor = db.query(getTableName(), columns, where, args, null, null, orderBy);
            while (cursor.moveToNext()) {
                list.add(fromCursor(cursor));
            }
        } catch (Exception e) {
            Log.e(TAG, "query " + getTableName() + " failed", e);
        } finally {
            dbHelper.close(db, cursor);
        }
        return list;
    }

    public int delete(String where, String[] args) {
        if (dbHelper == null) {
            return 0;
        }
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // Returns the number of rows deleted; a null where clause deletes every row, as
            // SQLiteDatabase.delete does.
            return db.delete(getTableName(), where, args);
        } catch (Exception e) {
            Log.e(TAG, "delete from " + getTableName() + " failed", e);
            return 0;
        } finally {
            dbHelper.close(db, null);
        }
    }

    /**
     * A row with the same primary or unique key is replaced. The new row id is written back to the
     * item; -1 when the insert failed.
     */
    public long insert(T item) {
        if (dbHelper == null || item == null) {
            return -1;
        }
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // CONFLICT_REPLACE deletes the clashing row before inserting, so a replaced row can
            // come back under a new row id.
            long rowId = db.insertWithOnConflict(getTableName(), null, toContentValues(item),
                    SQLiteDatabase.CONFLICT_REPLACE);
            if (rowId != -1) {
                // Only a successful insert changes the item's id; on -1 it keeps its previous
                // value.
                item.setId((int) rowId);
            }
            return rowId;
        } catch (Exception e) {
            Log.e(TAG, "insert into " + getTableName() + " failed", e);
            return -1;
        } finally {
            dbHelper.close(db, null);
        }
    }

    /**
     * Updates the row whose primary key is the item's id.
     */
    public int update(T item) {
        if (dbHelper == null || item == null) {
            return 0;
        }
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // The key column is matched against the id passed as a string argument; returns rows
            // changed, 0 when no row has that id.
            return db.update(getTableName(), toContentValues(item), getPrimaryKey() + "=?",
                    new String[]{String.valueOf(item.getId())});
        } catch (Exception e) {
            Log.e(TAG, "update " + getTableName() + " failed", e);
            return 0;
        } finally {
            dbHelper.close(db, null);
        }
    }
}
