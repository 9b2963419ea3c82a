/*
 * Process-wide SQLiteOpenHelper singleton that owns one DAO per table and hands them out already
 * attached. onCreate and onUpgrade walk the same DAO array, so a new table needs its DAO added to
 * daos(). An upgrade drops every table and creates them again, discarding all cached rows.
 */
package com.tencent.klevin.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.klevin.core.db.BaseDao;

/**
 * The SDK's cache database (its own file, apart from the download databases): app info of
 * downloaded ads, full-link log records waiting for upload, and web templates.
 */
public class CacheDatabase extends SQLiteOpenHelper {

    private static final String NAME = "klevin_cache.db";
    private static final int VERSION = 1;

    private static volatile CacheDatabase instance;

    private final AdInfoDao adInfoDao = new AdInfoDao();
    private final FullLinkDao fullLinkDao = new FullLinkDao();
    private final WebTemplateDao webTemplateDao = new WebTemplateDao();

    private CacheDatabase(Context context) {
        // The DAOs are attached in the constructor, before any caller can reach them through the
        // getters.
        super(context, NAME, null, VERSION);
        for (BaseDao<?> dao : daos()) {
            dao.attach(this);
        }
    }

    public static CacheDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (CacheDatabase.class) {
                if (instance == null) {
                    // The application context is kept rather than the caller's, so an Activity
                    // passed in is not held by the singleton.
                    instance = new CacheDatabase(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private BaseDao<?>[] daos() {
        // Tables are created and dropped in this order.
        return new BaseDao<?>[]{adInfoDao, fullLinkDao, webTemplateDao};
    }

    /**
     * Opens the database now, creating its tables on first use.
     */
    public void open() {
        getWritableDatabase();
    }

    public AdInfoDao adInfoDao() {
        return adInfoDao;
    }

    public FullLinkDao fullLinkDao() {
        return fullLinkDao;
    }

    public WebTemplateDao getWebTemplateDao() {
        return webTemplateDao;
    }

    /**
     * Ends one DAO operation. The connection is shared by every DAO and thread and stays open, so
     * only the cursor is closed.
     */
    public void close(SQLiteDatabase db, Cursor cursor) {
        // db is not used here; getWritableDatabase returns the same cached database object on
        // every call after the first.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (BaseDao<?> dao : daos()) {
            dao.createTable(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (BaseDao<?> dao : daos()) {
            dao.dropTable(db);
        }
        onCreate(db);
    }
}
