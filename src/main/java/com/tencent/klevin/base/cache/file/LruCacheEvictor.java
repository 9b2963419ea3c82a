/*
 * Keeps one cache directory's total size within a limit by deleting the oldest files. Ages come
 * from modification times, and every touch refreshes the touched file's time. The method is
 * synchronized, so two touches never scan and delete at the same time.
 */
package com.tencent.klevin.base.cache.file;

import com.tencent.klevin.base.log.ARMLog;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Bounds the total size of the files in the touched file's directory: the touched file becomes the
 * most recently used, then the least recently used other files are deleted until the total is
 * within maxBytes.
 */
public class LruCacheEvictor implements CacheEvictor {

    private static final String TAG = "KLEVIN_VideoCacheEvictor";

    private final long maxBytes;

    public LruCacheEvictor(long maxBytes) {
        this.maxBytes = maxBytes;
    }

    @Override
    public synchronized void touch(File file) {
        // Setting the time now sorts the touched file last, and the loop below also skips it by
        // identity.
        file.setLastModified(System.currentTimeMillis());
        File dir = file.getParentFile();
        File[] files = dir != null ? dir.listFiles() : null;
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            // Subdirectories count as zero bytes and are never deleted.
            total += f.isFile() ? f.length() : 0;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // Files are visited oldest first. For example, with a 100-byte limit and files of 60
        // (oldest), 50 and 30 (touched), the total of 140 drops to 80 once the 60-byte file is
        // deleted.
        for (File f : files) {
            if (total <= maxBytes) {
                break;
            }
            if (!f.isFile() || f.equals(file)) {
                continue;
            }
            long length = f.length();
            // The total is lowered only when the delete succeeds, so an undeletable file leaves
            // the total higher and the scan moves on to newer files.
            if (f.delete()) {
                total -= length;
                ARMLog.d(TAG, "evicted " + f.getName() + ", cache size now " + total);
            }
        }
    }
}
