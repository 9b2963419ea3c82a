package com.tencent.klevin.download.db;

public interface TaskChangeListener {
    /**
     * Reports one column of one task changing to a new value; valueType tells how to store it and
     * async selects whether the write is deferred to the database thread.
     */
    void onColumnChanged(int taskId, ValueType valueType, String name, Object value, boolean async);
}
