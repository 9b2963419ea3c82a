/*
 * Wraps one AdInfo as a native express ad whose view is built lazily. The constructor copies
 * request settings and posts view creation to the main thread, while getAdView builds the view at
 * once if it is still missing. Play, download and mute settings and the three listeners are kept
 * in fields, so values set before the view exists are pushed onto it by createAdView. Bidding win
 * and loss reports run on a thread pool. destroy drops the view, so a later getAdView builds a
 * fresh one carrying the stored settings.
 */
package com.tencent.klevin.ads.nativ.express;

import android.text.TextUtils;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.ads.ad.AdSize;
import com.tencent.klevin.ads.ad.AppDownloadListener;
import com.tencent.klevin.ads.ad.NativeExpressAd;
import com.tencent.klevin.ads.ad.NativeExpressAdRequest;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ad.show.AdErrorCode;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;
import com.tencent.klevin.utils.MainThreadHandler;
import com.tencent.klevin.utils.PriceUtils;
import com.tencent.klevin.util.ThreadPoolUtil;

import java.util.HashMap;
import java.util.Map;

public class NativeExpressAdImpl extends NativeExpressAd {
    private final AdInfo adInfo;
    private final Sspservice.Position position = new Sspservice.Position();

    private NativeExpressAdView adView;
    /**
     * Default 1 is also the value setAutoPlayPolicy falls back to for out-of-range input.
     */
    private int autoPlayPolicy = 1;
    private int autoDownloadPolicy = 0;
    private boolean muted = true;
    private VideoAdListener videoAdListener;
    private AdInteractionListener interactionListener;
    private AppDownloadListener downloadListener;

    public NativeExpressAdImpl(NativeExpressAdRequest adRequest, AdInfo adInfo) {
        this.adInfo = adInfo;
        // With a null request the defaults above stay (muted, download policy 0), and adCount and
        // posId are left unset on position.
        if (adRequest != null) {
            this.position.adCount = adRequest.getAdCount();
            this.position.posId = adRequest.getPosId();
            this.muted = adRequest.isMute();
            this.autoDownloadPolicy = adRequest.getAutoDownloadPolicy();
        }
        loadAdViewAsync();
    }

