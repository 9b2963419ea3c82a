/*
 * Defines the main download task table, one row per task keyed by integer id, holding request
 * fields, progress, status, errors, remote file data and paths. TaskColumn pairs each column name
 * with its position, and createTable writes the columns in that same order.
 */
package com.tencent.klevin.download.database;

import android.database.sqlite.SQLiteDatabase;

public final class TaskTable {

    /**
     * Public and not final, so other code can reassign the name; createTable reads it at call
     * time.
     */
    public static String TASK_TABLE_NAME = "tkd_download";

    /**
     * Constants 0 to 36 follow the column order of createTable, so each columnIndex is that
     * column's position when every column is selected in that order.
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

        // 以下字段数据库没有，用于业务逻辑处理，结尾处要更改成最后一个条目
        TAIL(37, "tail_not_db_item");

        public final int columnIndex;
        public final String columnName;

        TaskColumn(int index, String name) {
            this.columnIndex = index;
            this.columnName = name;
        }
    }

    static void createTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ").append(TASK_TABLE_NAME).append(" (");
        // INTEGER PRIMARY KEY makes id an alias of the SQLite rowid, so an insert that leaves id
        // out gets one assigned.
        sql.append(TaskColumn.TASK_ID.columnName).append(" INTEGER PRIMARY KEY, ");
        sql.append(TaskColumn.URL.columnName).append(" TEXT, ");
        sql.append(TaskColumn.FILE_NAME.columnName).append(" TEXT, ");
        sql.append(TaskColumn.FOLDER_PATH.columnName).append(" TEXT, ");
        sql.append(TaskColumn.COOKIE.columnName).append(" TEXT, ");
        sql.append(TaskColumn.REFERER.columnName).append(" TEXT, ");
        sql.append(TaskColumn.PKG_NAME.columnName).append(" TEXT, ");
        sql.append(TaskColumn.BUSINESS_ID.columnName).append(" TEXT, ");
        sql.append(TaskColumn.DOWNLOAD_PRIORITY.columnName).append(" INTEGER, ");
        sql.append(TaskColumn.FILE_MD5.columnName).append(" TEXT, ");
        sql.append(TaskColumn.NETWORK_POLICY.columnName).append(" INTEGER, ");
        sql.append(TaskColumn.EXTRA.columnName).append(" TEXT, ");
        // DEFAULT 0 makes a size left out of an insert read as 0 instead of NULL; columns without
        // a default read as NULL.
        sql.append(TaskColumn.FILE_SIZE.columnName).append(" LONG DEFAULT 0, ");
        sql.append(TaskColumn.RETRY_URL.columnName).append(" TEXT, ");
        sql.append(TaskColumn.TYPE.columnName).append(" INTEGER, ");
        sql.append(TaskColumn.STATUS.columnName).append(" INTEGER, ");
        sql.append(TaskColumn.DOWNLOAD_SIZE.columnName).append(" LONG DEFAULT 0, ");
        sql.append(TaskColumn.PROGRESS.columnName).append(" INTEGER, ");
        sql.append(TaskColumn.PAUSE_REASON.columnName).append(" INTEGER, ");
        sql.append(TaskColumn.ERROR_CODE.columnName).append(" INTEGER, ");
        sql.append(TaskColumn.ERROR_MSG.columnName).append(" TEXT, ");
        // As with the other LONG columns, numeric affinity stores these values as integers.
        sql.append(TaskColumn.CREATE_TIME.columnName).append(" LONG, ");
        sql.append(TaskColumn.DONE_TIME.columnName).append(" LONG, ");
        sql.append(TaskColumn.REMOTE_FILE_SIZE.columnName).append(" LONG, ");
        sql.append(TaskColumn.REMOTE_MD5.columnName).append(" TEXT, ");
        sql.append(TaskColumn.E_TAG.columnName).append(" TEXT, ");
        sql.append(TaskColumn.UNIQUE_ID.columnName).append(" TEXT, ");
        sql.append(TaskColumn.TEMP_FILE_NAME.columnName).append(" TEXT, ");
        sql.append(TaskColumn.DETECT_RESULT.columnName).append(" INTEGER, ");
        sql.append(TaskColumn.REAL_PATH.columnName).append(" TEXT, ");
        sql.append(TaskColumn.RUN_PATH.columnName).append(" TEXT, ");
        sql.append(TaskColumn.STAGE.columnName).append(" INTEGER, ");
        // SQLite has no boolean type, so this flag is kept as an INTEGER.
        sql.append(TaskColumn.IS_POST.columnName).append(" INTEGER, ");
        sql.append(TaskColumn.POST_DATA.columnName).append(" TEXT, ");
        sql.append(TaskColumn.SUMMARY.columnName).append(" TEXT, ");
        sql.append(TaskColumn.HOST.columnName).append(" TEXT, ");
        // The last column carries no trailing comma; a new column needs a comma here and a
        // matching constant before TAIL.
        sql.append(TaskColumn.EXT_MAP.columnName).append(" TEXT");
        sql.append(");");

        // IF NOT EXISTS leaves an existing table as it is, so a column added here never reaches a
        // table already created on a device.
        db.execSQL(sql.toString());
    }
}
