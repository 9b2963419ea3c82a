/*
 * Builds the SQLite schema for stored download tasks. The TaskColumn enum pairs each column name
 * with a numeric index, and createTable joins those names with SQL types into one CREATE TABLE
 * statement, which it runs on the given database. Column names come only from the enum, so
 * changing an enum's name string changes the stored schema.
 */
package com.tencent.klevin.download.db;

import android.database.sqlite.SQLiteDatabase;

public final class DownloadTable {
    /**
     * createTable reads this when it builds the statement, so the table gets whatever name this
     * field holds at that moment.
     */
    public static String tableName = "tkd_download";
    
    /**
     * The caller supplies an open, writable database. Because the statement uses IF NOT EXISTS,
     * running it on an existing table leaves that table's columns as they are, so columns added
     * here do not reach databases created earlier.
     */
    static void createTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append(tableName).append(" (");
        // INTEGER PRIMARY KEY makes id an alias for SQLite's rowid, so a row inserted without an
        // id gets one assigned.
        sb.append(TaskColumn.TASK_ID.columnName).append(" INTEGER PRIMARY KEY, ");
        sb.append(TaskColumn.URL.columnName).append(" TEXT, ");
        sb.append(TaskColumn.FILE_NAME.columnName).append(" TEXT, ");
        sb.append(TaskColumn.FOLDER_PATH.columnName).append(" TEXT, ");
        sb.append(TaskColumn.COOKIE.columnName).append(" TEXT, ");
        sb.append(TaskColumn.REFERER.columnName).append(" TEXT, ");
        sb.append(TaskColumn.PKG_NAME.columnName).append(" TEXT, ");
        sb.append(TaskColumn.BUSINESS_ID.columnName).append(" TEXT, ");
        sb.append(TaskColumn.DOWNLOAD_PRIORITY.columnName).append(" INTEGER, ");
        sb.append(TaskColumn.FILE_MD5.columnName).append(" TEXT, ");
        sb.append(TaskColumn.NETWORK_POLICY.columnName).append(" INTEGER, ");
        sb.append(TaskColumn.EXTRA.columnName).append(" TEXT, ");
        // LONG is not a built-in SQLite type, so under SQLite's affinity rules it gets NUMERIC
        // affinity. A row inserted without a value gets 0 here and in down_size.
        sb.append(TaskColumn.FILE_SIZE.columnName).append(" LONG DEFAULT 0, ");
        sb.append(TaskColumn.RETRY_URL.columnName).append(" TEXT, ");
        sb.append(TaskColumn.TYPE.columnName).append(" INTEGER, ");
        sb.append(TaskColumn.STATUS.columnName).append(" INTEGER, ");
        sb.append(TaskColumn.DOWNLOAD_SIZE.columnName).append(" LONG DEFAULT 0, ");
        sb.append(TaskColumn.PROGRESS.columnName).append(" INTEGER, ");
        sb.append(TaskColumn.PAUSE_REASON.columnName).append(" INTEGER, ");
        sb.append(TaskColumn.ERROR_CODE.columnName).append(" INTEGER, ");
        sb.append(TaskColumn.ERROR_MSG.columnName).append(" TEXT, ");
        sb.append(TaskColumn.CREATE_TIME.columnName).append(" LONG, ");
        sb.append(TaskColumn.DONE_TIME.columnName).append(" LONG, ");
        sb.append(TaskColumn.REMOTE_FILE_SIZE.columnName).append(" LONG, ");
        sb.append(TaskColumn.REMOTE_MD5.columnName).append(" TEXT, ");
        sb.append(TaskColumn.E_TAG.columnName).append(" TEXT, ");
        sb.append(TaskColumn.UNIQUE_ID.columnName).append(" TEXT, ");
        sb.append(TaskColumn.TEMP_FILE_NAME.columnName).append(" TEXT, ");
        sb.append(TaskColumn.DETECT_RESULT.columnName).append(" INTEGER, ");
        sb.append(TaskColumn.REAL_PATH.columnName).append(" TEXT, ");
        sb.append(TaskColumn.RUN_PATH.columnName).append(" TEXT, ");
        sb.append(TaskColumn.STAGE.columnName).append(" INTEGER, ");
        sb.append(TaskColumn.IS_POST.columnName).append(" INTEGER, ");
        sb.append(TaskColumn.POST_DATA.columnName).append(" TEXT, ");
        sb.append(TaskColumn.SUMMARY.columnName).append(" TEXT, ");
        sb.append(TaskColumn.HOST.columnName).append(" TEXT, ");
        // The last column has no trailing comma, so adding a column after it means adding a comma
        // here first.
        sb.append(TaskColumn.EXT_MAP.columnName).append(" TEXT");
        sb.append(");");
        String strSqlCreateDownloadTask = sb.toString();

        db.execSQL(strSqlCreateDownloadTask);
    }

    /**
     * Each constant pairs a position with its database column name, and index equals the
     * constant's ordinal, from 0 through 37.
     */
    public enum TaskColumn {
        TASK_ID(0, "id"),
        URL(1, "url"),
        FILE_NAME(2, "file_name"),
        FOLDER_PATH(3, "folder_path"),
        COOKIE(4, "cookie"),
        REFERER(5, "referer"),
        PKG_NAME(6, "pkg_name"),
        BUSINESS_ID(7, "business_id"),
        DOWNLOAD_PRIORITY(8, "priority"),
        FILE_MD5(9, "c_file_md5"),
        NETWORK_POLICY(10, "network_policy"),
        EXTRA(11, "extra"),
        FILE_SIZE(12, "c_file_size"),
        RETRY_URL(13, "retry_url"),
        TYPE(14, "task_type"),
        STATUS(15, "status"),
        DOWNLOAD_SIZE(16, "down_size"),
        PROGRESS(17, "progress"),
        PAUSE_REASON(18, "reason"),
        ERROR_CODE(19, "err_code"),
        ERROR_MSG(20, "err_msg"),
        CREATE_TIME(21, "create_time"),
        DONE_TIME(22, "done_time"),
        REMOTE_FILE_SIZE(23, "r_file_size"),
        REMOTE_MD5(24, "r_file_md5"),
        E_TAG(25, "e_tag"),
        UNIQUE_ID(26, "unique_id"),
        TEMP_FILE_NAME(27, "tmp_file_name"),
        DETECT_RESULT(28, "detect_result"),
        REAL_PATH(29, "real_path"),
        RUN_PATH(30, "run_path"),
        STAGE(31, "stage"),
        IS_POST(32, "is_post"),
        POST_DATA(33, "post_data"),
        SUMMARY(34, "summary"),
        HOST(35, "host"),
        EXT_MAP(36, "ext_map"),
        /**
         * TAIL is the only constant that createTable never writes, so the table has no column
         * named tail_not_db_item.
         */
        TAIL(37, "tail_not_db_item");
        public final int index;
        public final String columnName;

        TaskColumn(int index, String columnName) {
            this.index = index;
            this.columnName = columnName;
        }
    }
}
