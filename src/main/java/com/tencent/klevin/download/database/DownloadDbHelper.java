/*
 * Stores download tasks and their byte-range slices in one SQLite database and serves them through
 * TaskDao. toValues writes one row per task and readTask rebuilds a task from a row. Both new and
 * loaded tasks pass through taskProcessor.intercept with their priority. Reads go through
 * queryList, which takes a RowMapper (TaskQuery or SliceQuery) that supplies the table, selection,
 * arguments, ordering and row conversion. Single-column changes are written either on the caller's
 * thread or queued on a background thread, and new task ids come from an in-memory counter seeded
 * lazily from the largest stored id. Database failures are printed and turned into 0, null or an
 * empty list instead of being thrown.
 */
package com.tencent.klevin.download.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.download.ResumeState;
import com.tencent.klevin.download.DownloadError;
import com.tencent.klevin.download.DownloadRequest;
import com.tencent.klevin.download.TaskPriority;
import com.tencent.klevin.download.PauseReason;
import com.tencent.klevin.download.apkdownloader.DownloadStatus;
import com.tencent.klevin.download.DownloadPriority;
import com.tencent.klevin.download.core.interceptor.Interceptor;
import com.tencent.klevin.download.db.ValueType;
import com.tencent.klevin.download.core.range.Range;
import com.tencent.klevin.download.core.range.RangeSplitter;
import com.tencent.klevin.download.util.DownloadLog;
import com.tencent.klevin.download.util.StringUtils;
import com.tencent.klevin.download.DownloadTask;
import com.tencent.klevin.download.task.NetworkPolicy;
import com.tencent.klevin.download.manager.TaskFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class DownloadDbHelper extends SQLiteOpenHelper implements TaskDao {
    /**
     * Yields one row whose single column is the largest stored task id; read only by
     * initTaskIdCounter.
     */
    private final static String MAX_TASK_ID_QUERY = "SELECT MAX(" + TaskTable.TaskColumn.TASK_ID.columnName + ") FROM " +
            TaskTable.TASK_TABLE_NAME + ";";
    /**
     * Guarded by the synchronized getInstance, so at most one helper is built.
     */
    private static DownloadDbHelper instance;

    /**
     * Creates brand-new tasks in getTask and task builders for stored rows in readTask.
     */
    private final TaskFactory taskFactory;
    /**
     * Applied to every task this class hands out, whether newly created or read back, keyed by the
     * task's priority.
     */
    private final Interceptor taskProcessor;

    /**
     * Started in the constructor and never stopped; its single looper runs posted updates one at a
     * time in posting order.
     */
    private DbThread dbThread;
    // -1024 means the counter has not been loaded from the database yet
    private AtomicInteger taskIdCounter = new AtomicInteger(-1024);
    /**
     * Holds the application context, so the singleton keeps no reference to the caller's context;
     * it is passed to createTask.
     */
    private final Context appContext;

    /**
     * Only the first call's context, factory and processor are used. Later calls ignore their
     * arguments and return the same helper.
     */
    public static synchronized TaskDao getInstance(Context context, TaskFactory factory, Interceptor processor) {
        if (instance == null) {
            instance = new DownloadDbHelper(context, factory, processor);
        }
        return instance;
    }

    private DownloadDbHelper(Context context, TaskFactory factory, Interceptor taskProcessor) {
        // Schema version 1 with empty upgrade and downgrade hooks, so raising the version does not
        // alter existing tables. Its own file: 004's engine keeps the same tables in "tkd_downloader".
        super(context, "tkd_downloader_apk", null, 1);
        // Taken before the DbThread starts, so every field that getTask needs is set once the
        // constructor returns.
        appContext = context.getApplicationContext();
        dbThread = new DbThread();

        this.taskFactory = factory;
        this.taskProcessor = taskProcessor;
    }

    /**
     * Reached only through onCreate, which runs when the database file does not yet exist.
     */
    private void createTables(SQLiteDatabase db) {
        DownloadLog.log("KLEVINSDK_DOWNLOAD::DownDBStore", "createNewDownloadTable");
        SliceTable.createTable(db);
        TaskTable.createTable(db);
        ExtTable.createTable(db);
    }

    /**
     * getWritableDatabase can throw if the file cannot be opened or created. Callers treat the
     * null returned here as "nothing to do" and return 0 or an empty result.
     */
    private SQLiteDatabase openWritableDatabase() {
        try {
            return getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Inserts all entries in one transaction and returns how many non-null entries were handed to
     * insert. It returns 0 for a null or empty list or when no database is available. If anything
     * throws inside the loop, setTransactionSuccessful is skipped and endTransaction rolls back
     * every row of this call.
     */
    private long insertAll(String tableName, List<ContentValues> cvList) {
        if (cvList == null || cvList.isEmpty()) {
            return 0;
        }
        SQLiteDatabase database = openWritableDatabase();
        if (database == null) {
            return 0;
        }
        long res = 0;
        // Wrapped separately so that a failure to begin is printed. endTransaction still runs in
        // the finally block.
        beginTransaction(database);
        try {
            for (ContentValues cv : cvList) {
                if (cv != null) {
                    database.insert(tableName, null, cv);
                    res++;
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction(database);
        }
        return res;
    }

    /**
     * Prints a failure instead of throwing, so insertAll always reaches its own try block.
     */
    private void beginTransaction(SQLiteDatabase database) {
        try {
            database.beginTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from a finally block; without setTransactionSuccessful, ending the transaction
     * discards its inserts.
     */
    private void endTransaction(SQLiteDatabase database) {
        try {
            database.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes null selection arguments, so whereClause must carry its values inline; every caller
     * builds it from int ids. Returns the number of affected rows, or 0 on null values, no
     * database or an exception.
     */
    private long updateValues(String table, ContentValues values, String whereClause) {
        if (values == null) {
            return 0;
        }
        SQLiteDatabase database = openWritableDatabase();
        if (database == null) {
            return 0;
        }
        long res = 0;
        try {
            res = database.update(table, values, whereClause, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    private int deleteWhere(String table, String whereClause) {
        return deleteWhereArgs(table, whereClause, null);
    }

    /**
     * Returns the number of deleted rows. It returns 0 when the database cannot be opened or the
     * delete throws.
     */
    private int deleteWhereArgs(String table, String whereClause, String[] whereArgs) {
        SQLiteDatabase database = openWritableDatabase();
        if (database == null) {
            return 0;
        }
        int res = 0;
        try {
            res = database.delete(table, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Builds a one-column ContentValues. columnValue must be the boxed form of the declared type,
     * for example an Integer for INT; otherwise the cast throws, and a null throws on unboxing for
     * INT and LONG. Any other ValueType yields an empty ContentValues.
     */
    private ContentValues buildValues(ValueType type, String columnName, Object columnValue) {
        ContentValues values = new ContentValues(1);
        if (type == ValueType.INT) {
            values.put(columnName, (int) columnValue);
        } else if (type == ValueType.LONG) {
            values.put(columnName, (long) columnValue);
        } else if (type == ValueType.STRING) {
            values.put(columnName, (String) columnValue);
        }
        return values;
    }

    // Loads the highest stored task id once; falls back to 1000024 when it cannot be read
    private void initTaskIdCounter() {
        // -1024 marks "not loaded yet", so the query runs only until a value has been set.
        // Example: a stored maximum of 1000030 sets the counter to 1000030, so the next new task
        // gets 1000031.
        if (taskIdCounter.get() == -1024) {
            boolean isEmpty = true;
            SQLiteDatabase database = openWritableDatabase();
            if (database != null) {
                Cursor cursor = null;
                try {
                    cursor = database.rawQuery(MAX_TASK_ID_QUERY, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        taskIdCounter.set(cursor.getInt(0));
                        isEmpty = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            // Still true only when no database was available, the query threw, or no row came
            // back; the first id handed out is then 1000025.
            if (isEmpty) {
                taskIdCounter.set(1000024);
            }
        }
    }

    /**
     * Returns every matching task, ordered by TaskQuery's default of newest creation time first.
     */
    private List<DownloadTask> queryTasks(final String selection, final String[] selectionArgs) {
        // Handed to the constructor: an anonymous subclass returning "selectionArgs" would return
        // TaskQuery's own field of that name (null), not these.
        return queryList(new TaskQuery(selection, selectionArgs));
    }

    /**
     * Because of the descending creation-time order, this is the most recently created matching
     * task, or null when nothing matches.
     */
    private DownloadTask queryTask(String selection, String[] selectionArgs) {
        List<DownloadTask> tasks = queryTasks(selection,  selectionArgs);
        return tasks.isEmpty() ? null : tasks.get(0);
    }

    /**
     * Rebuilds one slice from fixed column positions. A row with left >= right (for example left
     * 500, right 500) yields null, and queryList then leaves it out.
     */
    private Range readSlice(Cursor cursor) {
        long left = cursor.getLong(SliceTable.SliceColumn.RANGE_LEFT.columnIndex);
        long right = cursor.getLong(SliceTable.SliceColumn.RANGE_RIGHT.columnIndex);
        if (left >= right) {
            return null;
        }
        int taskId = cursor.getInt(SliceTable.SliceColumn.TASK_ID.columnIndex);
        int index = cursor.getInt(SliceTable.SliceColumn.SLICE_INDEX.columnIndex);
        return new Range(taskId, index, left, right);
    }

    /**
     * No selection arguments are bound, so the selection must be complete SQL on its own.
     */
    private List<DownloadTask> queryTasksWhere(String selection) {
        return queryList(new TaskQuery(selection));
    }

    /**
     * Runs once, when the database file is first created at schema version 1.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        DownloadLog.log("KLEVINSDK_DOWNLOAD::DownDBStore", "[CREATE_DB]");
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DownloadLog.log("KLEVINSDK_DOWNLOAD::DownDBStore", "[UPDATE_DB] called with: db = [" + db + "], oldVersion = [" + oldVersion + "], newVersion = [" + newVersion + "]");
    }

    /**
     * SQLiteOpenHelper's default onDowngrade throws. Overriding it lets a file with a higher
     * version open here, with its tables left as they are.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DownloadLog.log("KLEVINSDK_DOWNLOAD::DownDBStore", "[DOWN_DB] called with: db = [" + db + "], oldVersion = [" + oldVersion + "], newVersion = [" + newVersion + "]");
    }

    /**
     * Runs the mapper's query and collects each row that passes isValid and maps to a non-null
     * value. An exception part-way through stops the loop and returns whatever was collected so
     * far. The cursor is closed in every case.
     */
    public <T> List<T> queryList(RowMapper<T> query) {
        List<T> list = new ArrayList<>();
        SQLiteDatabase database = openWritableDatabase();
        if (database != null) {
            Cursor cursor = null;
            try {
                // The mappers return null columns, so the cursor holds every column in table
                // order; readTask and readSlice depend on this because they read by fixed
                // columnIndex.
                cursor = database.query(query.getTableName(), query.getColumns(), query.getSelection(), query.getSelectionArgs(), null, null, query.getOrderBy());
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        if (!query.isValid(cursor)) {
                            continue;
                        }
                        T entry = query.mapRow(cursor);
                        if (entry != null) {
                            list.add(entry);
                        }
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
        return list;
    }

    /**
     * Returns null for a null cursor or when the factory gives no builder, and queryList drops
     * such rows. Enum columns stored by ordinal are turned back with fromOrdinal, and TaskPriority
     * with fromValue, matching how toValues wrote them.
     */
    public DownloadTask readTask(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        int taskId = cursor.getInt(TaskTable.TaskColumn.TASK_ID.columnIndex);
        String url = cursor.getString(TaskTable.TaskColumn.URL.columnIndex);

        DownloadTask.Builder builder = taskFactory.createBuilder(this, taskId, url);
        if (builder == null) {
            return null;
        }
        // Read into a local because it is needed twice: once for the builder and once as the key
        // for intercept.
        DownloadPriority type = DownloadPriority.fromOrdinal(cursor.getInt(TaskTable.TaskColumn.TYPE.columnIndex));
        builder.setFileName(cursor.getString(TaskTable.TaskColumn.FILE_NAME.columnIndex))
                .setFolderPath(cursor.getString(TaskTable.TaskColumn.FOLDER_PATH.columnIndex))
                .setCookie(cursor.getString(TaskTable.TaskColumn.COOKIE.columnIndex))
                .setReferer(cursor.getString(TaskTable.TaskColumn.REFERER.columnIndex))
                .setPkgName(cursor.getString(TaskTable.TaskColumn.PKG_NAME.columnIndex))
                .setBusinessId(cursor.getString(TaskTable.TaskColumn.BUSINESS_ID.columnIndex))
                .setTaskPriority(TaskPriority.fromValue(cursor.getInt(TaskTable.TaskColumn.DOWNLOAD_PRIORITY.columnIndex)))
                .setFileMd5(cursor.getString(TaskTable.TaskColumn.FILE_MD5.columnIndex))
                .setExtra(cursor.getString(TaskTable.TaskColumn.EXTRA.columnIndex))
                .setFileSize(cursor.getLong(TaskTable.TaskColumn.FILE_SIZE.columnIndex))
                .setRetryUrl(cursor.getString(TaskTable.TaskColumn.RETRY_URL.columnIndex))
                .setNetworkPolicy(NetworkPolicy.fromOrdinal(cursor.getInt(TaskTable.TaskColumn.NETWORK_POLICY.columnIndex)))
                .setType(type)
                .setState(DownloadStatus.fromOrdinal(cursor.getInt(TaskTable.TaskColumn.STATUS.columnIndex)))
                .setDownloadSize(cursor.getLong(TaskTable.TaskColumn.DOWNLOAD_SIZE.columnIndex))
                .setProgress(cursor.getInt(TaskTable.TaskColumn.PROGRESS.columnIndex))
                .setPauseReason(PauseReason.fromOrdinal(cursor.getInt(TaskTable.TaskColumn.PAUSE_REASON.columnIndex)));

        // toValues writes 0 when a task has no error, so 0 restores a task without a DownloadError
        // and the stored message is ignored.
        int errorCode = cursor.getInt(TaskTable.TaskColumn.ERROR_CODE.columnIndex);
        if (errorCode != 0 ) {
            builder.setError(new DownloadError(errorCode, cursor.getString(TaskTable.TaskColumn.ERROR_MSG.columnIndex)));
        }
        // IS_POST is stored as 1 or 0. EXT_MAP holds the string that StringUtils.formatMap
        // produced, and it is parsed back here.
        builder.setCreateTime(cursor.getLong(TaskTable.TaskColumn.CREATE_TIME.columnIndex))
                .setDoneTime(cursor.getLong(TaskTable.TaskColumn.DONE_TIME.columnIndex))
                .setRemoteFileSize(cursor.getLong(TaskTable.TaskColumn.REMOTE_FILE_SIZE.columnIndex))
                .setRemoteMd5(cursor.getString(TaskTable.TaskColumn.REMOTE_MD5.columnIndex))
                .setETag(cursor.getString(TaskTable.TaskColumn.E_TAG.columnIndex))
                .setUniqueId(cursor.getString(TaskTable.TaskColumn.UNIQUE_ID.columnIndex))
                .setTempFileName(cursor.getString(TaskTable.TaskColumn.TEMP_FILE_NAME.columnIndex))
                .setDetectResult(ResumeState.fromOrdinal(cursor.getInt(TaskTable.TaskColumn.DETECT_RESULT.columnIndex)))
                .setRealPath(cursor.getString(TaskTable.TaskColumn.REAL_PATH.columnIndex))
                .setRunPath(cursor.getString(TaskTable.TaskColumn.RUN_PATH.columnIndex))
                .setStage(cursor.getInt(TaskTable.TaskColumn.STAGE.columnIndex))
                .setPost(cursor.getInt(TaskTable.TaskColumn.IS_POST.columnIndex) == 1)
                .setPostData(cursor.getString(TaskTable.TaskColumn.POST_DATA.columnIndex))
                .setSummary(cursor.getString(TaskTable.TaskColumn.SUMMARY.columnIndex))
                .setHost(cursor.getString(TaskTable.TaskColumn.HOST.columnIndex))
                .setExtMap(StringUtils.parseMap(cursor.getString(TaskTable.TaskColumn.EXT_MAP.columnIndex)));
        // Built tasks pass through the same interceptor as new ones, keyed by the stored type
        // column.
        return taskProcessor.intercept(type, builder.build());
    }

    /**
     * Always creates a new task and row; it does not look for an existing task with the same URL.
     * The task is returned even if the insert writes nothing.
     */
    @Override
    public DownloadTask getTask(DownloadRequest request) {
        initTaskIdCounter();
        // The counter must be loaded first. Otherwise incrementAndGet would start from the -1024
        // marker and hand out -1023.
        DownloadTask task = taskProcessor.intercept(request.priority, taskFactory.createTask(appContext, this, taskIdCounter.incrementAndGet(), request));
        // The row is built from the task after interception, so the stored values reflect what the
        // interceptor returned.
        ContentValues values = toValues(task);
        List<ContentValues> list = new ArrayList<>();
        list.add(values);
        insertAll(TaskTable.TASK_TABLE_NAME, list);
        return task;
    }

    /**
     * Maps every task column for a full insert. The task's priority, network policy, type, state,
     * pause reason and detect result must be non-null, because each of them is dereferenced.
     */
    public ContentValues toValues(DownloadTask task) {
        ContentValues values = new ContentValues();
        values.put(TaskTable.TaskColumn.TASK_ID.columnName, task.getTaskId());
        values.put(TaskTable.TaskColumn.URL.columnName, task.getUrl());
        // Nullable strings are stored through nullToEmpty, so a value read back may differ from the
        // null that was saved.
        values.put(TaskTable.TaskColumn.FILE_NAME.columnName, StringUtils.nullToEmpty(task.getFileName()));
        values.put(TaskTable.TaskColumn.FOLDER_PATH.columnName, StringUtils.nullToEmpty(task.getSaveDir()));
        values.put(TaskTable.TaskColumn.COOKIE.columnName, StringUtils.nullToEmpty(task.getCookie()));
        values.put(TaskTable.TaskColumn.REFERER.columnName, StringUtils.nullToEmpty(task.getReferer()));
        values.put(TaskTable.TaskColumn.PKG_NAME.columnName, StringUtils.nullToEmpty(task.getPkgName()));
        values.put(TaskTable.TaskColumn.BUSINESS_ID.columnName, StringUtils.nullToEmpty(task.getBusinessId()));
        // TaskPriority is stored by its own value while the other enums are stored by ordinal;
        // reordering those enums changes the meaning of existing rows.
        values.put(TaskTable.TaskColumn.DOWNLOAD_PRIORITY.columnName, task.getTaskPriority().getValue());
        values.put(TaskTable.TaskColumn.FILE_MD5.columnName, StringUtils.nullToEmpty(task.getFileMd5()));
        values.put(TaskTable.TaskColumn.NETWORK_POLICY.columnName, task.getNetworkPolicy().ordinal());
        values.put(TaskTable.TaskColumn.EXTRA.columnName, StringUtils.nullToEmpty(task.getExtra()));
        values.put(TaskTable.TaskColumn.FILE_SIZE.columnName, task.getSize());
        values.put(TaskTable.TaskColumn.RETRY_URL.columnName, StringUtils.nullToEmpty(task.getRetryUrl()));

        // Written by ordinal and read back with DownloadPriority.fromOrdinal, which is also the
        // key readTask passes to intercept.
        values.put(TaskTable.TaskColumn.TYPE.columnName, task.getType().ordinal());
        values.put(TaskTable.TaskColumn.STATUS.columnName, task.getState().ordinal());
        values.put(TaskTable.TaskColumn.DOWNLOAD_SIZE.columnName, task.getDownloadSize());
        values.put(TaskTable.TaskColumn.PROGRESS.columnName, task.getProgress());
        values.put(TaskTable.TaskColumn.PAUSE_REASON.columnName, task.getPauseReason().ordinal());

        // A missing error is written as code 0 with an empty message, which readTask reads back as
        // "no error".
        DownloadError error = task.getError();
        if (error != null) {
            values.put(TaskTable.TaskColumn.ERROR_CODE.columnName, error.code);
            values.put(TaskTable.TaskColumn.ERROR_MSG.columnName, StringUtils.nullToEmpty(error.message));
        } else {
            values.put(TaskTable.TaskColumn.ERROR_CODE.columnName, 0);
            values.put(TaskTable.TaskColumn.ERROR_MSG.columnName, "");
        }

        values.put(TaskTable.TaskColumn.CREATE_TIME.columnName, task.getCreateTime());
        values.put(TaskTable.TaskColumn.DONE_TIME.columnName, task.getDoneTime());
        values.put(TaskTable.TaskColumn.REMOTE_FILE_SIZE.columnName, task.getRemoteFileSize());
        values.put(TaskTable.TaskColumn.REMOTE_MD5.columnName, StringUtils.nullToEmpty(task.getRemoteMd5()));
        values.put(TaskTable.TaskColumn.E_TAG.columnName, StringUtils.nullToEmpty(task.getETag()));
        values.put(TaskTable.TaskColumn.UNIQUE_ID.columnName, StringUtils.nullToEmpty(task.getUniqueId()));

        values.put(TaskTable.TaskColumn.TEMP_FILE_NAME.columnName, StringUtils.nullToEmpty(task.getTempFileName()));
        values.put(TaskTable.TaskColumn.DETECT_RESULT.columnName, task.getDetectResult().ordinal());
        values.put(TaskTable.TaskColumn.REAL_PATH.columnName, StringUtils.nullToEmpty(task.getRealPath()));
        values.put(TaskTable.TaskColumn.RUN_PATH.columnName, StringUtils.nullToEmpty(task.getRunPath()));

        values.put(TaskTable.TaskColumn.STAGE.columnName, task.getStage());
        // Stored as 1 or 0, since readTask restores true only for exactly 1.
        values.put(TaskTable.TaskColumn.IS_POST.columnName, task.isPost() ? 1 : 0);
        values.put(TaskTable.TaskColumn.POST_DATA.columnName, StringUtils.nullToEmpty(task.getPostData()));
        values.put(TaskTable.TaskColumn.SUMMARY.columnName, StringUtils.nullToEmpty(task.getSummary()));
        values.put(TaskTable.TaskColumn.HOST.columnName, StringUtils.nullToEmpty(task.getHost()));
        // Serialized with formatMap so readTask can rebuild the map with parseMap.
        values.put(TaskTable.TaskColumn.EXT_MAP.columnName, StringUtils.formatMap(task.getExtMap()));

        return values;
    }

    /**
     * The id is an int written straight into the where clause, which is why updateValues needs no
     * bound arguments.
     */
    public void updateTask(int taskId, ContentValues values) {
        String selection = TaskTable.TaskColumn.TASK_ID.columnName + "=" + taskId;
        updateValues(TaskTable.TASK_TABLE_NAME, values, selection);
    }

    @Override
    public void onColumnChanged(final int taskId, final ValueType type, final String columnName, final Object columnValue, boolean async) {
        if (async) {
            dbThread.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        updateTask(taskId, buildValues(type, columnName, columnValue));
                    } catch (Throwable e) {
                        KlevinManager.reportException(e);
                    }

                }
            });
        } else {
            updateTask(taskId, buildValues(type, columnName, columnValue));
        }
    }

    @Override
    public void saveSlices(int taskId, List<Range> list) {
        String selection = SliceTable.SliceColumn.TASK_ID.columnName + "=" + taskId;
        deleteWhere(SliceTable.SLICE_TABLE_NAME, selection);

        List<ContentValues> cvList = new ArrayList<>();
        for (Range range : list) {
            ContentValues values = new ContentValues();
            values.put(SliceTable.SliceColumn.TASK_ID.columnName, taskId);
            values.put(SliceTable.SliceColumn.SLICE_INDEX.columnName, range.getIndex());
            values.put(SliceTable.SliceColumn.RANGE_LEFT.columnName, range.getStart());
            values.put(SliceTable.SliceColumn.RANGE_RIGHT.columnName, range.getEnd());
            cvList.add(values);
        }
        insertAll(SliceTable.SLICE_TABLE_NAME, cvList);
    }

    @Override
    public void saveSlice(int taskId, Range range) {
        String whereClause = SliceTable.SliceColumn.TASK_ID.columnName + "=" + taskId + " AND " +
                SliceTable.SliceColumn.SLICE_INDEX.columnName + "=" + range.getIndex();
        ContentValues values = new ContentValues();
        values.put(SliceTable.SliceColumn.RANGE_LEFT.columnName, range.getStart());
        values.put(SliceTable.SliceColumn.RANGE_RIGHT.columnName, range.getEnd());
        updateValues(SliceTable.SLICE_TABLE_NAME, values, whereClause);
    }

    @Override
    public void removeSlices(int taskId) {
        String whereClause = SliceTable.SliceColumn.TASK_ID.columnName + "=" + taskId;
        deleteWhere(SliceTable.SLICE_TABLE_NAME, whereClause);
    }

    @Override
    public List<DownloadTask> getUnfinishedTasks() {
        String selection = TaskTable.TaskColumn.STATUS.columnName + "!=" + DownloadStatus.COMPLETE.ordinal()
                + " AND " + TaskTable.TaskColumn.STATUS.columnName + "!=" + DownloadStatus.FAILED.ordinal();
        final String orderBy = TaskTable.TaskColumn.CREATE_TIME.columnName + " ASC";
        return queryList(new TaskQuery(selection){
            @Override
            public String getOrderBy() {
                return orderBy;
            }
        });
    }

    @Override
    public List<Range> getAllSlices(int taskId) {
        String selection = SliceTable.SliceColumn.TASK_ID.columnName + "=" + taskId;
        return queryList(new SliceQuery(selection));
    }

    @Override
    public DownloadTask getTaskByUrl(String url) {
        String selection = TaskTable.TaskColumn.URL.columnName + "=?";
        String[] selectionArgs = {url};
        return queryTask(selection, selectionArgs);
    }

    @Override
    public DownloadTask getTaskByPath(String path) {
        String selection = TaskTable.TaskColumn.UNIQUE_ID.columnName + "=?";
        String[] selectionArgs = {path};
        return queryTask(selection, selectionArgs);
    }

    @Override
    public List<DownloadTask> getAllTasks() {
        String selection = TaskTable.TaskColumn.STATUS.columnName + "!=" + DownloadStatus.DELETE.ordinal();
        return queryTasksWhere(selection);
    }

    @Override
    public void removeTask(int taskId) {
        String whereClause = TaskTable.TaskColumn.TASK_ID.columnName + "=" + taskId;
        deleteWhere(TaskTable.TASK_TABLE_NAME, whereClause);
    }

    @Override
    public List<Range> getSlices(int taskId, long offset, long size) {
        return RangeSplitter.split(taskId, offset, size);
    }

    /**
     * Supplies the defaults shared by both queries: every row is valid, all columns are read, and
     * there is no ordering. Subclasses add the selection arguments and the row mapping.
     */
    private abstract static class QueryBase<R> implements RowMapper<R> {
        private String selection;
        private String table;

        QueryBase(String selection, String table) {
            this.selection = selection;
            this.table = table;
        }

        @Override
        public boolean isValid(Cursor cursor) {
            return true;
        }

        @Override
        public String getTableName() {
            return table;
        }

        /**
         * Null selects all columns in table order, which the fixed columnIndex reads in readTask
         * and readSlice rely on.
         */
        @Override
        public String[] getColumns() {
            return null;
        }

        @Override
        public String getSelection() {
            return selection;
        }

        @Override
        public String getOrderBy() {
            return null;
        }

    }

    /**
     * Non-static, so mapRow can call the outer helper's readTask, which needs taskFactory and
     * taskProcessor.
     */
    private class TaskQuery extends QueryBase<DownloadTask> {
        String[] selectionArgs;

        TaskQuery(String selection) {
            this(selection, null);
        }

        TaskQuery(String selection, String[] selectionArgs) {
            super(selection, TaskTable.TASK_TABLE_NAME);
            this.selectionArgs = selectionArgs;
        }

        @Override
        public DownloadTask mapRow(Cursor cursor) {
            return readTask(cursor);
        }

        @Override
        public String[] getSelectionArgs() {
            return selectionArgs;
        }

        /**
         * Newest first, which is why queryTask returns the most recently created match.
         */
        @Override
        public String getOrderBy() {
            return TaskTable.TaskColumn.CREATE_TIME.columnName + " DESC";
        }
    }

    /**
     * Binds no arguments, so its selection must embed the task id directly.
     */
    private class SliceQuery extends QueryBase<Range> {

        SliceQuery(String selection) {
            super(selection, SliceTable.SLICE_TABLE_NAME);
        }

        @Override
        public Range mapRow(Cursor cursor) {
            return readSlice(cursor);
        }

        @Override
        public String[] getSelectionArgs() {
            return null;
        }
    }

    // Background thread for asynchronous database updates
    private static class DbThread extends HandlerThread {
        /**
         * Bound to this thread's looper, so every posted Runnable runs on the "down_db" thread.
         */
        private Handler handler;

        DbThread() {
            super("down_db", Process.THREAD_PRIORITY_BACKGROUND);
            // Must come before getLooper, which waits for the started thread's looper and returns
            // null if the thread has not been started.
            start();
            handler = new Handler(getLooper());
        }

        /**
         * Only queues the Runnable; the caller does not wait for the database write.
         */
        private void post(Runnable runnable) {
            handler.post(runnable);
        }
    }
}
