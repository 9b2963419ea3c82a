/*
 * Clips a bitmap to a rounded rectangle with the given corner radius, which gives a circle when
 * the radius is half the side of a square image.
 */
package com.tencent.klevin.image.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.tencent.klevin.component.image.BitmapTransform;

public class CircleTransform implements BitmapTransform {

    private float radius;

    public CircleTransform(float radius) {
        this.radius = radius;
    }

    /**
     * Draws an opaque rounded rectangle as a mask, then draws the source with SRC_IN, so only
     * pixels inside the mask survive and the corners stay transparent. The input bitmap is
     * recycled, so callers must use only the returned one. For example, a 100x100 image with
     * radius 50 becomes a full circle.
     */
    @Override
    public Bitmap transform(Bitmap bitmap) {
        Bitmap bm = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        canvas.drawARGB(0, 0, 0, 0);
        final Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xff424242);

        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);

        canvas.drawRoundRect(rectF, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(bitmap, 0, 0, paint);
        bitmap.recycle();
        return bm;
    }

    @Override
    public String getKey() {
        return "circle";
    }
}
