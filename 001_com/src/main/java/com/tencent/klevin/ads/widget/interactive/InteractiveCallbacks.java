package com.tencent.klevin.ads.widget.interactive;

import android.webkit.JavascriptInterface;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.core.click.AdClickHandler;
import com.tencent.klevin.utils.MainThreadHandler;

/**
 * What a playable page tells the SDK: the JavaScript object {@value #JS_NAME}. Each call arrives on
 * the WebView's bridge thread and reaches the callback on the main thread.
 */
public class InteractiveCallbacks {
    static final String JS_NAME = "klevinInteractive";

    /**
     * The screen showing the playable.
     */
    public interface Callback {
        /**
         * The page now shown, e.g. "prePage", "playPage", "resultPage".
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
    public void pageState(final String page) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onPageState(page);
            }
        });
    }

    @JavascriptInterface
    public void playStart() {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onPlayStart();
            }
        });
    }

    /**
     * The call to action opens what the ad leads to (deep link, landing page or download).
     */
    @JavascriptInterface
    public void click() {
        post(new Runnable() {
            @Override
            public void run() {
                AdClickHandler.handleClick(adInfo, null, null);
                callback.onClickEvent();
            }
        });
    }

    @JavascriptInterface
    public void reward() {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onRewardEvent();
            }
        });
    }

    @JavascriptInterface
    public void mute() {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onMute();
            }
        });
    }

    @JavascriptInterface
    public void unmute() {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onUnmute();
            }
        });
    }

    /**
     * The page is ready to play: the loading screen goes.
     */
    @JavascriptInterface
    public void loaded() {
        post(new Runnable() {
            @Override
            public void run() {
                callback.hideLoading();
            }
        });
    }
}
