/*
 * The bridge object InteractiveAdView.setCallbacks exposes to the page under JS_NAME. Each bridged
 * method only posts a Runnable to the main thread through MainThreadHandler and returns at once,
 * so page script never waits on the screen. The Runnable calls the matching Callback method, and
 * any Throwable is reported through KlevinManager instead of crashing the main thread.
 * onClickEvent is the only one that acts on its own first, handing the ad to AdClickHandler before
 * telling the callback.
 */
package com.tencent.klevin.ads.widget.interactive;

import android.webkit.JavascriptInterface;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.core.click.AdClickHandler;
import com.tencent.klevin.utils.MainThreadHandler;

/**
 * What a playable page tells the SDK: the JavaScript object {@value #JS_NAME}, whose methods are the
 * {@link Callback}'s. Each call arrives on the WebView's bridge thread and reaches the callback on
 * the main thread.
 */
public class InteractiveCallbacks {
    /**
     * Package-private, so InteractiveAdView registers and removes the bridge under this same name.
     */
    static final String JS_NAME = "InteractiveCallbacks";

    /**
     * The screen showing the playable.
     */
    public interface Callback {
        /**
         * The page now shown, e.g. "prePage" or "resultPage".
         */
        void onPageState(String page);

        void onPlayStart();

        /**
         * A click on the ad's call to action (the click itself is already handled).
         */
        void onClickEvent();

        /**
         * The player has earned the reward.
         */
        void onRewardEvent();

        void onUnmute();

        void onMute();

        void hideLoading();
    }

    private final AdInfo adInfo;
    private final Callback callback;

    InteractiveCallbacks(AdInfo adInfo, Callback callback) {
        this.adInfo = adInfo;
        this.callback = callback;
    }

    /**
     * Wraps every event, so an exception from the callback or from click handling is reported and
     * dropped rather than thrown on the main thread.
     */
    private void post(final Runnable event) {
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    event.run();
                } catch (Throwable t) {
                    KlevinManager.reportException(t);
                }
            }
        });
    }

    @JavascriptInterface
    public void onPageState(final String page) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onPageState(page);
            }
        });
    }

    @JavascriptInterface
    public void onPlayStart() {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onPlayStart();
            }
        });
    }

    /**
     * The page's call to action opens what the ad leads to (deep link, landing page or download).
     */
    @JavascriptInterface
    public void onClickEvent() {
        post(new Runnable() {
            @Override
            public void run() {
                // Runs before the callback, so the screen hears of the click only after the
                // handler has acted. If the handler throws, the callback is skipped and the
                // exception reported.
                AdClickHandler.handleClick(adInfo, null, null);
                callback.onClickEvent();
            }
        });
    }

    @JavascriptInterface
    public void onRewardEvent() {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onRewardEvent();
            }
        });
    }

    @JavascriptInterface
    public void onMute() {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onMute();
            }
        });
    }

    @JavascriptInterface
    public void onUnmute() {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onUnmute();
            }
        });
    }

    @JavascriptInterface
    public void hideLoading() {
        post(new Runnable() {
            @Override
            public void run() {
                callback.hideLoading();
            }
        });
    }
}
