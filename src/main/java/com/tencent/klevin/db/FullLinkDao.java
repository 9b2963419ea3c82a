/*
 * Persists log-report message items, each a Logreport.MsgItem with an ad position, in the
 * fullLink_template table, using a unique nanoTime string to find rows for deletion. insertRecords
 * writes a batch in one transaction with a single compiled statement and marks each record
 * reported, so passing it again skips it. queryAll reads every row back through fromCursor, which
 * also marks them reported, and deleteByNanoTime or deleteByNanoTimes removes rows afterwards. The
 * column order in getColumns drives the insert SQL, the statement bind indexes and the cursor
 * positions.
 */
package com.tencent.klevin.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.klevin.core.db.BaseDao;
import com.tencent.klevin.protocol.logreport.nano.Logreport;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;

import java.util.Arrays;
import java.util.List;

public class FullLinkDao extends BaseDao<FullLinkRecord> {
    @Override
    protected String getTableName() {
        return FullLinkTable.tableName;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        FullLinkTable.createTable(db);
    }

    @Override
    public void dropTable(SQLiteDatabase db) {
        FullLinkTable.dropTable(db);
    }

    @Override
    protected String getPrimaryKey() {
        return "id";
    }

    @Override
    protected FullLinkRecord fromCursor(Cursor cursor) {
        FullLinkRecord record = new FullLinkRecord();

        int index = 0;
        record.setId(cursor.getInt(index++));
        Logreport.MsgItem msgItem = new Logreport.MsgItem();
        msgItem.msgTimestamp = cursor.getLong(index++);
        msgItem.module = cursor.getString(index++);
        msgItem.requestId = cursor.getString(index++);
        msgItem.cmd = cursor.getString(index++);
        msgItem.resultCode = cursor.getString(index++);
        msgItem.errMsg = cursor.getString(index++);
        msgItem.param = cursor.getString(index++);
        msgItem.logLevel = cursor.getInt(index++);
        msgItem.message = cursor.getString(index++);
        msgItem.reportState = cursor.getString(index++);
        // parsePosition reads the fixed indexes 12 to 14 and does not advance index, which is
        // still 11 here, so costTime is read from column 11.
        msgItem.positions = parsePosition(cursor);
        msgItem.costTime = cursor.getInt(index);
        record.setMsgItem(msgItem);
        // nanoTime is last in getColumns, at fixed index 15.
        record.setNanoTime(cursor.getString(15));
        // Rows that come from the database count as stored, so insertRecords will not insert them
        // again.
        record.setReported(true);
        return record;
    }

    private Sspservice.Position parsePosition(Cursor cursor) {
        Sspservice.Position position = new Sspservice.Position();
        // Indexes 12, 13 and 14 are posId, adCount and adRewardTrigger in getColumns.
        int index = 12;
        position.posId = cursor.getLong(index++);
        position.adCount = cursor.getInt(index++);
        position.adRewardTrigger = cursor.getInt(index);
        return position;
    }

    @Override
    protected ContentValues toContentValues(FullLinkRecord source) {
        ContentValues values = new ContentValues();
        if (source.getMsgItem() != null) {
            Logreport.MsgItem msgItem = source.getMsgItem();
            values.put("msgtimestamp", msgItem.msgTimestamp);
            values.put("module", msgItem.module);
            values.put("requestId", msgItem.requestId);
            values.put("cmd", msgItem.cmd);
            values.put("resultCode", msgItem.resultCode);
            values.put("errMsg", msgItem.errMsg);
            values.put("param", msgItem.param);
            values.put("logLevel", msgItem.logLevel);
            values.put("message", msgItem.message);
            values.put("reportState", msgItem.reportState);
            putPosition(msgItem.positions, values);
            values.put("costTime", msgItem.costTime);
        }
        values.put("nanoTime", source.getNanoTime());
        return values;
    }

    private void putPosition(Sspservice.Position positions, ContentValues values) {
        // With no position, the three position columns are left out of the values.
        if (positions == null) {
            return;
        }

        values.put("posId", positions.posId);
        values.put("adCount", positions.adCount);
        values.put("adRewardTrigger", positions.adRewardTrigger);
    }

    public List<FullLinkRecord> queryAll() {
        // A null selection returns every row.
        return query(getColumns(), null, null, null);
    }

    public int deleteByNanoTime(String nanoTime) {
        // Null or empty input deletes nothing and does not touch the database.
        if (TextUtils.isEmpty(nanoTime)) {
            return 0;
        }
        String[] selectionArgs = new String[]{nanoTime};
        return delete("nanoTime" + "=?", selectionArgs);
    }

    public int deleteByNanoTimes(List<FullLinkRecord> recordList) {
        if (recordList == null || recordList.isEmpty()) {
            return 0;
        }

        // The values are escaped literals inside the clause, so no selection arguments are passed.
        String where = buildNanoTimeClause(recordList);
        return delete(where, null);
    }

