/*
 * Callback receiving one changed column value, with its kind and key, for the record with the
 * given id.
 */
package com.tencent.klevin.download.database;

public interface RecordChangeListener {
    void onRecordChanged(int id, ColumnType type, String key, Object value, boolean runIfUIThread);
}
