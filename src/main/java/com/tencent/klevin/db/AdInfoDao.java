/*
 * Maps ad records to and from the ad_info table through the BaseDao hooks. fromCursor reads
 * columns by position in the order getColumns lists them, and toContentValues builds the values
 * for a row. The two track-URL lists are stored as comma-joined text and split again when read.
 * findByPackageName returns the last row that matches, and deleteExpired removes rows whose
 * loadTime is more than three hours old.
 */
package com.tencent.klevin.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.klevin.core.db.BaseDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AdInfoDao extends BaseDao<AdInfoRecord> {
    @Override
    protected String getTableName() {
        return AdInfoTable.tableName;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        AdInfoTable.createTable(db);
    }

    @Override
    public void dropTable(SQLiteDatabase db) {
        AdInfoTable.dropTable(db);
    }

    @Override
    protected String getPrimaryKey() {
        return "id";
    }

    @Override
    protected AdInfoRecord fromCursor(Cursor cursor) {
        AdInfoRecord record = new AdInfoRecord();
        int index = 0;
        // Columns are read by position: 0 is id, then packageName, appName, imageUrl,
        // downloadTrackUrls and installTrackUrls. This sequence and getColumns must change
        // together.
        record.setId(cursor.getInt(index++));
        record.setPackageName(cursor.getString(index++));
        record.setAppName(cursor.getString(index++));
        record.setImageUrl(cursor.getString(index++));
        record.setDownloadTrackUrls(splitUrls(cursor.getString(index++)));
        record.setInstallTrackUrls(splitUrls(cursor.getString(index)));

        return record;
    }

    /**
     * Null or empty text gives an empty list that cannot be changed; anything else is split on
     * commas into a new ArrayList, so "a,b" becomes [a, b]. A URL that contains a comma comes back
     * as two entries.
     */
    private List<String> splitUrls(String text) {
        if (text == null || text.length() == 0) {
            return Collections.emptyList();
        }
        String[] urls = text.split(",");
        List<String> list = new ArrayList<>(urls.length);
        list.addAll(Arrays.asList(urls));
        return list;
    }

    /**
     * Null or empty lists become "", which splitUrls reads back as an empty list. [a, b] first
     * builds "a,b," and the trailing comma is then removed.
     */
    private String joinUrls(List<String> urls) {
        if (urls == null || urls.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (String url : urls) {
            builder.append(url).append(",");
        }
        // The loop adds one comma after every URL, so this strips only the last one.
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    /**
     * id is left out so AUTOINCREMENT assigns it. loadTime is written so deleteExpired can find old
     * rows; isPresent, isCached and the extra columns are not written here.
     */
    @Override
    protected ContentValues toContentValues(AdInfoRecord item) {
        ContentValues cv = new ContentValues();
        // A null item yields empty ContentValues rather than throwing.
        if (item == null) {
            return cv;
        }

        cv.put("packageName", item.getPackageName());
        cv.put("appName", item.getAppName());
        cv.put("imageUrl", item.getImageUrl());
        cv.put("downloadTrackUrls", joinUrls(item.getDownloadTrackUrls()));
        cv.put("installTrackUrls", joinUrls(item.getInstallTrackUrls()));
        cv.put("loadTime", item.getLoadTime());

        return cv;
    }

    public AdInfoRecord findByPackageName(String packageName) {
        return findByColumn("packageName", packageName);
    }

    /**
     * The value is passed as a bound argument, not spliced into the SQL. Returns null when nothing
     * matches.
     */
    private AdInfoRecord findByColumn(String column, String value) {
        String where = column + "=?";
        String[] selectionArgs = new String[]{value};
        List<AdInfoRecord> list = query(getColumns(), where, selectionArgs, null);
        if (list != null && !list.isEmpty()) {
            // When several rows share the value, the last one in query order is returned.
            return list.get(list.size() - 1);
        }
        return null;
    }

    public int deleteExpired() {
        String where = "loadTime" + "<?";
        // 3 h × 60 min × 60 s × 1000 ms = 10,800,000 ms.
        long time = 3 * 60 * 60 * 1000;
        // The cutoff is now minus three hours; for example, now = 20,000,000 gives a cutoff of
        // 9,200,000, so rows with a smaller loadTime are deleted.
        String timeInMillis = String.valueOf(System.currentTimeMillis() - time);
        String[] selectionArgs = new String[]{timeInMillis};
        return delete(where, selectionArgs);
    }

    /**
     * Omits loadTime and the remaining columns; the order here fixes the indexes fromCursor uses.
     */
    private String[] getColumns() {
        return new String[]{"id", "packageName", "appName", "imageUrl",
                "downloadTrackUrls", "installTrackUrls"};
    }
}
