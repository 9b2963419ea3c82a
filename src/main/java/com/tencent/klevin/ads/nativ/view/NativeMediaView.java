/*
 * Wraps a native ad's image or player in a FrameLayout that sizes itself to the media's ratio once
 * setMediaSize gives a width and height. It forwards window focus, attach, detach, visibility and
 * every touch to one ViewStatusListener, and never checks that listener's own effects. A click
 * runs the normal listener through View, then the extra one. Inner views can route their clicks
 * here through simulateClick.
 */
package com.tencent.klevin.ads.nativ.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.klevin.ads.widget.video.ViewStatusListener;

/**
 * The view a native ad hands the app (NativeAd.getAdView): holds the image or the video player,
 * keeps the media's aspect ratio when its width is given, and reports its window state to the ad.
 * A click on it, or one passed on by simulateClick, reaches the click listener and then the extra
 * one.
 */
public class NativeMediaView extends FrameLayout {
    /**
     * Zero in either field turns the ratio rule in onMeasure off.
     */
    private int mediaWidth;
    private int mediaHeight;
    private ViewStatusListener viewStatusListener;
    /**
     * Kept apart from View's own copy so simulateClick can call it directly.
     */
    private OnClickListener clickListener;
    private OnClickListener extraClickListener;

    public NativeMediaView(Context context) {
        super(context);
    }

    public void setMediaSize(int width, int height) {
        mediaWidth = width;
        mediaHeight = height;
        requestLayout();
    }

    public void setViewStatusListener(ViewStatusListener listener) {
        viewStatusListener = listener;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
        super.setOnClickListener(listener);
    }

    public void setExtraOnClickListener(OnClickListener listener) {
        extraClickListener = listener;
        // Makes the view clickable even with no normal listener, so a tap reaches performClick.
        setClickable(true);
    }

    @Override
    public boolean performClick() {
        // Runs the normal listener first; when an extra listener is set, it runs after and the
        // click counts as handled.
        boolean handled = super.performClick();
        if (extraClickListener != null) {
            extraClickListener.onClick(this);
            return true;
        }
        return handled;
    }

    /**
     * A click on a view inside (e.g. the player's play button) counts as a click on this view.
     */
    public void simulateClick(View view) {
        // Passes the inner view as the source and skips performClick, so none of its side effects
        // happen.
        if (clickListener != null) {
            clickListener.onClick(view);
        }
        if (extraClickListener != null) {
            extraClickListener.onClick(view);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an exact or bounded width and a free height, the height follows the media's ratio.
        if (mediaWidth > 0 && mediaHeight > 0
                && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED
                && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Long math avoids int overflow. For example, width 1000 with 1920x1080 media gives
            // 1000*1080/1920 = 562.
            int height = (int) ((long) width * mediaHeight / mediaWidth);
            int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
            // An AT_MOST cap can break the ratio: with a 400 px cap, the example above measures
            // 1000x400.
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST && height > maxHeight) {
                height = maxHeight;
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            // The width becomes exact too, so children are measured against the full given width.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (viewStatusListener != null) {
            viewStatusListener.onWindowFocusChanged(hasWindowFocus);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewStatusListener != null) {
            viewStatusListener.onAttachedToWindow();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (viewStatusListener != null) {
            viewStatusListener.onDetachedFromWindow();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (viewStatusListener != null) {
            // Window visibility reuses onVisibilityChanged, so the listener cannot tell it from
            // the view's own visibility changes.
            viewStatusListener.onVisibilityChanged(visibility);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Called once from the constructor's setVisibility path before a listener exists; only
        // changes of this view or an ancestor while attached matter.
        if (viewStatusListener != null && isAttachedToWindow()) {
            viewStatusListener.onVisibilityChanged(visibility);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (viewStatusListener != null) {
            // Every touch that reaches this view or its children is reported before normal
            // dispatch, whether or not a child consumes it.
            viewStatusListener.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }
}
