/*
 * Measures how long an ad impression lasts and reports its end through the ad's tracking event.
 * startTracking or scheduleImpressionEnd marks the start, and each end path calls the synchronized
 * reportImpressionEnd. That method ignores calls made before a start or after the first end.
 */
package com.tencent.klevin.utils;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.config.AdConfig;

import java.util.HashMap;

public class ImpressionTracker {

    private AdInfo adInfo;
    private long startTime;
    private long impDuration;
    /**
     * started and ended gate reporting; nothing in this class clears ended, so an instance reports
     * at most one end.
     */
    private boolean started;
    private boolean ended;
    private long playDuration;

    public interface Callback {
        void onImpressionEnd();
    }

    public ImpressionTracker(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    public void setPlayDuration(long playDuration) {
        this.playDuration = playDuration;
    }

    public void endImpression() {
        endImpressionWithCallback(null);
    }

    public void endImpressionWithCallback(Callback callback) {
        final long extraDuration = 0;
        scheduleImpressionEnd(extraDuration, callback);
    }

    /**
     * 延迟一段时间（默认 5s，可由配置 ad_imp_end_countdown 指定）后结束 impression 并上报
     */
    public void scheduleImpressionEnd(final long extraDuration, final Callback callback) {
        startTime = System.currentTimeMillis();
        started = true;
        // The delay defaults to 5000 ms, but whenever an AdConfig service is present it is
        // replaced by whatever the config returns.
        int delay = 5000;

        AdConfig adConfig = ServiceRouter.getInstance().getService(AdConfig.class);
        if (adConfig != null) {
            delay = adConfig.getInt("ad_imp_end_countdown");
        }

        MainThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on the main thread after the delay. The callback fires even if the
                    // impression already ended another way, in which case the report below does
                    // nothing.
                    if (callback != null) {
                        callback.onImpressionEnd();
                    }
                    reportImpressionEnd(extraDuration, playDuration);
                } catch (Throwable e) {
                    KlevinManager.reportException(e);
                }
            }
        }, delay);
    }

    /**
     * The impression starts now (the ad is seen); stopTracking ends it.
     */
    public void startTracking() {
        startTime = System.currentTimeMillis();
        started = true;
    }

    /**
     * Ends the impression startTracking began and reports it with the play time set so far; only
     * the first end counts.
     */
    public void stopTracking() {
        reportImpressionEnd(0, playDuration);
    }

    /**
     * 立即结束 impression 并上报
     */
    public void finishImpression() {
        // Reports a play duration of 0 in place of the value from setPlayDuration.
        reportImpressionEnd(0, 0);
    }

    public synchronized void reportImpressionEnd(long extraDuration, long playDuration) {
        if (ended || !started) {
            return;
        }
        // Example: a start at 1,000 ms and an end at 6,000 ms with extraDuration 0 give 5,000 ms.
        impDuration = System.currentTimeMillis() - startTime + extraDuration;
        ended = true;
        HashMap<String, Object> params = new HashMap<>(3);
        params.put("{IMP_EVENT_TYPE}", "ad_imp_end");
        params.put("{IMP_DURATION}", impDuration);
        params.put("{PLAY_DURATION}", playDuration);
        adInfo.trackingEvent(AdInfo.SspTracking.EVENT_TRACKING_IMPEND, params);
    }
}