    /**
     * For nanoTimes 123 and 456 this yields "nanoTime in ('123','456')". The trailing comma from
     * the loop is overwritten with ')', which relies on the caller's non-empty check.
     */
    private String buildNanoTimeClause(List<FullLinkRecord> recordList) {
        StringBuilder builder = new StringBuilder();
        builder.append("nanoTime").append(" in ").append('(');
        for (FullLinkRecord record : recordList) {
            // Wraps the value in single quotes and doubles any quote inside it. A null nanoTime
            // becomes the literal 'null'.
            DatabaseUtils.appendEscapedSQLString(builder, String.valueOf(record.getNanoTime()));
            builder.append(",");
        }
        builder.setCharAt(builder.length() - 1, ')');
        return builder.toString();
    }

    public int insertRecords(List<FullLinkRecord> recordList) {
        int count = 0;
        // Returns 0 when there is no helper or nothing to insert.
        if (dbHelper == null || recordList == null || recordList.size() <= 0) {
            return count;
        }
        String table = getTableName();
        String[] colums = getColumns();
        // The SQL has one placeholder for each of the 16 columns. Placeholder 1 (id) is never
        // bound, so it stays NULL and AUTOINCREMENT assigns the id; the others are bound by their
        // position in getColumns.
        String sql = buildInsertSql(table, colums);

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // Compiled once and reused for every record in the batch.
            SQLiteStatement stat = db.compileStatement(sql);
            db.beginTransaction();
            for (FullLinkRecord record : recordList) {
                // Skips null entries, records already stored and records with no message item.
                if (record == null || record.isReported() || record.getMsgItem() == null) {
                    continue;
                }
                // The flag is set before executeInsert, so a record whose insert throws still
                // stays marked and is skipped on later calls.
                record.setReported(true);
                // 语句被复用，先清掉上一条记录的绑定值
                stat.clearBindings();
                Logreport.MsgItem msgItem = record.getMsgItem();
                stat.bindLong(2, msgItem.msgTimestamp);
                // bindString throws on null, so any null string field ends the loop in the catch.
                // The transaction then ends without success and the whole batch is rolled back.
                stat.bindString(3, msgItem.module);
                stat.bindString(4, msgItem.requestId);
                stat.bindString(5, msgItem.cmd);
                stat.bindString(6, msgItem.resultCode);
                stat.bindString(7, msgItem.errMsg);
                stat.bindString(8, msgItem.param);
                stat.bindLong(9, msgItem.logLevel);
                stat.bindString(10, msgItem.message);
                stat.bindString(11, msgItem.reportState);
                stat.bindLong(12, msgItem.costTime);
                // With no positions, parameters 13 to 15 stay NULL after clearBindings.
                if (msgItem.positions != null) {
                    Sspservice.Position positions = msgItem.positions;
                    stat.bindLong(13, positions.posId);
                    stat.bindLong(14, positions.adCount);
                    stat.bindLong(15, positions.adRewardTrigger);
                }
                stat.bindString(16, record.getNanoTime());
                stat.executeInsert();
                count++;
            }

            // Reached only after every insert ran; endTransaction commits only when this was set,
            // and otherwise rolls back.
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            Log.e("FullLinkTableHelper", " insert to " + table + " failed", e);
        } finally {
            // Runs on success and on failure, so the transaction is always ended before the
            // database is released.
            endTransactionQuietly(db, table);
            dbHelper.close(db, null);
        }
        return count;
    }

    /**
     * db is null when getWritableDatabase threw. Errors from endTransaction, for example after
     * compileStatement failed before beginTransaction, are logged rather than thrown.
     */
    private void endTransactionQuietly(SQLiteDatabase db, String table) {
        if (db != null) {
            try {
                db.endTransaction();
            } catch (Exception e) {
                Log.e("FullLinkTableHelper", " endTransaction " + table + " failed", e);
            }
        }
    }

    private static String buildInsertSql(String table, String[] colums) {
        // Arrays.toString gives "[id, msgtimestamp, ...]", and the substring below drops the
        // brackets. For columns {a, b} the result is "INSERT INTO t(a, b)values(?,?)".
        StringBuilder builder = new StringBuilder(Arrays.toString(colums));
        StringBuilder stringBuilder = new StringBuilder("INSERT INTO ");
        stringBuilder.append(table)
                .append('(')
                .append(builder.substring(1, builder.length() - 1))
                .append(")")
                .append("values(");

        for (int i = 0; i < colums.length; i++) {
            stringBuilder.append("?,");
        }
        stringBuilder.setCharAt(stringBuilder.length() - 1, ')');
        return stringBuilder.toString();
    }

    private String[] getColumns() {
        // This order sets the cursor indexes in fromCursor and parsePosition, the bind indexes in
        // insertRecords and the insert column list. Moving a column means updating all of them.
        return new String[]{"id", "msgtimestamp", "module", "requestId",
                "cmd", "resultCode", "errMsg", "param",
                "logLevel", "message", "reportState", "costTime", "posId",
                "adCount", "adRewardTrigger", "nanoTime"};
    }
}
