package com.tencent.klevin.download.db;

import com.tencent.klevin.download.db.DownloadTable.TaskColumn;

public interface TaskChangeListener {
    /**
     * Reports one column of one task changing to a new value; sync selects whether the write is
     * synchronous.
     */
    void onColumnChanged(int taskId, TaskColumn taskColumn, String name, Object value, boolean sync);
}
