/*
 * Bitmap helpers. loadBitmap fetches an image over HTTP or decodes a local file. The two-argument
 * form builds on it to clip the corners. blurBitmap runs blurLine over every row and then every
 * column, a separable box blur done in place on one pixel array.
 */
package com.tencent.klevin.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;

import com.tencent.klevin.base.log.ARMLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking bitmap helpers of the ad screens and notifications: call them off the main thread for
 * URLs. Every one answers null where there is no image.
 */
public class BitmapLoader {
    private static final String TAG = "KLEVINSDK_BitmapLoader";

    /**
     * An http(s) URL is fetched; anything else is read as a local file path.
     */
    public static Bitmap loadBitmap(String urlOrPath) {
        if (TextUtils.isEmpty(urlOrPath)) {
            return null;
        }
        if (!urlOrPath.startsWith("http://") && !urlOrPath.startsWith("https://")) {
            return BitmapFactory.decodeFile(urlOrPath);
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urlOrPath).openConnection();
            // Connecting and reading each get up to 10 seconds, so a slow server can hold the
            // calling thread for about 20 seconds.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any status other than 200, including a redirect the connection did not follow, gives
            // null without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                // decodeStream returns null for data it cannot decode, and that null is passed on.
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            ARMLog.e(TAG, "loadBitmap err:" + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The local image at path with its corners rounded by radius pixels (the interstitial picture).
     */
    public static Bitmap loadBitmap(String path, int radius) {
        // This goes through the one-argument loader, so an http(s) URL is fetched just as a path
        // is read.
        Bitmap source = loadBitmap(path);
        if (source == null) {
            return null;
        }
        // ARGB_8888 starts fully transparent, so the corners left outside the rounded rectangle
        // stay see-through.
        Bitmap rounded = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // With CLAMP tiling and a rectangle exactly the bitmap's size, the shader paints each
        // source pixel at its own place.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(rounded).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        return rounded;
    }

    /**
     * A blurred copy (a box blur of the given radius, across then down) for the reward screen's
     * background.
     */
    public static Bitmap blurBitmap(Context context, Bitmap source, int radius) {
        // A null source or a radius below 1 returns the same object, not a copy.
        if (source == null || radius < 1) {
            return source;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        // One scratch buffer sized to the longer side serves both the row passes and the column
        // passes.
        int[] line = new int[Math.max(w, h)];
        // Each row is passed with step 1, then each column with step w, so the second pass blurs
        // the already row-blurred pixels.
        for (int y = 0; y < h; y++) {
            blurLine(pixels, y * w, 1, w, radius, line);
        }
        for (int x = 0; x < w; x++) {
            blurLine(pixels, x, w, h, radius, line);
        }
        Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, w, 0, 0, w, h);
        return blurred;
    }

    /**
     * Averages each of the n pixels (from start, step apart) with its neighbours within radius,
     * channel by channel, keeping running sums.
     */
    private static void blurLine(int[] pixels, int start, int step, int n, int radius, int[] line) {
        // The line is copied first because results are written back into pixels while later
        // outputs still need the original neighbours.
        for (int i = 0; i < n; i++) {
            line[i] = pixels[start + i * step];
        }
        long a = 0, r = 0, g = 0, b = 0;
        int count = 0;
        // The sum is primed with indices 0 to radius-1; the loop then adds index i+radius before
        // writing pixel i. The window is therefore i-radius to i+radius, clipped at both ends.
        for (int i = 0; i < Math.min(radius, n); i++) {
            int c = line[i];
            a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
            count++;
        }
        for (int i = 0; i < n; i++) {
            int in = i + radius;
            if (in < n) {
                int c = line[in];
                a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
                count++;
            }
            // The pixel leaving the window is the one just past its left edge. With radius 2 and n
            // 5, the windows are 0-2, 0-3, 0-4, 1-4 and 2-4, with counts 3, 4, 5, 4 and 3.
            int out = i - radius - 1;
            if (out >= 0) {
                int c = line[out];
                a -= c >>> 24; r -= (c >> 16) & 0xff; g -= (c >> 8) & 0xff; b -= c & 0xff;
                count--;
            }
            // The divisor is the current count, so pixels near an edge are averaged over fewer
            // neighbours rather than padded. Each channel average stays within 0 to 255 and fits
            // its own byte.
            pixels[start + i * step] = (int) (a / count) << 24 | (int) (r / count) << 16 | (int) (g / count) << 8 | (int) (b / count);
        }
    }
}
