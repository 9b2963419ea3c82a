/*
 * Wraps an interstitial ad result behind the InterstitialAd API and forwards id, price and bidding
 * calls to an AdDelegate built from the request and AdInfo. The main path is show. It checks the
 * delegate's canShow gate and that the creative file exists, picks a web or native activity from
 * remote AdConfig, and starts it with the AdInfo as an extra. The activity receives only Intent
 * extras, so the caller's listener is parked in a static field that getActiveListener exposes and
 * clearActiveListener resets. Call setListener before show, since show copies whatever listener is
 * current at launch.
 */
package com.tencent.klevin.ad.wrapper;

import android.content.Context;
import android.content.Intent;

import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.ad.show.AdErrorCode;
import com.tencent.klevin.ads.ad.InterstitialAd;
import com.tencent.klevin.ads.ad.InterstitialAdRequest;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.view.InterstitialAdActivity;
import com.tencent.klevin.ads.view.InterstitialWebAdActivity;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.config.AdConfig;

public class InterstitialAdWrapper extends InterstitialAd {

    private AdDelegate delegate;

    // Listener handed over to the ad activity while it is showing.
    private static InterstitialAdListener activeListener;

    public static InterstitialAdListener getActiveListener() {
        return activeListener;
    }

    public static void clearActiveListener() {
        activeListener = null;
    }

    private InterstitialAdListener listener;

    public InterstitialAdWrapper(InterstitialAdRequest request, AdInfo adInfo) {
        this.delegate = new AdDelegate(request, adInfo);
    }

    @Override
    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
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
    public int getPromotedType() {
        return this.delegate.adInfo.getPromotedType();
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
    public void show() {
        Context context = SdkEnvironment.getInstance().getContext();
        // When the delegate's canShow returns false, show stops here and launches nothing.
        if (!this.delegate.canShow(context, listener)) {
            return;
        }
        // A missing creative file is reported through notifyError with AD_FILE_NOT_EXIST instead
        // of launching the activity.
        if (!delegate.adInfo.isCreativeFileExists()) {
            AdErrorCode adError = AdErrorCode.AD_FILE_NOT_EXIST;
            this.delegate.notifyError(listener, adError.code, adError.message);
            return;
        }
        Intent intent = new Intent();
        AdConfig adConfig = ServiceRouter.getInstance().getService(AdConfig.class);
        // A missing AdConfig service falls back to the native activity, the same as the flag being
        // false.
        if (adConfig != null && adConfig.getBoolean("interstitial_web_enable")) {
            intent.setClass(context, InterstitialWebAdActivity.class);
        } else {
            intent.setClass(context, InterstitialAdActivity.class);
        }
        // Needed when the SDK context is not an Activity, since Android refuses startActivity from
        // such a context without this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("adInfo", delegate.adInfo);
        // Set before startActivity so the listener is already in place when the activity starts.
        activeListener = listener;
        context.startActivity(intent);
        ARMLog.i("KLEVINSDK_interstitialAd", "showAD startActivity | template is: " + this.delegate.adInfo.getTemplate());
        // Show time is recorded right after launch and before onShown runs.
        this.delegate.adInfo.getAdStat().recordShowTime(System.currentTimeMillis());
        this.delegate.onShown();
    }

    @Override
    public boolean isValid() {
        return this.delegate.isValid();
    }
}
