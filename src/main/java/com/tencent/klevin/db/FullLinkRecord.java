/*
 * Holds one log message item with its row id and the nanoTime string that FullLinkDao uses as a
 * unique delete key; the reported flag makes insertRecords skip it.
 */
package com.tencent.klevin.db;

import com.tencent.klevin.core.db.DbEntity;
import com.tencent.klevin.protocol.logreport.nano.Logreport;

public class FullLinkRecord implements DbEntity {
    private int id;
    private Logreport.MsgItem msgItem;
    /**
     * Stored in the unique, non-null nanoTime column and matched by string value when deleting.
     */
    private String nanoTime;
    private boolean reported = false; // 已存入数据库的记录不再重复插入

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    public Logreport.MsgItem getMsgItem() {
        return msgItem;
    }

    public void setMsgItem(Logreport.MsgItem msgItem) {
        this.msgItem = msgItem;
    }

    public String getNanoTime() {
        return nanoTime;
    }

    public void setNanoTime(String nanoTime) {
        this.nanoTime = nanoTime;
    }

    public boolean isReported() {
        return reported;
    }

    public void setReported(boolean reported) {
        this.reported = reported;
    }
}
