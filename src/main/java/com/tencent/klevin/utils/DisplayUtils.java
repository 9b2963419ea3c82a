/*
 * Reads screen geometry and converts between dp and pixels. The size getters use the real display
 * size from API 17 on, which includes system bars, and fall back to the usable size below that.
 * The oriented pair then swaps axes by rotation, while the other checks compare the aspect ratio
 * or real against usable size, or look up a system resource.
 */
package com.tencent.klevin.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class DisplayUtils {

    /**
     * 获取屏幕宽度
     *
     * @return 全面屏返回全宽，非全面屏返回原生Api获取到的宽度
     */
    public static int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        // getRealSize needs API 17; below it getSize is used, which leaves out system decorations
        // such as the navigation bar.
        if (Build.VERSION.SDK_INT >= 17) {
            windowManager.getDefaultDisplay().getRealSize(point);
        } else {
            windowManager.getDefaultDisplay().getSize(point);
        }
        return point.x;
    }

    /**
     * 获取屏幕高度
     *
     * @return 全面屏返回全高，非全面屏返回原生Api获取到的高度
     */
    public static int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        if (Build.VERSION.SDK_INT >= 17) {
            windowManager.getDefaultDisplay().getRealSize(point);
        } else {
            windowManager.getDefaultDisplay().getSize(point);
        }
        return point.y;
    }

    /**
     * 获取适配全面屏后的宽度
     * @return 全面屏返回全宽，非全面屏返回原生Api获取到的宽度
     */

    public static int getOrientedWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int rotation = display.getRotation();
        Point point = new Point();
        if (Build.VERSION.SDK_INT >= 17) {
            display.getRealSize(point);
        } else {
            display.getSize(point);
        }
        // The real size follows the current rotation, so at 90 or 270 the axes are swapped back.
        // For example, a 1080x2340 panel turned sideways reports 2340x1080, and y gives 1080, the
        // width in the unrotated position.
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            // 竖屏
            return point.x;
        } else {
            return point.y;
        }
    }

    /**
     * 获取适配全面屏后的高度
     * @return 全面屏返回全高，非全面屏返回原生Api获取到的高度
     */
    public static int getOrientedHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int rotation = display.getRotation();
        Point point = new Point();
        if (Build.VERSION.SDK_INT >= 17) {
            display.getRealSize(point);
        } else {
            display.getSize(point);
        }
        // Same swap as getOrientedWidth, giving 2340 in that example at any rotation.
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            // 竖屏
            return point.y;
        } else {
            return point.x;
        }
    }

    // 判断是否存在虚拟导航栏：真实尺寸与可用尺寸不一致时认为存在
    public static boolean hasNavigationBar(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = windowManager.getDefaultDisplay();// 为获取屏幕宽、高
        // 获取screenresolution
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        try {
            // getRealMetrics is called through reflection; any failure is printed and the method
            // answers false.
            Class<?> c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(d, realDisplayMetrics);
            int heightPixels = realDisplayMetrics.heightPixels;
            int widthPixels = realDisplayMetrics.widthPixels;
            // Gaps between the real and the usable size; any nonzero gap on either axis is taken
            // as a navigation bar. For example, real height 2340 against usable height 2214 gives
            // 126.
            int realWidth = widthPixels - windowManager.getDefaultDisplay().getWidth();
            int realHeight = heightPixels - windowManager.getDefaultDisplay().getHeight();

            if (realWidth != 0 || realHeight != 0) {
                // 有虚拟按键
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * dip to px
     */
    public static int dipToPx(Context context, float dip) {
        // Adding 0.5 before truncation rounds positive results to the nearest pixel: 10dp at
        // density 2.75 is 27.5, plus 0.5 gives 28.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * px to dip
     */
    public static int pxToDip(Context context, float px) {
        // Same rounding in reverse: 28px at density 2.75 is about 10.18, plus 0.5 is 10.68, which
        // truncates to 10.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getOrientation(Context ctx) {
        Configuration c = ctx.getResources().getConfiguration();
        if (c != null) {
            return c.orientation;
        }
        return Configuration.ORIENTATION_UNDEFINED;
    }

    // 根据长宽比判断是否为长屏（刘海屏、水滴屏、打孔屏等全面屏），长边与短边之比不小于1.97视为长屏
    public static boolean isLongScreen(Context context) {
        // The Lollipop gate also covers the API 17 requirement of getRealSize.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);
            float width;
            float height;
            // Orders the sides so the ratio is always long over short, whatever the orientation.
            // 1080x2340 gives about 2.17 and counts as long; 1080x1920 gives about 1.78 and does
            // not.
            if (point.x < point.y) {
                width = point.x;
                height = point.y;
            } else {
                width = point.y;
                height = point.x;
            }
            if (height / width >= 1.97f) {
                return true;
            }
        }
        return false;
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the framework dimension by name; when it is not found the id is 0 and the
        // height stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
