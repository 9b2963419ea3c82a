/*
 * The builder methods only set fields. start then runs on the main thread: it records the request
 * as its view's latest and answers from the memory cache when it may. Otherwise it decodes on a
 * pool thread and posts the result back to the main thread. decode turns a URL into a file through
 * the disk cache, then samples and scales it. deliver passes the result to the view and callback
 * only if no newer request has taken the view.
 */
package com.tencent.klevin.component.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.Gravity;
import android.widget.ImageView;

import com.tencent.klevin.http.HttpClient;
import com.tencent.klevin.util.ThreadPoolUtil;
import com.tencent.klevin.utils.FileUtils;
import com.tencent.klevin.utils.MainThreadHandler;
import com.tencent.klevin.utils.Md5Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * One image to load, built from {@link ImageLoader#load}: how to decode it, then where to deliver
 * it ({@link #into} a view, or {@link #fetch} only into the caches).
 */
public class ImageRequest {
    private final ImageLoader loader;
    private final String source;
    /**
     * Both flags only ever turn on; a policy given twice changes nothing.
     */
    private boolean noCache;
    private boolean noStore;
    private Bitmap.Config config;
    private int targetWidth;
    private int targetHeight;
    /**
     * NO_GRAVITY makes resize stretch rather than crop.
     */
    private int gravity = Gravity.NO_GRAVITY;

    ImageRequest(ImageLoader loader, String source) {
        this.loader = loader;
        this.source = source;
    }

    /**
     * How this load uses the memory cache; the disk cache of URLs is always used.
     */
    public ImageRequest memoryPolicy(CachePolicy policy, CachePolicy... more) {
        apply(policy);
        for (CachePolicy p : more) {
            apply(p);
        }
        return this;
    }

    private void apply(CachePolicy policy) {
        noCache |= policy == CachePolicy.NO_CACHE;
        noStore |= policy == CachePolicy.NO_STORE;
    }

    public ImageRequest config(Bitmap.Config config) {
        this.config = config;
        return this;
    }

    /**
     * Scales to exactly width x height pixels, stretching unless a gravity crops it.
     */
    public ImageRequest resize(int width, int height) {
        targetWidth = width;
        targetHeight = height;
        return this;
    }

    /**
     * With resize: scales to fill the size and cuts the overflow away from this side (Gravity
     * constants), or from both sides where it names none on that axis.
     */
    public ImageRequest gravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public void into(ImageView view) {
        into(view, null);
    }

    public void into(ImageView view, ImageLoadCallback callback) {
        start(view, callback);
    }

    /**
     * Loads into the caches only, e.g. to warm them ahead of showing.
     */
    public void fetch(ImageLoadCallback callback) {
        start(null, callback);
    }

    private void start(final ImageView view, final ImageLoadCallback callback) {
        MainThreadHandler.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Every option that changes the decoded pixels is in the key, so the same source
                // loaded at two sizes is cached twice rather than sharing one bitmap.
                final String key = source + "|" + config + "|" + targetWidth + "x" + targetHeight + "|" + gravity;
                if (view != null) {
                    // Replaces any earlier request of the view, which deliver then drops.
                    loader.targets.put(view, ImageRequest.this);
                }
                // NO_CACHE skips the lookup but not the store, unless NO_STORE is also given.
                Bitmap cached = noCache ? null : loader.memoryCache.get(key);
                if (cached != null) {
                    // A hit is delivered right away on the main thread, without touching the pool.
                    deliver(view, cached, null, callback);
                    return;
                }
                ThreadPoolUtil.getInstance().executeRunnable(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = null;
                        Exception error = null;
                        try {
                            bitmap = decode();
                            if (!noStore) {
                                // Reached only when decode returned, so a failure stores nothing.
                                loader.memoryCache.put(key, bitmap);
                            }
                        } catch (Exception e) {
                            error = e;
                        }
                        final Bitmap result = bitmap;
                        final Exception cause = error;
                        // Views and the targets map are touched only on the main thread.
                        MainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                deliver(view, result, cause, callback);
                            }
                        });
                    }
                });
            }
        });
    }

    private void deliver(ImageView view, Bitmap bitmap, Exception error, ImageLoadCallback callback) {
        if (view != null) {
            // A request that is no longer the view's latest is dropped whole: neither the view nor
            // its callback hears of it.
            if (loader.targets.get(view) != this) {
                return;
            }
            // Removed so the map does not keep the finished request.
            loader.targets.remove(view);
            if (bitmap != null) {
                // On failure the view keeps whatever it showed.
                view.setImageBitmap(bitmap);
            }
        }
        if (callback == null) {
            return;
        }
        if (bitmap != null) {
            callback.onSuccess();
        } else {
            // error is set whenever bitmap is null, as decode either returns a bitmap or throws.
            callback.onError(error);
        }
    }

    private Bitmap decode() throws IOException {
        // Anything without an http or https prefix is taken as a file path.
        boolean url = source.startsWith("http://") || source.startsWith("https://");
        File file = url ? download() : new File(source);
        if (!file.isFile()) {
            throw new FileNotFoundException(source);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (config != null) {
            options.inPreferredConfig = config;
        }
        boolean resize = targetWidth > 0 && targetHeight > 0;
        // resize needs both sides positive; otherwise the image is decoded at full size.
        if (resize) {
            // Decodes at the largest power-of-two reduction that still covers the target size.
            options.inJustDecodeBounds = true;
            // Reads only the size into outWidth and outHeight; no bitmap is made.
            BitmapFactory.decodeFile(file.getPath(), options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // Example: 4000x3000 for 500x400 doubles to 2 (2000x1500) and 4 (1000x750) but not 8,
            // as 375 < 400, so it decodes at 1000x750.
            while (options.outWidth / (options.inSampleSize * 2) >= targetWidth
                    && options.outHeight / (options.inSampleSize * 2) >= targetHeight) {
                options.inSampleSize *= 2;
            }
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + source);
        }
        if (resize) {
            // Sampling only gets near the size; scale makes it exact.
            bitmap = scale(bitmap);
        }
        return bitmap;
    }

    private Bitmap scale(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (gravity == Gravity.NO_GRAVITY) {
            return Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
        }
        // The larger factor fills both sides, so the image overflows on one axis only.
        float scale = Math.max((float) targetWidth / w, (float) targetHeight / h);
        int cropWidth = Math.min(w, Math.round(targetWidth / scale));
        int cropHeight = Math.min(h, Math.round(targetHeight / scale));
        int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        // Example: 1000x750 into 500x500 gives a scale of 0.667 and a 750x750 crop, at x 125 when
        // centred, 0 for LEFT and 250 for RIGHT.
        int x = horizontal == Gravity.LEFT ? 0 : horizontal == Gravity.RIGHT ? w - cropWidth : (w - cropWidth) / 2;
        int y = vertical == Gravity.TOP ? 0 : vertical == Gravity.BOTTOM ? h - cropHeight : (h - cropHeight) / 2;
        Matrix matrix = new Matrix();
        // Scales the crop to the exact target, absorbing rounding in the crop size.
        matrix.setScale((float) targetWidth / cropWidth, (float) targetHeight / cropHeight);
        return Bitmap.createBitmap(bitmap, x, y, cropWidth, cropHeight, matrix, true);
    }

    /**
     * The URL's file in the disk cache, downloaded first where absent.
     */
    private File download() throws IOException {
        File dir = loader.diskDir();
        // The file is named by the md5 of the URL, so one URL maps to one file.
        File file = new File(dir, Md5Utils.md5(source));
        if (file.isFile()) {
            // Marks it as recently used for the trim.
            file.setLastModified(System.currentTimeMillis());
            return file;
        }
        try (Response response = HttpClient.newCall(new Request.Builder().url(source).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + source);
            }
            // Written to a temporary file in the same directory and then renamed, so the final
            // name never holds a partial download.
            File tmp = File.createTempFile(file.getName(), ".tmp", dir);
            if (!FileUtils.writeBytes(response.body().bytes(), tmp, false) || !tmp.renameTo(file)) {
                tmp.delete();
                throw new IOException("cannot write " + file);
            }
        }
        // Trimming runs only after a new file is added, the only point at which the total grows
        // here.
        loader.trimDisk(dir);
        return file;
    }
}
