/*
 * Holds pending full-link log records in a bounded in-memory FIFO queue, mirrored into a database
 * table, all through static state. Records enter with add or appendAll and leave in batches
 * through takeBatch or fillBatch, whose size can be tuned at runtime. saveBatch, deleteBatch and
 * markSaved write batches and single records to or remove them from the store, and restore pulls
 * stored rows back into the queue only on its first run. The store is opened lazily on first use.
 * Most public methods synchronize on the class, so handler-thread work and upload callbacks do not
 * interleave on the queue.
 */
package com.tencent.klevin.report.log;

import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.db.CacheDatabase;
import com.tencent.klevin.db.FullLinkDao;
import com.tencent.klevin.db.FullLinkRecord;
import com.tencent.klevin.protocol.logreport.nano.Logreport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class LogCache {

    /**
     * add's cap trimming calls remove(0), which goes through this override and also deletes the
     * evicted record's row by its nano time.
     */
    private static final LinkedList<FullLinkRecord> queue = new RemovalNotifyingList();
    /**
     * Maximum number of records per batch; the server can change it through setBatchSize.
     */
    private static int batchSize = 30;
    private static volatile FullLinkDao store;

    /**
     * Stays true until restore has merged the stored rows once; LogReporter's error path reads it
     * to decide whether to re-queue a failed batch.
     */
    private static volatile boolean needLoad = true;

    // Entries dropped from the in-memory queue are also removed from the database.
    private static class RemovalNotifyingList extends LinkedList<FullLinkRecord> {
        @Override
        public FullLinkRecord remove(int index) {
            FullLinkRecord removed = super.remove(index);
            LogCache.deleteFromStore(removed);
            return removed;
        }
    }

    public static synchronized int size() {
        return queue.size();
    }

    /**
     * Double-checked lazy initialization: store is volatile, so other threads see the assigned
     * reference, and the database is opened only on the first call.
     */
    private static FullLinkDao getStore() {
        if (store == null) {
            synchronized (LogCache.class) {
                if (store == null) {
                    CacheDatabase db = CacheDatabase.getInstance(SdkEnvironment.getInstance().getContext());
                    db.open();
                    store = db.fullLinkDao();
                }
            }
        }
        return store;
    }

    public static synchronized void add(FullLinkRecord record) {
        queue.add(record);
        // Caps the queue at 1500. Adding the 1501st record evicts the oldest one, and its row is
        // deleted as well.
        while (queue.size() > 1500) {
            queue.remove(0);
        }
    }

    public static synchronized void setBatchSize(int size) {
        // -1 means keep the current batch size.
        if (size == -1) {
            return;
        }
        batchSize = size;
    }

    public static synchronized boolean needsLoad() {
        return LogCache.needLoad;
    }

    public static synchronized void saveBatch(List<FullLinkRecord> entries) {
        getStore().insertRecords(entries);
    }

    public static synchronized void markSaved(FullLinkRecord entry) {
        // The reported flag makes this a one-time insert per record; later calls return without
        // touching the store.
        if (entry.isReported()) return;
        entry.setReported(true);
        getStore().insert(entry);
    }

    /**
     * Puts returned records at the tail, behind anything added in the meantime; null or empty
     * input is ignored.
     */
    public static synchronized void appendAll(List<FullLinkRecord> records) {
        if (records == null || records.isEmpty()) return;
        for (FullLinkRecord record : records) {
            queue.addLast(record);
        }
    }

    public static synchronized List<FullLinkRecord> takeBatch() {
        return fillBatch(new ArrayList<FullLinkRecord>());
    }

    public static synchronized void deleteBatch(List<FullLinkRecord> entries) {
        getStore().deleteByNanoTimes(entries);
    }

    // Loads the persisted entries into the queue once.
    public static synchronized void restore() {
        if (!LogCache.needLoad) {
            return;
        }
        List<FullLinkRecord> all = getStore().queryAll();
        // Stored rows are appended after entries already in the queue.
        queue.addAll(all);
        LogCache.needLoad = false;
    }

    private static void deleteFromStore(FullLinkRecord record) {
        if (record == null) {
            return;
        }
        getStore().deleteByNanoTime(record.getNanoTime());
    }

    /**
     * Not synchronized, because it reads only the caller's list. It skips null records and records
     * without an item, and it never returns null.
     */
    public static List<Logreport.MsgItem> toMsgItems(List<FullLinkRecord> records) {
        if (records == null || records.isEmpty()) {
            return Collections.emptyList();
        }
        List<Logreport.MsgItem> items = new ArrayList<>();
        for (FullLinkRecord r : records) {
            if (r != null && r.getMsgItem() != null) {
                items.add(r.getMsgItem());
            }
        }
        return items;
    }

    /**
     * Tops up the given batch from the head of the queue until it reaches batchSize, replacing a
     * null batch with a new list. Example: batchSize 30, a batch holding 1 record and 50 queued
     * gives take = min(50, 29) = 29, so the batch ends at 30. A batch already at or above
     * batchSize is returned untouched.
     */
    public static synchronized List<FullLinkRecord> fillBatch(List<FullLinkRecord> batch) {
        if (batch == null) {
            batch = new ArrayList<>();
        }
        if (batch.size() >= batchSize) {
            return batch;
        }
        int take = Math.min(queue.size(), batchSize - batch.size());
        for (int i = 0; i < take; i++) {
            batch.add(queue.pollFirst());
        }
        return batch;
    }

}
