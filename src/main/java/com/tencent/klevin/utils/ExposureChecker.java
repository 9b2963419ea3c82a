/*
 * Runs a chain of checks on an ad view and stops at the first that fails: attachment and
 * visibility, screen state, on-screen area against the view's full size, then alpha multiplied up
 * the parent chain. Every check reads live view state, so the answer holds only for the moment of
 * the call and should come from the thread that owns the view.
 */
package com.tencent.klevin.utils;

import android.content.Context;
import android.graphics.Rect;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewParent;

/**
 * Decides whether an ad view counts as exposed: shown, on screen with at least the given share
 * of its area, and not more transparent than the given alpha.
 */
public class ExposureChecker {

    /**
     * @param minAreaPercent visible area needed, in percent of the view's area (0 = any part)
     * @param minAlpha       effective alpha needed, 0..1 (the view's alpha times its parents')
     * @param checkScreenOn  when true, nothing counts as visible while the screen is off
     */
    public static boolean isViewVisible(Context context, View view, int minAreaPercent,
                                        double minAlpha, boolean checkScreenOn) {
        if (view == null || !view.isShown() || view.getWindowVisibility() != View.VISIBLE) {
            return false;
        }
        if (checkScreenOn && context != null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pm != null && !pm.isInteractive()) {
                return false;
            }
        }
        // Long math keeps large views from overflowing int; a view not yet laid out has zero area
        // and fails here.
        long area = (long) view.getWidth() * view.getHeight();
        Rect rect = new Rect();
        if (area <= 0 || !view.getGlobalVisibleRect(rect)) {
            return false;
        }
        long visibleArea = (long) rect.width() * rect.height();
        // Cross-multiplies instead of dividing: a 200x100 view (20000) with minAreaPercent 50
        // needs visibleArea*100 >= 1000000, so at least 10000 visible pixels.
        if (visibleArea <= 0 || visibleArea * 100 < area * minAreaPercent) {
            return false;
        }
        return getEffectiveAlpha(view) >= minAlpha;
    }

    private static float getEffectiveAlpha(View view) {
        float alpha = view.getAlpha();
        ViewParent parent = view.getParent();
        // Stops at the view root, whose parent is not a View.
        while (parent instanceof View) {
            alpha *= ((View) parent).getAlpha();
            parent = parent.getParent();
        }
        return alpha;
    }
}
