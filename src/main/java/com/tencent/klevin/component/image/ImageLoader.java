/*
 * The single instance owns the memory cache, the table of each view's latest request, and the disk
 * directory; ImageRequest reads and writes all three. Disk files are trimmed only after a
 * download, oldest last use first, and download refreshes that time on every hit.
 */
package com.tencent.klevin.component.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.tencent.klevin.SdkEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The SDK's image loader. The SDK init starts it with the application context it loads with.
 * Images load off the main thread (URLs through the SDK's HTTP client into a disk cache under the
 * SDK's cache dir, files straight from disk), are decoded as each {@link ImageRequest} asks, kept
 * in a memory LRU cache unless the request's {@link CachePolicy} says otherwise, and delivered on
 * the main thread.
 */
public final class ImageLoader {
    /**
     * 50 MiB for all files in the image directory together.
     */
    private static final long DISK_QUOTA = 50L * 1024 * 1024;
    private static volatile Context appContext;
    private static volatile ImageLoader instance;

    /**
     * Sized in bytes, as sizeOf counts each bitmap's byte count: a memory class of 256 gives
     * 33554432 bytes, i.e. 32 MiB.
     */
    final LruCache<String, Bitmap> memoryCache;
    // The latest request of each view, touched on the main thread only: an older one still
    // running when a view is loaded again does not overwrite it.
    final Map<ImageView, ImageRequest> targets = new WeakHashMap<>();
    private File diskDir;

    private ImageLoader(Context context) {
        // An eighth of the app's heap class, as bytes.
        int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        memoryCache = new LruCache<String, Bitmap>(memoryClass * 1024 * 1024 / 8) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public static void init(Context context) {
        // Stored as the application context, so the static field holds no activity.
        appContext = context.getApplicationContext();
    }

    /**
     * Before init, the loader runs on the context the SDK environment finds.
     */
    public static ImageLoader get() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                // Checked again under the lock, so two first callers build only one instance.
                if (instance == null) {
                    instance = new ImageLoader(appContext != null ? appContext : SdkEnvironment.getInstance().getContext());
                }
            }
        }
        return instance;
    }

    /**
     * An http(s) URL, or else a local file path.
     */
    public ImageRequest load(String urlOrPath) {
        return new ImageRequest(this, urlOrPath);
    }

    public ImageRequest load(File file) {
        return new ImageRequest(this, file.getAbsolutePath());
    }

    synchronized File diskDir() {
        // A directory deleted since the last call is made again.
        if (diskDir == null || !diskDir.exists()) {
            diskDir = new File(SdkEnvironment.getInstance().getCacheRootDir(), "image");
            diskDir.mkdirs();
        }
        return diskDir;
    }

    /**
     * Deletes the least recently used files until the disk cache fits its quota.
     */
    synchronized void trimDisk(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        // Times are read once into an array, so the sort compares fixed values even if files are
        // touched meanwhile.
        final long[] used = new long[files.length];
        Integer[] order = new Integer[files.length];
        for (int i = 0; i < files.length; i++) {
            total += files[i].length();
            used[i] = files[i].lastModified();
            order[i] = i;
        }
        // Sorts indices rather than files, oldest use first, so used and files stay aligned.
        Arrays.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return Long.compare(used[a], used[b]);
            }
        });
        // Example: 60 MiB in total, with the two oldest files at 6 and 5 MiB, deletes both and
        // stops at 49 MiB.
        for (int i = 0; i < order.length && total > DISK_QUOTA; i++) {
            total -= files[order[i]].length();
            files[order[i]].delete();
        }
    }
}
