/*
 * Caps the disk space the downloaded-APK directory may use and frees room before downloads by
 * deleting files oldest first. On construction it works out a byte quota from the volume size,
 * registers one cache for that directory, lists its files sorted by modification time, and trims
 * the directory on a background thread. As a DownloadHook it moves each updated file to the newest
 * end of the list and trims again, and answers space checks by deleting old files until enough
 * space is free. Updates, space checks and the background trim all lock on the CacheManager
 * instance.
 */
package com.tencent.klevin.download.apkdownloader;

import android.os.Build;
import android.os.StatFs;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.download.core.store.DownloadHook;
import com.tencent.klevin.utils.FileUtils;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CacheManager implements DownloadHook {

    private static final String cacheDir = SdkEnvironment.getInstance().getApkDir().getAbsolutePath();

    /**
     * Keyed by directory path, which onFileUpdated and isSpaceAvailable must match exactly; only
     * the APK directory is registered.
     */
    private final HashMap<String, FileCache> caches = new HashMap<>(2);

    /**
     * A single thread, so trims queued by scan run one at a time and off the caller's thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * files is ordered oldest first: scan sorts it by modification time and touch appends to the
     * tail, so trimToFit deletes from the head.
     */
    private abstract class FileCache {
        protected LinkedList<String> files = new LinkedList<>();
        protected long maxBytes;
        protected String dir;

        public FileCache(String dir, long capacity) {
            this.maxBytes = capacity;
            this.dir = dir;
        }

        /**
         * Lists the directory into files, sorts them by lastModified in ascending order, and then
         * hands the first trim to the executor so construction does not wait on deletions.
         */
        public void scan() {
            try {
                File dirCache = new File(dir);
                File[] filesArray = dirCache.listFiles();
                for (File file : filesArray) {
                    files.add(file.getAbsolutePath());
                }
                // 根据文件修改时间排序
                Collections.sort(files, new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        File f1 = new File(o1);
                        File f2 = new File(o2);
                        return f1.lastModified() < f2.lastModified() ? -1 : (f1.lastModified() > f2.lastModified() ? 1 : 0);
                    }
                });

                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // 清理目录
                            synchronized (CacheManager.this) {
                                trimToFit(dir);
                            }
                        }catch (Throwable e) {
                            KlevinManager.reportException(e);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Missing files are ignored. An existing name is moved to the tail so it is deleted last,
         * and then the directory holding it is trimmed, taking the directory as the text before
         * the last "/". For example, "/apk/a.apk" gives "/apk".
         */
        public void touch(String fileName) {
            if (!new File(fileName).exists()) {
                return;
            }
            // touch操作，更新download file的时间
            if (files.contains(fileName)) {
                files.remove(fileName);
            }
            files.add(fileName);
            String dir = fileName.substring(0, fileName.lastIndexOf("/"));
            trimToFit(dir);
        }

        public void trimToFit(String dir) {
            LinkedList<String> fileList = files;
            File dirFile = new File(dir);
            try {
                // 直到缓存空间小于限额为止
                while (FileUtils.getFileSize(dirFile) > getMaxSize()) {
                    // 至少保留一份，避免全部删除
                    if (FileUtils.getFileCount(dirFile) <= getReservedSpace()) {
                        break;
                    }
                    // Removes the oldest tracked name. If the list is empty, removeFirst throws,
                    // and the catch below ends the trim.
                    String fName = fileList.removeFirst();
                    if (fName == null) {
                        break;
                    }
                    FileUtils.deleteFile(new File(fName));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        abstract boolean hasEnoughSpace(long size);
        abstract long getMaxSize();
        abstract long getReservedSpace();
    }

    private class FreeSpaceCache extends FileCache {

        public FreeSpaceCache(String dir, long capacity) {
            super(dir, capacity);
        }

        /**
         * With no tracked files it only compares free space with size. Otherwise it walks the list
         * oldest first, deleting a file each time free space is not yet above size, and returns
         * true as soon as it is. It returns false once the list runs out.
         */
        @Override
        public boolean hasEnoughSpace(long size) {
            synchronized (CacheManager.this) {
                if (files.size() == 0) {
                    return FileUtils.getAvailableDataSpace() > size;
                }
                for(String fName : files) {
                    if (FileUtils.getAvailableDataSpace() > size) {
                        return true;
                    } else {
                        FileUtils.deleteFile(new File(fName));
                    }
                }
                return false;
            }
        }

        @Override
        public long getMaxSize() {
            // The cap is the smaller of the quota and the current free space on the data volume,
            // so it shrinks as the device fills up.
            return Math.min(maxBytes, FileUtils.getAvailableDataSpace());
        }

        @Override
        public long getReservedSpace() {
            return 2;
        }
    }

    public CacheManager () {
        initCaches();
    }

    private void initCaches() {
        String cacheDir = CacheManager.cacheDir;
        // The quota is one fiftieth of the APK directory's volume, clamped to between 3 GiB and 5
        // GiB.
        long quota = computeQuota(SdkEnvironment.getInstance().getApkDir(), 5L * 1024 * 1024 * 1024, 3L * 1024 * 1024 * 1024, 50);
        FileCache freeSpaceCache = new FreeSpaceCache(cacheDir, quota);
        caches.put(cacheDir, freeSpaceCache);
        for (Map.Entry<String, FileCache> cache: caches.entrySet()) {
            cache.getValue().scan();
        }
    }

    /**
     * 根据存储空间的最大容量、最小容量、存储空间占比数计算出实际应分配的存储空间
     *
     * @param file     存储空间目录
     * @param max      最大容量
     * @param min      最小容量
     * @param maxRatio 存储空间分配比
     * @return 实际应分配的存储空间
     */
    private long computeQuota(File file, long max, long min, int maxRatio) {
        long quota;
        try {
            StatFs statFs = new StatFs(file.getAbsolutePath());
            long total = 0;
            // API levels below JELLY_BEAN_MR2 offer only the int-returning getters, so the long
            // forms are used from that level on.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                total = statFs.getBlockCount();
            } else {
                total = statFs.getBlockCountLong();
            }
            long blockSize = 0;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = statFs.getBlockSize();
            } else {
                blockSize = statFs.getBlockSizeLong();
            }
            // Example: a 64 GiB volume gives about 1.3 GiB, which is raised to the 3 GiB minimum;
            // a 200 GiB volume gives 4 GiB, kept as is; a 512 GiB volume gives about 10 GiB, which
            // is cut to 5 GiB.
            quota = (total * blockSize) / maxRatio;
        } catch (IllegalArgumentException e) {
            // statFs-getBlockSize引发
            quota = min;
        }
        // 防止超过最大值和最小值
        return Math.max(Math.min(quota, max), min);
    }

    @Override
    public synchronized void onFileUpdated(String fileName) {

        // The key is the file's parent path, so files outside a registered directory are ignored.
        FileCache cache = caches.get(fileName.substring(0, fileName.lastIndexOf("/")));
        if (cache != null) {
            cache.touch(fileName);
        }

    }

    @Override
    public boolean isSpaceAvailable(String path, long size) {
        FileCache cache = caches.get(path);
        if (cache != null) {
            return cache.hasEnoughSpace(size);
        }
        return true;
    }
}
