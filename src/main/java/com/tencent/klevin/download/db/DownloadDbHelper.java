/*
 * Stores download tasks and their byte-range slices in SQLite and rebuilds tasks from stored rows.
 * A single shared instance from getInstance implements DownloadTaskDao. Task rows are written
 * through toContentValues and bulkInsert. Reads go through query with a RecordMapper (TaskQuery or
 * SliceQuery), which turns each cursor row into a DownloadTask via toTask or a Range via toSlice.
 * New task ids come from an in-memory counter that is seeded from the table's largest task id on
 * first use. Column updates run either on the caller's thread or on a background HandlerThread,
 * and database errors are printed rather than thrown, so callers get 0, null or an empty list
 * instead.
 */
package com.tencent.klevin.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.tencent.klevin.download.DownloadError;
import com.tencent.klevin.download.DownloadPriority;
import com.tencent.klevin.download.DownloadRequest;
import com.tencent.klevin.download.apkdownloader.DownloadStatus;
import com.tencent.klevin.download.PauseReason;
import com.tencent.klevin.download.ResumeState;
import com.tencent.klevin.download.TaskPriority;
import com.tencent.klevin.download.interceptor.Interceptor;
import com.tencent.klevin.download.core.range.Range;
import com.tencent.klevin.download.core.range.RangeSplitter;
import com.tencent.klevin.download.DownloadTask;
import com.tencent.klevin.download.task.NetworkPolicy;
import com.tencent.klevin.download.TaskInfoConverter;
import com.tencent.klevin.download.util.DownloadLog;
import com.tencent.klevin.download.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class DownloadDbHelper extends SQLiteOpenHelper implements DownloadTaskDao {


    /**
     * This is an aggregate without GROUP BY, so it returns exactly one row even when the table is
     * empty; initIdCounter reads column 0 of that row.
     */
    private static final String maxTaskIdQuery = "SELECT MAX("
            + DownloadTable.TaskColumn.TASK_ID.columnName
            + ") FROM "
            + DownloadTable.tableName + ";";
    /**
     * The process-wide instance, built by the first getInstance call.
     */
    private static DownloadDbHelper instance;
    // -1024 marks the counter as not yet loaded from the table
    private AtomicInteger idCounter = new AtomicInteger(-1024);
    private final Context appContext;
    /**
     * Background thread that runs the column updates posted by onColumnChanged when async is set.
     */
    private WorkerThread worker;
    /**
     * Builds new tasks in findTask and task builders in toTask.
     */
    private final TaskInfoConverter taskFactory;
    /**
     * Applied to every task this class creates or loads; it receives a priority and returns the
     * task that is actually stored or returned.
     */
    private final Interceptor taskConverter;

    /**
     * The first call's arguments build the instance, and later calls return that instance and
     * ignore their own arguments. synchronized keeps two threads from constructing two helpers.
     */
    public static synchronized DownloadTaskDao getInstance(Context ctx,
                                                           TaskInfoConverter dispatcher,
                                                           Interceptor converter) {
        if (instance == null) {
            instance = new DownloadDbHelper(ctx, dispatcher, converter);
        }
        return instance;
    }

    /**
     * The database file name and schema version 1 are fixed here. The worker thread starts at
     * once, before any database access.
     */
    private DownloadDbHelper(Context ctx, TaskInfoConverter dispatcher, Interceptor conveter) {
        super(ctx, "tkd_downloader", null, 1);
        this.appContext = ctx.getApplicationContext();
        this.worker = new WorkerThread();
        this.taskFactory = dispatcher;
        this.taskConverter = conveter;
    }

    /**
     * Runs only when the database file is first created, and builds all three tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        DownloadLog.debug("KLEVIN_DOWN::DownDBStore", "[CREATE_DB]");
        createTables(db);
    }

    /**
     * The schema version is 1 and this method only logs, so no migration is performed.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DownloadLog.debug("KLEVIN_DOWN::DownDBStore", "[UPDATE_DB] called with: "
                + "db = [" + db + "], oldVersion = ["
                + oldVersion + "], newVersion = ["
                + newVersion + "]");
    }

    /**
     * Overriding replaces SQLiteOpenHelper's default, which throws on a downgrade; here the
     * existing tables are kept and only a log line is written.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DownloadLog.debug("KLEVIN_DOWN::DownDBStore", "[DOWN_DB] called with: "
                + "db = [" + db + "], oldVersion = ["
                + oldVersion + "], newVersion = ["
                + newVersion + "]");
    }

    /**
     * Each table is created with CREATE TABLE IF NOT EXISTS, so the order of the three calls does
     * not matter and repeat calls leave existing tables alone.
     */
    private void createTables(SQLiteDatabase db) {
        DownloadLog.debug("KLEVIN_DOWN::DownDBStore", "createNewDownloadTable");
        SliceTable.createTable(db);
        DownloadTable.createTable(db);
        ExtTable.createTable(db);
    }

    /**
     * Opening or creating the database can throw; the exception is printed and null returned, and
     * every caller treats null as nothing to do, returning 0 or an empty result.
     */
    private SQLiteDatabase getWritableDb() {
        SQLiteDatabase database;
        try {
            database = getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return database;
    }

    /**
     * Inserts each non-null entry inside one transaction and returns how many entries were handed
     * to insert. Null or empty input, or an unavailable database, returns 0.
     */
    private long bulkInsert(String table, List<ContentValues> values) {
        if (values == null || values.isEmpty()) {
            return 0;
        }
        SQLiteDatabase db = getWritableDb();
        if (db == null) {
            return 0;
        }
        int result = 0;
        beginTransaction(db);
        try {
            int size = values.size();
            for (int i = 0; i < size; i++) {
                ContentValues value = values.get(i);
                if (value != null) {
                    db.insert(table, null, value);
                    result++;
                }
            }
            // If anything in the loop throws, this line is skipped and endTransaction rolls back
            // every row inserted so far in the batch.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on both paths so that the transaction opened above is always closed.
            endTransaction(db);
        }
        return result;
    }

    /**
     * Failures are printed, not rethrown, so a failed begin or end does not escape bulkInsert.
     */
    private void beginTransaction(SQLiteDatabase db) {
        try {
            db.beginTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void endTransaction(SQLiteDatabase db) {
        try {
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The where clause is inlined SQL with no bound arguments. Returns the number of rows changed,
     * or 0 when values is null, the database is unavailable, or the update throws.
     */
    private long updateRows(String tableName, ContentValues values, String whereClause) {
        if (values == null) {
            return 0;
        }
        SQLiteDatabase database = getWritableDb();
        if (database == null) {
            return 0;
        }
        int affectedRows = 0;
        try {
            affectedRows = database.update(tableName, values, whereClause, null);
        } catch (Exception e) {
            e.printStackTrace();
            return affectedRows;
        }
        return affectedRows;
    }

    private int deleteWhere(String tableName, String whereClause) {
        return delete(tableName, whereClause, null);
    }

    private int delete(String tableName, String whereClause, String[] whereArgs) {
        SQLiteDatabase database = getWritableDb();
        if (database == null) {
            return 0;
        }
        int result = 0;
        try {
            result = database.delete(tableName, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Wraps one column value, and the cast must match valueType: for example, LONG with an Integer
     * throws ClassCastException. On the async path that happens on the worker thread, where
     * nothing here catches it.
     */
    private ContentValues buildValues(ValueType valueType, String columnName, Object value) {
        ContentValues values = new ContentValues(1);
        if (valueType == ValueType.INT) {
            values.put(columnName, ((Integer) value).intValue());
        } else if (valueType == ValueType.LONG) {
            values.put(columnName, ((Long) value).longValue());
        } else if (valueType == ValueType.STRING) {
            values.put(columnName, (String) value);
        }
        return values;
    }

    /**
     * Loads the counter once, while it still holds the -1024 marker, setting it to the largest
     * stored TASK_ID so that findTask's incrementAndGet yields the next id. For example, MAX 57
     * gives task id 58.
     */
    private void initIdCounter() {
        if (idCounter.get() == -1024) {
            boolean result = true;
            SQLiteDatabase database = getWritableDb();
            if (database != null) {
                Cursor cursor = null;
                try {
                    // MAX over an empty table still returns one row. So the fallback below is used
                    // only when the database is unavailable, the query throws, or no row comes
                    // back.
                    cursor = database.rawQuery(maxTaskIdQuery, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            idCounter.set(cursor.getInt(0));
                            result = false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            // Fallback start value; the next id handed out is one above it.
            if (result) {
                idCounter.set(4 + 1000020);
            }
        }
    }

    /**
     * Runs one SELECT described by mapper. getCreateSql is the WHERE clause, getIndexColumns gives
     * its ? arguments, getColumns is the projection and getPrimaryKey is the ORDER BY. A null
     * projection means all columns, which the fixed-index readers rely on. Rows rejected by
     * isCursorValid or mapped to null are skipped, and on an exception the rows mapped so far are
     * returned.
     */
    public <T> List<T> query(RecordMapper<T> mapper) {
        List<T> list = new ArrayList<>();
        SQLiteDatabase database = getWritableDb();
        if (database != null) {
            Cursor cursor = null;
            try {
                cursor = database.query(
                        mapper.getTableName(),
                        mapper.getColumns(),
                        mapper.getCreateSql(),
                        mapper.getIndexColumns(),
                        null,
                        null,
                        mapper.getPrimaryKey());
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        if (mapper.isCursorValid(cursor)) {
                            T t = mapper.fromCursor(cursor);
                            if (t != null) {
                                list.add(t);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed on the normal path and after an exception alike.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return list;
    }

    /**
     * 从数据库中查询下载相关配置.
     *
     * @param query the selection for the where clause.
     */
    private List<DownloadTask> queryTasksWhere(String query) {
        return query(new TaskQuery(query));
    }

    /**
     * Creates and stores a new task for request. The counter is loaded first, so the id is one
     * above the stored maximum. The interceptor may replace the task based on request.priority,
     * and the result is written as a one-row batch and returned.
     */
    @Override
    public DownloadTask findTask(DownloadRequest request) {
        initIdCounter();
        final DownloadTask task = taskFactory.createTask(appContext, this, idCounter.incrementAndGet(),
                request);
        DownloadTask insertedTask = taskConverter.intercept(request.priority, task);
        ContentValues values = toContentValues(insertedTask);
        List<ContentValues> list = new ArrayList<>();
        list.add(values);
        bulkInsert(DownloadTable.tableName, list);
        return insertedTask;
    }

    /**
     * An anonymous TaskQuery that binds selectionArgs to the ? placeholders in selection; rows
     * still come back newest first.
     */
    private List<DownloadTask> queryTasks(String selection, String[] selectionArgs) {
        return query(new TaskQuery(selection) {
            @Override
            public String[] getIndexColumns() {
                return selectionArgs;
            }
        });
    }

    /**
     * Returns the first matching task, or null if there is none.
     */
    private DownloadTask queryTask(String selection, String[] selectionArgs) {
        List<DownloadTask> tasks = queryTasks(selection, selectionArgs);
        return tasks.isEmpty() ? null : tasks.get(0);
    }

    /**
     * Maps one slice row by column position. A slice whose left is not below its right (e.g. 100
     * to 100) becomes null, which query drops, so such slices never appear in getSegments.
     */
    private Range toSlice(Cursor cursor) {
        long left = cursor.getLong(SliceTable.SliceColumn.RANGE_LEFT.index);
        long right = cursor.getLong(SliceTable.SliceColumn.RANGE_RIGHT.index);
        if (left >= right) {
            return null;
        }
        int taskId = cursor.getInt(SliceTable.SliceColumn.TASK_ID.index);
        int sliceId = cursor.getInt(SliceTable.SliceColumn.SLICE_INDEX.index);
        return new Range(taskId, sliceId, left, right);
    }

    /**
     * Flattens every persisted task field into one row. Null strings become empty strings, enums
     * are stored by ordinal (so reordering an enum's constants changes how existing rows read
     * back), and the task priority is stored by getValue rather than by ordinal.
     */
    public ContentValues toContentValues(final DownloadTask task) {
        ContentValues values = new ContentValues();
        values.put(DownloadTable.TaskColumn.TASK_ID.columnName, task.getTaskId());
        values.put(DownloadTable.TaskColumn.URL.columnName, task.getUrl());
        values.put(DownloadTable.TaskColumn.FILE_NAME.columnName, StringUtils.nullToEmpty(task.getFileName()));
        values.put(DownloadTable.TaskColumn.FOLDER_PATH.columnName, StringUtils.nullToEmpty(task.getSaveDir()));
        values.put(DownloadTable.TaskColumn.COOKIE.columnName, StringUtils.nullToEmpty(task.getCookie()));
        values.put(DownloadTable.TaskColumn.REFERER.columnName, StringUtils.nullToEmpty(task.getReferer()));
        values.put(DownloadTable.TaskColumn.PKG_NAME.columnName, StringUtils.nullToEmpty(task.getPkgName()));
        values.put(DownloadTable.TaskColumn.BUSINESS_ID.columnName, StringUtils.nullToEmpty(task.getBusinessId()));
        values.put(DownloadTable.TaskColumn.DOWNLOAD_PRIORITY.columnName, task.getTaskPriority().getValue());
        values.put(DownloadTable.TaskColumn.FILE_MD5.columnName, StringUtils.nullToEmpty(task.getFileMd5()));
        values.put(DownloadTable.TaskColumn.NETWORK_POLICY.columnName, task.getNetworkPolicy().ordinal());
        values.put(DownloadTable.TaskColumn.EXTRA.columnName, StringUtils.nullToEmpty(task.getExtra()));
        values.put(DownloadTable.TaskColumn.FILE_SIZE.columnName, task.getSize());
        values.put(DownloadTable.TaskColumn.RETRY_URL.columnName, StringUtils.nullToEmpty(task.getRetryUrl()));
        values.put(DownloadTable.TaskColumn.TYPE.columnName, task.getType().ordinal());
        values.put(DownloadTable.TaskColumn.STATUS.columnName, task.getState().ordinal());
        values.put(DownloadTable.TaskColumn.DOWNLOAD_SIZE.columnName, task.getDownloadSize());
        values.put(DownloadTable.TaskColumn.PROGRESS.columnName, task.getProgress());
        values.put(DownloadTable.TaskColumn.PAUSE_REASON.columnName, task.getPauseReason().ordinal());

        // With no error, code 0 and an empty message are written. toTask treats code 0 as no
        // error, so a DownloadError whose code is 0 also reads back as none.
        DownloadError error = task.getError();
        if (error != null) {
            values.put(DownloadTable.TaskColumn.ERROR_CODE.columnName, error.code);
            values.put(DownloadTable.TaskColumn.ERROR_MSG.columnName, StringUtils.nullToEmpty(error.message));
        } else {
            values.put(DownloadTable.TaskColumn.ERROR_CODE.columnName, 0);
            values.put(DownloadTable.TaskColumn.ERROR_MSG.columnName, "");
        }

        values.put(DownloadTable.TaskColumn.CREATE_TIME.columnName, task.getCreateTime());

        values.put(DownloadTable.TaskColumn.DONE_TIME.columnName, task.getDoneTime());
        values.put(DownloadTable.TaskColumn.REMOTE_FILE_SIZE.columnName, task.getRemoteFileSize());
        values.put(DownloadTable.TaskColumn.REMOTE_MD5.columnName, StringUtils.nullToEmpty(task.getRemoteMd5()));
        values.put(DownloadTable.TaskColumn.E_TAG.columnName, StringUtils.nullToEmpty(task.getETag()));
        values.put(DownloadTable.TaskColumn.UNIQUE_ID.columnName, StringUtils.nullToEmpty(task.getUniqueId()));
        values.put(DownloadTable.TaskColumn.TEMP_FILE_NAME
                .columnName, StringUtils.nullToEmpty(task.getTempFileName()));
        values.put(DownloadTable.TaskColumn.DETECT_RESULT.columnName, task.getDetectResult().ordinal());
        values.put(DownloadTable.TaskColumn.REAL_PATH.columnName, StringUtils.nullToEmpty(task.getRealPath()));
        values.put(DownloadTable.TaskColumn.RUN_PATH.columnName, StringUtils.nullToEmpty(task.getRunPath()));
        values.put(DownloadTable.TaskColumn.STAGE.columnName, task.getStage());
        // Stored as 1 or 0; toTask reads it back as true only for 1.
        values.put(DownloadTable.TaskColumn.IS_POST.columnName, task.isPost() ? 1 : 0);
        values.put(DownloadTable.TaskColumn.POST_DATA.columnName, StringUtils.nullToEmpty(task.getPostData()));
        values.put(DownloadTable.TaskColumn.SUMMARY.columnName, StringUtils.nullToEmpty(task.getSummary()));
        values.put(DownloadTable.TaskColumn.HOST.columnName, StringUtils.nullToEmpty(task.getHost()));
        // Serialized with formatMap and read back with parseMap in toTask.
        values.put(DownloadTable.TaskColumn.EXT_MAP.columnName,
                StringUtils.formatMap(task.getExtMap()));
        return values;
    }

    /**
     * The id is an int concatenated into the WHERE clause, so no quoting is needed; an id with no
     * row updates nothing.
     */
    public void updateById(final int id, final ContentValues values) {
        String whereClause = DownloadTable.TaskColumn.TASK_ID.columnName
                + "="
                + id;
        updateRows(DownloadTable.tableName, values, whereClause);
    }

    /**
     * With async true, the update is queued on the worker thread and this method returns at once.
     * Queued updates run one at a time in posting order, but a synchronous call can run before
     * earlier queued ones.
     */
    @Override
    public void onColumnChanged(final int taskId, final ValueType valueType, final String
            columnName, final Object value, boolean async) {
        if (async) {
            worker.postTask(new Runnable() {
                @Override
                public void run() {
                    updateById(taskId, buildValues(valueType, columnName, value));
                }
            });
        } else {
            updateById(taskId, buildValues(valueType, columnName, value));
        }
    }

    /**
     * Replaces all slices of taskId: old rows are deleted first, then the new ones are inserted in
     * one transaction that does not include the delete. An empty list leaves the task with no
     * slices, and a null list throws after the delete has already run.
     */
    @Override
    public void saveSegments(int taskId, List<Range> slices) {
        String selection = SliceTable.SliceColumn.TASK_ID.columnName + "=" + taskId;
        deleteWhere(SliceTable.tableName, selection);
        List<ContentValues> valuesList = new ArrayList<>();
        for (Range slice : slices) {
            ContentValues values = new ContentValues();
            values.put(SliceTable.SliceColumn.TASK_ID.columnName, taskId);
            values.put(SliceTable.SliceColumn.SLICE_INDEX.columnName,
                    slice.getIndex());

            values.put(SliceTable.SliceColumn.RANGE_LEFT.columnName,
                    slice.getStart());
            values.put(SliceTable.SliceColumn.RANGE_RIGHT.columnName,
                    slice.getEnd());
            valuesList.add(values);
        }
        bulkInsert(SliceTable.tableName, valuesList);
    }

    /**
     * Updates the bounds of an existing slice row matched by task id and slice index. If no such
     * row exists, nothing is written, so the slice must first have been stored by saveSegments.
     */
    @Override
    public void saveSegment(int taskId, Range slice) {
        String selection = SliceTable.SliceColumn.TASK_ID.columnName
                + "=" + taskId + " AND "
                + SliceTable.SliceColumn.SLICE_INDEX.columnName + "=" + slice.getIndex();
        ContentValues values = new ContentValues();
        values.put(SliceTable.SliceColumn.RANGE_LEFT.columnName, slice.getStart());
        values.put(SliceTable.SliceColumn.RANGE_RIGHT.columnName, slice.getEnd());
        updateRows(SliceTable.tableName, values, selection);
    }

    /**
     * Removes only slice rows; the task row is untouched.
     */
    @Override
    public void deleteSegments(int taskId) {
        String selection = SliceTable.SliceColumn.TASK_ID.columnName + "=" + taskId;
        deleteWhere(SliceTable.tableName, selection);
    }

    /**
     * Returns tasks in neither COMPLETE nor FAILED state, oldest first; the override replaces
     * TaskQuery's newest-first ordering.
     */
    @Override
    public List<DownloadTask> getUnfinishedTasks() {
        String where = DownloadTable.TaskColumn.STATUS.columnName
                + "!="
                + DownloadStatus.COMPLETE.ordinal()
                + " AND "
                + DownloadTable.TaskColumn.STATUS.columnName
                + "!="
                + DownloadStatus.FAILED.ordinal();
        final String primaryKey = DownloadTable.TaskColumn.CREATE_TIME.columnName + " ASC";
        return query(new TaskQuery(where) {
            @Override
            public String getPrimaryKey() {
                return primaryKey;
            }
        });
    }

    /**
     * No ORDER BY is given, so slices come back in whatever order SQLite returns them.
     */
    @Override
    public List<Range> getSegments(int taskId) {
        String where = SliceTable.SliceColumn.TASK_ID.columnName + "=" + taskId;
        return query(new SliceQuery(where));
    }

    /**
     * Matches rows whose FILE_NAME equals filePath, bound as a ? argument; with several matches,
     * queryTask returns the newest by create time.
     */
    @Override
    public DownloadTask findTaskByUrlAndPath(String url, String filePath) {
        String selection = DownloadTable.TaskColumn.FILE_NAME.columnName + "=?";
        String[] selectionArgs = new String[]{filePath};
        return queryTask(selection, selectionArgs);
    }

    /**
     * With several rows for the same package, the newest by create time is returned, or null if
     * none match.
     */
    @Override
    public DownloadTask findTaskByPkgName(String pkgName) {
        String selection = DownloadTable.TaskColumn.PKG_NAME.columnName + "=?";
        String[] selectionArgs = new String[]{pkgName};
        return queryTask(selection, selectionArgs);
    }

    /**
     * Returns only tasks whose status is COMPLETE, newest first.
     */
    @Override
    public List<DownloadTask> getAllTasks() {
        String query = DownloadTable.TaskColumn.STATUS.columnName + "=" + DownloadStatus.COMPLETE
                .ordinal();
        return queryTasksWhere(query);
    }

    /**
     * Deletes only the task row; its slice rows stay until deleteSegments is called.
     */
    @Override
    public void deleteTask(int taskId) {
        String where = DownloadTable.TaskColumn.TASK_ID.columnName + "=" + taskId;
        deleteWhere(DownloadTable.tableName, where);
    }

    @Override
    public List<Range> getSegmentsInRange(int taskId, long leftBound, long rightBound) {
        // Computed by RangeSplitter; the database is not read.
        return RangeSplitter.split(taskId, leftBound, rightBound);
    }

    /**
     * Rebuilds a task from one row by column position, the inverse of toContentValues. A null
     * builder from taskFactory yields null, which query skips. The TYPE column is decoded as a
     * DownloadPriority and also passed to the interceptor, as findTask passes the request's
     * priority.
     */
    public DownloadTask toTask(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        int taskId = cursor.getInt(DownloadTable.TaskColumn.TASK_ID.index);
        String url = cursor.getString(DownloadTable.TaskColumn.URL.index);
        DownloadTask.Builder builder = taskFactory.createBuilder(this, taskId, url);
        if (builder == null) {
            return null;
        }
        DownloadPriority priority = DownloadPriority.fromOrdinal(cursor.getInt
                (DownloadTable.TaskColumn.TYPE.index));
        builder.setFileName(cursor.getString(DownloadTable.TaskColumn.FILE_NAME.index))
                .setFolderPath(cursor.getString(DownloadTable.TaskColumn.FOLDER_PATH.index))
                .setCookie(cursor.getString(DownloadTable.TaskColumn.COOKIE.index))
                .setReferer(cursor.getString(DownloadTable.TaskColumn.REFERER.index))
                .setPkgName(cursor.getString(DownloadTable.TaskColumn.PKG_NAME.index))
                .setBusinessId(cursor.getString(DownloadTable.TaskColumn.BUSINESS_ID.index))
                .setTaskPriority(TaskPriority.fromValue(cursor.getInt(DownloadTable.TaskColumn.DOWNLOAD_PRIORITY.index)))
                .setFileMd5(cursor.getString(DownloadTable.TaskColumn.FILE_MD5.index))
                .setExtra(cursor.getString(DownloadTable.TaskColumn.EXTRA.index))
                .setFileSize(cursor.getLong(DownloadTable.TaskColumn.FILE_SIZE.index))
                .setRetryUrl(cursor.getString(DownloadTable.TaskColumn.RETRY_URL.index))
                .setNetworkPolicy(NetworkPolicy.fromOrdinal(cursor.getInt(DownloadTable.TaskColumn.NETWORK_POLICY.index)))
                .setType(priority)
                .setState(DownloadStatus.fromOrdinal(cursor.getInt(DownloadTable.TaskColumn.STATUS.index)))
                .setDownloadSize(cursor.getLong(DownloadTable.TaskColumn.DOWNLOAD_SIZE.index))
                .setProgress(cursor.getInt(DownloadTable.TaskColumn.PROGRESS.index))
                .setPauseReason(PauseReason.fromOrdinal(cursor.getInt(DownloadTable.TaskColumn.PAUSE_REASON.index)));

        // Code 0 means no error was stored, so no DownloadError is set.
        int errorCode = cursor.getInt(DownloadTable.TaskColumn.ERROR_CODE.index);
        if (errorCode != 0) {
            builder.setError(new DownloadError(errorCode, cursor.getString(DownloadTable.TaskColumn
                    .ERROR_MSG.index)));
        }

        builder.setCreateTime(cursor.getLong(DownloadTable.TaskColumn.CREATE_TIME.index))
                .setDoneTime(cursor.getLong(DownloadTable.TaskColumn.DONE_TIME.index))
                .setRemoteFileSize(cursor.getLong(DownloadTable.TaskColumn.REMOTE_FILE_SIZE.index))
                .setRemoteMd5(cursor.getString(DownloadTable.TaskColumn.REMOTE_MD5.index))
                .setETag(cursor.getString(DownloadTable.TaskColumn.E_TAG.index))
                .setUniqueId(cursor.getString(DownloadTable.TaskColumn.UNIQUE_ID.index))
                .setTempFileName(cursor.getString(DownloadTable.TaskColumn.TEMP_FILE_NAME.index))
                .setDetectResult(ResumeState.fromOrdinal(cursor.getInt(DownloadTable.TaskColumn.DETECT_RESULT.index)))
                .setRealPath(cursor.getString(DownloadTable.TaskColumn.REAL_PATH.index))
                .setRunPath(cursor.getString(DownloadTable.TaskColumn.RUN_PATH.index))
                .setStage(cursor.getInt(DownloadTable.TaskColumn.STAGE.index))
                .setPost(cursor.getInt(DownloadTable.TaskColumn.IS_POST.index) == 1)
                .setPostData(cursor.getString(DownloadTable.TaskColumn.POST_DATA.index))
                .setSummary(cursor.getString(DownloadTable.TaskColumn.SUMMARY.index))
                .setHost(cursor.getString(DownloadTable.TaskColumn.HOST.index))
                .setExtMap(StringUtils.parseMap(cursor.getString(DownloadTable.TaskColumn.EXT_MAP.index)));
        return taskConverter.intercept(priority, builder.build());
    }

    /**
     * A single background thread whose Handler runs posted Runnables one after another in posting
     * order.
     */
    private static class WorkerThread extends HandlerThread {

        private Handler handler;

        WorkerThread() {
            super("down_db", Process.THREAD_PRIORITY_BACKGROUND);
            // getLooper blocks until the started thread has prepared its looper, so start must
            // come before the Handler is built.
            start();
            handler = new Handler(getLooper());
        }

        private void postTask(Runnable task) {
            handler.post(task);
        }
    }

    /**
     * Default mapper: the given text is the WHERE clause, with all columns, no arguments, no
     * ordering, and every row accepted. Subclasses supply fromCursor and override the rest as
     * needed.
     */
    private abstract static class BaseQuery<R> implements RecordMapper<R> {
        private String selection;
        private String tableName;

        BaseQuery(String query, String tableName) {
            this.selection = query;
            this.tableName = tableName;
        }

        @Override
        public String getTableName() {
            return tableName;
        }

        @Override
        public String getCreateSql() {
            return selection;
        }

        @Override
        public boolean isCursorValid(Cursor cursor) {
            return true;
        }

        @Override
        public String[] getColumns() {
            return null;
        }

        @Override
        public String[] getIndexColumns() {
            return null;
        }

        @Override
        public String getPrimaryKey() {
            return null;
        }
    }

    /**
     * Non-static so that fromCursor can call the enclosing helper's toTask; it orders rows newest
     * first unless overridden.
     */
    class TaskQuery extends BaseQuery<DownloadTask> {

        String[] args;

        TaskQuery(String query) {
            this(query, null);
        }

        TaskQuery(String query, String[] selectionArgs) {
            super(query, DownloadTable.tableName);
            this.args = selectionArgs;
        }

        @Override
        public DownloadTask fromCursor(Cursor cursor) {
            return toTask(cursor);
        }

        @Override
        public String[] getIndexColumns() {
            return args;
        }

        @Override
        public String getPrimaryKey() {
            return DownloadTable.TaskColumn.CREATE_TIME.columnName + " DESC";
        }
    }

    /**
     * Maps slice rows through the enclosing helper's toSlice, which drops ranges with no length.
     */
    private class SliceQuery extends BaseQuery<Range> {

        SliceQuery(String query) {
            super(query, SliceTable.tableName);
        }

        @Override
        public Range fromCursor(Cursor cursor) {
            return toSlice(cursor);
        }
    }
}
