package com.tencent.klevin.ads.widget.render;

/**
 * Told when a web ad has not rendered within its render timeout.
 */
public interface RenderTimeoutListener {
    /**
     * @param duration the timeout, ms
     * @param costs    how long the render had run, ms
     * @param count    how many loads the view has started
     */
    void onTimeout(long duration, long costs, long count, int errCode, String errMsg);
}