    private void loadAdViewAsync() {
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the view constructor throws, the error is reported and swallowed, adView
                    // stays null, and the next getAdView tries again.
                    createAdView();
                } catch (Throwable e) {
                    KlevinManager.reportException(e);
                }
            }
        });
    }

    private void createAdView() {
        // Skips building when getAdView already created the view first; config and listeners are
        // still reapplied either way.
        if (adView == null) {
            adView = new NativeExpressAdView(SdkEnvironment.getInstance().getContext(), adInfo, position);
        }
        applyViewConfig();
        applyListeners();
    }

    private void applyListeners() {
        // Re-runs each setter with its stored listener so one set before the view existed reaches
        // it; null listeners are skipped.
        if (interactionListener != null) {
            setInteractionListener(interactionListener);
        }
        if (videoAdListener != null) {
            setVideoAdListener(videoAdListener);
        }
        if (downloadListener != null) {
            setDownloadListener(downloadListener);
        }
    }

    private void applyViewConfig() {
        if (adView != null) {
            adView.setAutoPlayPolicy(autoPlayPolicy);
            adView.setAutoDownloadPolicy(autoDownloadPolicy);
            adView.setMute(muted);
        }
    }

    @Override
    public String getRequestId() {
        return adInfo.getRequestId();
    }

    @Override
    public String getCreativeId() {
        return adInfo.getCreativeId();
    }

    @Override
    public int getPromotedType() {
        return adInfo.getPromotedType();
    }

    @Override
    public int getECPM() {
        return adInfo.getECPM();
    }

    @Override
    public void sendWinNotificationWithPrice(int param) {
        // Nothing is sent when adInfo is null or has no nurl.
        if (adInfo == null || TextUtils.isEmpty(adInfo.getNurl())) {
            return;
        }
        // An ECPM of -1 forces the reported price to -1 whatever the caller passed; for example,
        // param 500 becomes -1, and the win price stored on adInfo matches.
        if (getECPM() == -1) {
            param = -1;
        }
        adInfo.setWinPrice(param);
        // param may have been reassigned above, so it is copied into a final local that the
        // anonymous Runnable can capture.
        final int finalPrice = param;
        // Formatting the price and sending the result happen off the calling thread; failures go
        // to KlevinManager instead of propagating.
        ThreadPoolUtil.getInstance().executeRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, Object> params = new HashMap<>(2);
                    params.put("_WIN_CODE_", 1);
                    params.put("_WINNER_BID_PRICE_", PriceUtils.formatPrice(finalPrice, adInfo.getRequestId()));
                    adInfo.sendBidResult(AdInfo.SspTracking.EVENT_BIDDING_SUCCESS, params);
                } catch (Throwable e) {
                    KlevinManager.reportException(e);
                }
            }
        });
    }

    @Override
    public void sendLossNotificationWithWinnerPrice(final int winnerPrice, final int winCode, final String adnId) {
        // Same guard as the win report, but the winner price is passed through as given, with no
        // ECPM override.
        if (adInfo == null || TextUtils.isEmpty(adInfo.getNurl())) {
            return;
        }
        ThreadPoolUtil.getInstance().executeRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, Object> params = new HashMap<>(3);
                    params.put("_WINNER_BID_PRICE_", PriceUtils.formatPrice(winnerPrice, adInfo.getRequestId()));
                    params.put("_WIN_CODE_", winCode);
                    params.put("_ADN_ID_", adnId);
                    adInfo.sendBidResult(AdInfo.SspTracking.EVENT_BIDDING_FAILED, params);
                } catch (Throwable e) {
                    KlevinManager.reportException(e);
                }
            }
        });
    }

    @Override
    public NativeExpressAdView getAdView() {
        // Builds synchronously on the calling thread if the posted creation has not run yet or
        // destroy cleared the view.
        if (adView == null) {
            createAdView();
        }
        return adView;
    }

    @Override
    public boolean isVideoAd() {
        return adInfo != null && adInfo.getVideoInfo() != null;
    }

    @Override
    public void setAdSize(AdSize adSize) {
        NativeExpressAdView adView = getAdView();
        if (adView != null) {
            adView.setAdSize(adSize);
        }
    }

    @Override
    public void render() {
        NativeExpressAdView adView = getAdView();
        if (adView != null) {
            // A view that is not ready is not resumed; the failure goes to the interaction
            // listener as AD_CREATE_WEBVIEW_FAILED, or is dropped when none is set.
            if (adView.isReady()) {
                adView.resume();
            } else if (interactionListener != null) {
                AdErrorCode error = AdErrorCode.AD_CREATE_WEBVIEW_FAILED;
                interactionListener.onRenderFailed(adView, error.code, error.message);
            }
        }
    }

    @Override
    public void destroy() {
        if (adView != null) {
            adView.destroy();
            // Settings and listeners kept in this object survive, so the next getAdView rebuilds a
            // view that has them.
            adView = null;
        }
    }

    @Override
    public void setAutoPlayPolicy(int policy) {
        // Only 0, 1 and 2 are kept; any other value, such as 5 or -1, becomes 1.
        if (policy < 0 || policy > 2) {
            policy = 1;
        }
        autoPlayPolicy = policy;
        if (adView != null) {
            adView.setAutoPlayPolicy(policy);
        }
    }

    @Override
    public void setDownloadListener(AppDownloadListener listener) {
        // Stored even when no view exists yet so createAdView can apply it later; the video and
        // interaction setters below work the same way.
        downloadListener = listener;
        if (adView != null) {
            adView.setAppDownloadListener(downloadListener);
        }
    }

    @Override
    public void setVideoAdListener(VideoAdListener listener) {
        videoAdListener = listener;
        if (adView != null) {
            adView.setVideoAdListener(videoAdListener);
        }
    }

    @Override
    public void setInteractionListener(AdInteractionListener listener) {
        interactionListener = listener;
        if (adView != null) {
            adView.setInteractionListener(interactionListener);
        }
    }
}
