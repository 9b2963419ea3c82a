/*
 * In-memory map from a download key to its list of thread ranges; nothing is persisted, so ranges
 * last only as long as this object.
 */
package com.tencent.klevin.core.download.cache;

import com.tencent.klevin.core.download.ThreadInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the thread ranges of downloads by key, with their progress, so that building the tasks of
 * a download again goes on from there.
 */
public class ThreadInfoCache {
    private final Map<String, List<ThreadInfo>> infos = new HashMap<>();

    /**
     * The list kept for the key (empty at first); what is added to it is kept.
     */
    public synchronized List<ThreadInfo> getThreadInfos(String key) {
        List<ThreadInfo> list = infos.get(key);
        if (list == null) {
            // The list is synchronized so tasks on several threads can add and read ranges;
            // iterating it still needs the list's own lock.
            list = Collections.synchronizedList(new ArrayList<ThreadInfo>());
            infos.put(key, list);
        }
        return list;
    }
}
