/*
 * Wraps one loaded ad and its request for the ad wrappers. Bid notices go through
 * sendWinNotification or sendLossNotification, which build the tracking parameters and hand them
 * to the ad on a pool thread. Before showing, canShow runs its checks in order and reports only
 * the first failure; onShown then marks the ad presented, which makes isValid, and with it
 * canShow, false from then on.
 */
package com.tencent.klevin.ad.wrapper;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.ad.show.AdErrorCode;
import com.tencent.klevin.ads.ad.AdRequest;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.listener.AdListener;
import com.tencent.klevin.util.NetworkUtils;
import com.tencent.klevin.util.ThreadPoolUtil;
import com.tencent.klevin.utils.PriceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * What the three ad wrappers share: the loaded ad and its request, bidding (eCPM, win and loss
 * notices on the ad's nurl), validity and the checks before an ad is shown.
 */
class AdDelegate {

    final AdRequest request;
    final AdInfo adInfo;

    AdDelegate(AdRequest request, AdInfo adInfo) {
        this.request = request;
        this.adInfo = adInfo;
    }

    /**
     * The ad's own eCPM; -1 marks an ad without a price, which the win notice treats specially.
     */
    int getECPM() {
        return adInfo.getECPM();
    }

    /**
     * Win notice (bid result 9): the price the ad won at becomes its win price, also for the
     * impression tracking; an ad without a price (eCPM -1) reports -1.
     */
    void sendWinNotification(int price) {
        // Without an nurl nothing is sent and the win price is left unset.
        if (TextUtils.isEmpty(adInfo.getNurl())) {
            return;
        }
        // Example: eCPM -1 and price 500 give a win price and reported price of -1; eCPM 300 and
        // price 500 keep 500.
        if (getECPM() == -1) {
            price = -1;
        }
        adInfo.setWinPrice(price);
        Map<String, Object> params = new HashMap<>(2);
        params.put(AdInfo.SspTracking.WIN_CODE, 1);
        // The price is formatted together with the ad's request id before it goes out.
        params.put(AdInfo.SspTracking.WINNER_BID_PRICE, PriceUtils.formatPrice(price, adInfo.getRequestId()));
        sendBidResult(AdInfo.SspTracking.EVENT_BIDDING_SUCCESS, params);
    }

    /**
     * Loss notice (bid result 10) with the winner's price, the loss reason and the winning network.
     */
    void sendLossNotification(int winnerPrice, int reason, String adnId) {
        // Without an nurl the loss is not reported either.
        if (TextUtils.isEmpty(adInfo.getNurl())) {
            return;
        }
        Map<String, Object> params = new HashMap<>(3);
        params.put(AdInfo.SspTracking.WINNER_BID_PRICE, PriceUtils.formatPrice(winnerPrice, adInfo.getRequestId()));
        // The loss reason goes under the WIN_CODE key, where a win puts 1.
        params.put(AdInfo.SspTracking.WIN_CODE, reason);
        params.put(AdInfo.SspTracking.ADN_ID, adnId);
        sendBidResult(AdInfo.SspTracking.EVENT_BIDDING_FAILED, params);
    }

    private void sendBidResult(final int event, final Map<String, Object> params) {
        // Sent off the caller's thread; any Throwable is reported there and never reaches the
        // caller.
        ThreadPoolUtil.getInstance().executeRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    adInfo.sendBidResult(event, params);
                } catch (Throwable t) {
                    KlevinManager.reportException(t);
                }
            }
        });
    }

    /**
     * An ad can be shown once, before it expires, with the SDK initialised and a network; otherwise
     * the listener learns why.
     */
    boolean canShow(Context context, AdListener listener) {
        // Order: initialisation, then a context with a network, then validity; the first check
        // that fails is the only one the listener hears.
        if (!SdkEnvironment.getInstance().isInitialized()) {
            notifyError(listener, AdErrorCode.SDK_INIT_UNINITIALIZED.code, AdErrorCode.SDK_INIT_UNINITIALIZED.message);
            return false;
        }
        if (context == null || !NetworkUtils.isNetworkAvailable(context)) {
            notifyError(listener, AdErrorCode.SDK_NETWORK_NOTREACHABLE.code, AdErrorCode.SDK_NETWORK_NOTREACHABLE.message);
            return false;
        }
        if (!isValid()) {
            notifyError(listener, AdErrorCode.AD_INVALID_FUNCTION.code, "ad expired or already shown");
            return false;
        }
        return true;
    }

    /**
     * A null listener hears nothing, and canShow still returns false.
     */
    void notifyError(AdListener listener, int code, String message) {
        if (listener != null) {
            listener.onAdError(code, message);
        }
    }

    void onShown() {
        adInfo.setPresent();
    }

    /**
     * After onShown this returns false, so canShow lets an ad through at most once.
     */
    boolean isValid() {
        return !adInfo.isExpire() && !adInfo.isPresent();
    }
}
