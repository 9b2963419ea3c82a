/*
 * Wraps a splash ad result behind the SplashAd API; unlike the activity-based formats, it hands
 * the app a SplashAdView to place itself. getSplashView builds the view lazily. The listener and
 * the hidden-skip choice live in fields so they can be set before or after the view exists: each
 * setter, and getSplashView, re-applies them once a view is present. destroy releases the view and
 * listener, and a later getSplashView builds a fresh view.
 */
package com.tencent.klevin.ad.wrapper;

import android.view.View;

import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.ads.ad.SplashAd;
import com.tencent.klevin.ads.ad.SplashAdRequest;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.view.SplashAdView;

public class SplashAdWrapper extends SplashAd {

    private AdDelegate delegate;
    private SplashAdView splashView;
    private SplashAdListener splashListener;
    /**
     * Remembers hideSkipButton so the countdown is also hidden on a view created after the call.
     */
    private boolean skipButtonHidden = false;

    public SplashAdWrapper(SplashAdRequest request, AdInfo adInfo) {
        this.delegate = new AdDelegate(request, adInfo);
    }

    /**
     * Hiding is one-way: nothing sets the flag back to false, so a view is never told to show the
     * countdown again.
     */
    private void refreshSkipButton() {
        if (skipButtonHidden && splashView != null) {
            splashView.hideCountdown();
        }
    }

    private void applySplashListener() {
        if (splashView != null && splashListener != null) {
            splashView.setSplashAdListener(splashListener);
        }
    }

    @Override
    public String getRequestId() {
        return this.delegate.adInfo.getRequestId();
    }

    @Override
    public String getCreativeId() {
        return this.delegate.adInfo.getCreativeId();
    }

    @Override
    public int getECPM() {
        return this.delegate.getECPM();
    }

    @Override
    public void sendWinNotificationWithPrice(int secondPrice) {
        this.delegate.sendWinNotification(secondPrice);
    }

    @Override
    public void sendLossNotificationWithWinnerPrice(int winnerPrice, int reason, String adnId) {
        this.delegate.sendLossNotification(winnerPrice, reason, adnId);
    }

    @Override
    public View getSplashView() {
        // Reused across calls; only the first call, or the first call after destroy, creates a
        // view.
        if (splashView == null) {
            splashView = new SplashAdView(SdkEnvironment.getInstance().getContext(), delegate.adInfo, delegate.request);
        }
        applySplashListener();
        refreshSkipButton();
        // Runs on every call, not just when the view is created.
        this.delegate.onShown();
        return splashView;
    }

    @Override
    public int getAdType() {
        // Returns 0 when no delegate or AdInfo is present; only template 101 gives 1.
        if (this.delegate == null || this.delegate.adInfo == null) {
            return 0;
        }
        if (this.delegate.adInfo.getTemplate() == 101) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getPromotedType() {
        return this.delegate.adInfo.getPromotedType();
    }

    @Override
    public void hideSkipButton() {
        skipButtonHidden = true;
        refreshSkipButton();
    }

    @Override
    public void setListener(SplashAdListener listener) {
        registerAdInteractionListener(listener);
    }

    /**
     * This splash is shown as a view: the app places getSplashView in its layout.
     */
    @Override
    public void show() {
    }

    @Override
    public void registerAdInteractionListener(SplashAdListener listener) {
        this.splashListener = listener;
        applySplashListener();
    }

    @Override
    public boolean isValid() {
        return this.delegate.isValid();
    }

    @Override
    public void destroy() {
        splashListener = null;
        if (splashView != null) {
            splashView.destroy();
        }
        splashView = null;
    }
}
