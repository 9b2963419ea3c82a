/*
 * Callbacks that let a native media view tell its ad about window focus, attach and detach,
 * visibility changes and touches, so the ad can follow the view's life on screen.
 */
package com.tencent.klevin.ads.widget.video;

import android.view.MotionEvent;

/**
 * What a native media view reports of its own state to the ad that built it: window focus,
 * attach and detach, visibility, and touches.
 */
public interface ViewStatusListener {
    void onWindowFocusChanged(boolean hasWindowFocus);

    void onAttachedToWindow();

    void onDetachedFromWindow();

    /**
     * The visibility is one of View's constants, such as VISIBLE or GONE.
     */
    void onVisibilityChanged(int visibility);

    void onTouchEvent(MotionEvent event);
}
