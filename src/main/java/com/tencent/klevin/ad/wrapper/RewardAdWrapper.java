/*
 * Wraps a rewarded ad result behind the RewardAd API, forwarding id, price and bidding calls to an
 * AdDelegate. It keeps the RewardAdRequest for the reward settings it passes to the activity. show
 * checks the delegate's canShow gate and chooses InteractiveActivity for template type 10005, or
 * RewardAdActivity otherwise. It then starts that activity with the AdInfo, reward duration,
 * auto-mute and reward trigger as Intent extras. The interactive branch first calls
 * isSdkSupported, which reports an error below API level 22. The listener given to setListener is
 * copied to a static field just before launch so getActiveListener can return it.
 */
package com.tencent.klevin.ad.wrapper;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.ad.show.AdErrorCode;
import com.tencent.klevin.ads.ad.RewardAd;
import com.tencent.klevin.ads.ad.RewardAdRequest;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.view.InteractiveActivity;
import com.tencent.klevin.ads.view.RewardAdActivity;
import com.tencent.klevin.base.log.ARMLog;

public class RewardAdWrapper extends RewardAd {

    private AdDelegate delegate;
    /**
     * Kept alongside the delegate because the three reward extras are read from it on every show.
     */
    private final RewardAdRequest rewardRequest;

    // Listener handed over to the ad activity while it is showing.
    private static RewardAdListener activeListener;

    public static RewardAdListener getActiveListener() {
        return activeListener;
    }

    public static void clearActiveListener() {
        activeListener = null;
    }

    private RewardAdListener listener;

    public RewardAdWrapper(RewardAdRequest request, AdInfo adInfo) {
        this.delegate = new AdDelegate(request, adInfo);
        this.rewardRequest = request;
    }

    /**
     * Example: on API level 21 the listener, if set, gets ANDROID_LOW_SDK_ERROR and false comes
     * back, so show exits without starting an activity; with no listener the failure is silent.
     */
    private boolean isSdkSupported() {
        if (Build.VERSION.SDK_INT < 22) {
            if (listener != null) {
                AdErrorCode error = AdErrorCode.ANDROID_LOW_SDK_ERROR;
                listener.onAdError(error.code, error.message);
            }
            return false;
        }
        return true;
    }

    @Override
    public void setListener(RewardAdListener listener) {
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
        // When canShow returns false, show stops before any Intent is built.
        if (!this.delegate.canShow(context, listener)) {
            return;
        }
        Intent intent = new Intent();
        // The interactive template needs its own activity and API level 22 or higher.
        if (TemplateUtil.getTemplateType(delegate.adInfo.getTemplate()) == 10005) {
            if (!isSdkSupported())
                return;
            intent.setClass(context, InteractiveActivity.class);
        } else {
            intent.setClass(context, RewardAdActivity.class);
        }
        // Needed when the SDK context is not an Activity, since Android refuses startActivity from
        // such a context without this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("adInfo", delegate.adInfo);
        intent.putExtra("adRewardDuration", rewardRequest.getRewardTime());
        intent.putExtra("autoMute", rewardRequest.isAutoMute());
        intent.putExtra("adRewardTrigger", rewardRequest.getRewardTrigger());
        // Assigned only after every check has passed, so a rejected show leaves the previous
        // active listener untouched.
        activeListener = listener;
        context.startActivity(intent);
        ARMLog.i("KLEVINSDK_rewardAd", "showAD startActivity | template is: " + this.delegate.adInfo.getTemplate());
        this.delegate.onShown();
    }

    @Override
    public boolean isValid() {
        return this.delegate.isValid();
    }
}
