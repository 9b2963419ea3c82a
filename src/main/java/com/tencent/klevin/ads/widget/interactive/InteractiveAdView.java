/*
 * Owns one WebView set up for a playable bundle: JavaScript, DOM storage, file and content access,
 * and media autoplay without a tap. loadUrl appends the mute and orientation parameters and clears
 * the loaded flag, which onPageFinished sets again. Until then every command is dropped and
 * canExit is false. An object added with addJavascriptInterface reaches the page only from the
 * next load, so setCallbacks belongs before loadUrl. release removes the bridge and destroys the
 * WebView, after which the commands do nothing.
 */
package com.tencent.klevin.ads.widget.interactive;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.klevin.ads.bean.AdInfo;

/**
 * A playable (HTML5) ad in a WebView. The page hears of its start settings in its URL ({@code mute}
 * "1"/"0", {@code orientation} "vertical"/"horizontal") and of the screen's commands through its
 * {@code window.klevinPlayable} object (pause, resume, stop, mute, unmute, showExitTip); it speaks
 * back through {@link InteractiveCallbacks}.
 */
public class InteractiveAdView {
    private static final String PAGE_OBJECT = "window.klevinPlayable";

    private final AdInfo adInfo;
    private final String mute;
    private final String orientation;
    private WebView webView;
    /**
     * False from each loadUrl until that load finishes, and set again by every finished page,
     * including later navigations.
     */
    private boolean loaded;

    @SuppressLint("SetJavaScriptEnabled")
    public InteractiveAdView(Activity activity, AdInfo adInfo, String mute, String orientation) {
        this.adInfo = adInfo;
        this.mute = mute;
        this.orientation = orientation;
        webView = new WebView(activity);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The unpacked bundle is read through the SDK's FileProvider (content URIs).
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        // Lets the playable's media start without a tap on the page.
        settings.setMediaPlaybackRequiresUserGesture(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loaded = true;
            }
        });
    }

    @SuppressLint("JavascriptInterface")
    public void setCallbacks(InteractiveCallbacks.Callback callback) {
        webView.addJavascriptInterface(new InteractiveCallbacks(adInfo, callback), InteractiveCallbacks.JS_NAME);
    }

    public View getView() {
        return webView;
    }

    public void loadUrl(String url) {
        loaded = false;
        // For example, a URL ending in index.html becomes index.html?mute=1&orientation=vertical.
        // Query parameters already in the URL are kept.
        webView.loadUrl(Uri.parse(url).buildUpon()
                .appendQueryParameter("mute", mute)
                .appendQueryParameter("orientation", orientation)
                .build().toString());
    }

    private void command(String name) {
        if (webView != null && loaded) {
            // The script checks that the object and the method exist before calling, so a page
            // without them just evaluates to false. For example, command("pause") runs
            // window.klevinPlayable && window.klevinPlayable.pause &&
            // window.klevinPlayable.pause().
            webView.evaluateJavascript(PAGE_OBJECT + " && " + PAGE_OBJECT + "." + name + " && "
                    + PAGE_OBJECT + "." + name + "()", null);
        }
    }

    public void resume() {
        if (webView != null) {
            // The WebView is resumed before the command, so the page's script is running when the
            // command arrives.
            webView.onResume();
        }
        command("resume");
    }

    public void pause() {
        // Pause runs in the opposite order: the command goes out while the page still runs, and
        // only then is the WebView paused.
        command("pause");
        if (webView != null) {
            webView.onPause();
        }
    }

    public void stop() {
        command("stop");
    }

    public void mute() {
        command("mute");
    }

    public void unmute() {
        command("unmute");
    }

    /**
     * Once the page is up, a back press is the page's to answer (its exit tip).
     */
    public boolean canExit() {
        return loaded;
    }

    public void showExitTip() {
        command("showExitTip");
    }

    public void release() {
        if (webView != null) {
            // The bridge is removed before destroy, and webView is nulled so a repeated release
            // does nothing.
            webView.removeJavascriptInterface(InteractiveCallbacks.JS_NAME);
            webView.destroy();
            webView = null;
        }
    }
}
