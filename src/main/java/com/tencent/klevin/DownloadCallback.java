/*
 * Handles the HTTP response of one ad material download for KleinManager. On success a pool thread
 * writes the body to the local path of its ad type, stores the ad's response JSON and that path in
 * preferences, marks the type's material ready and tells the caller; with isAutoShow it then shows
 * the ad at once. Failures of the request, the HTTP status or the write end the manager's
 * preparing state and call onFail with 901, and request and status failures also clear the type's
 * ready flag. All of this reads and writes the manager's fields directly.
 */
package com.tencent.klevin;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.tencent.klevin.base.callback.KleinResponseCallback;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.base.retrofit.Callback;
import com.tencent.klevin.util.SPUtils;
import com.tencent.klevin.util.ThreadPoolUtil;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class DownloadCallback implements Callback<ResponseBody> {

    private static final String TAG = "KLEINSDK_KleinManager";

    /**
     * Ad type codes: each picks the download path, the two preference keys and the ready flag
     * handled below; any other value matches no case.
     */
    private static final int AD_TYPE_SPLASH = 1;
    private static final int AD_TYPE_REWARD = 2;
    private static final int AD_TYPE_INTERSTITIAL = 3;

    /**
     * Preference keys in pairs: one holds the ad's response as JSON, the other the file path its
     * material was written to.
     */
    private static final String INTENT_ADS_SPLASH = "adsSplash";
    private static final String INTENT_SPLASH_FILE_PATH = "adsSplashFilePath";
    private static final String INTENT_ADS_REWARD = "adsReward";
    private static final String INTENT_ADS_REWARD_FILE_PATH = "adsRewardFilePath";
    private static final String INTENT_ADS_INTERSTITIAL = "adsInterstitial";
    private static final String INTENT_INTERSTITIAL_FILE_PATH = "interstitialFilePath";

    private final KleinManager manager;
    private final int adType;
    private final Context context;
    private final KleinResponseCallback callback;
    private final Boolean isAutoShow;

    /**
     * One instance serves one download, so adType stays fixed for every callback it gets.
     */
    DownloadCallback(KleinManager manager, int adType, Context context, KleinResponseCallback callback, Boolean isAutoShow) {
        this.manager = manager;
        this.adType = adType;
        this.context = context;
        this.callback = callback;
        this.isAutoShow = isAutoShow;
    }

    /**
     * Start and completion need nothing; all work is in onResponse and onFailure.
     */
    @Override
    public void onStart(Call<ResponseBody> call) {
    }

    @Override
    public void onCompleted(Call<ResponseBody> call) {
    }

    @Override
    public void onResponse(final Call<ResponseBody> call, final Response<ResponseBody> response) {
        try {
            // Only a successful response body is written; any other status goes to the else branch
            // below.
            if (response.isSuccessful()) {
                Log.d(TAG, "开始下载" + response.body());
                // Write the resource to storage off the callback thread
                ThreadPoolUtil.getInstance().executeRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // The path comes from the static download path KleinManager keeps for this
                        // ad type, and the same value is saved to preferences after a good write.
                        String path = "";
                        switch (adType) {
                            case AD_TYPE_SPLASH:
                                path = KleinManager.downloadSplashLocalPath;
                                break;
                            case AD_TYPE_REWARD:
                                path = KleinManager.downloadRewardLocalPath;
                                break;
                            case AD_TYPE_INTERSTITIAL:
                                path = KleinManager.downloadInterstitialLocalPath;
                                break;
                        }
                        // Writes the response body to that path; the Boolean result picks the
                        // success or failure branch.
                        Boolean result = manager.writeFileToSDCard(response.body(), path);
                        Log.d(TAG, "保存结果 : " + result);

                        // Both the serialised response and the path are stored before the ready
                        // flag is set, so in this branch the flag goes true only after the
                        // preferences hold them.
                        if (result) {
                            switch (adType) {
                                case AD_TYPE_SPLASH:
                                    SPUtils.SPSaveStringInMain(context, INTENT_ADS_SPLASH, new Gson().toJson(manager.adsSplashResponse));
                                    SPUtils.SPSaveStringInMain(context, INTENT_SPLASH_FILE_PATH, path);
                                    manager.splashResReady = true;
                                    break;
                                case AD_TYPE_REWARD:
                                    SPUtils.SPSaveStringInMain(context, INTENT_ADS_REWARD, new Gson().toJson(manager.adsRewardResponse));
                                    SPUtils.SPSaveStringInMain(context, INTENT_ADS_REWARD_FILE_PATH, path);
                                    manager.rewardResReady = true;
                                    break;
                                case AD_TYPE_INTERSTITIAL:
                                    SPUtils.SPSaveStringInMain(context, INTENT_ADS_INTERSTITIAL, new Gson().toJson(manager.adsInterstitialResponse));
                                    SPUtils.SPSaveStringInMain(context, INTENT_INTERSTITIAL_FILE_PATH, path);
                                    manager.interstitialResReady = true;
                                    break;
                            }
                            // The manager's call and preparing state are cleared before the caller
                            // hears of success, so showAD below runs with no download pending.
                            manager.mCall = null;
                            manager.mIsPreparing = false;
                            callback.onSuccess(2000);
                            ARMLog.i(TAG, "素材下载成功");
                            // With auto show the ad is shown right after the success callback,
                            // with the same context and callback.
                            if (isAutoShow) {
                                manager.showAD(context, adType, callback);
                            }
                        } else {
                            // A failed write leaves the ready flag as it was and reports the same
                            // 901 as a failed request.
                            manager.mIsPreparing = false;
                            manager.onFail(901);
                        }
                    }
                });
            } else {
                // A non-successful status writes nothing: the type's ready flag is cleared,
                // preparing ends and onFail gets 901.
                ARMLog.d(TAG, "下载失败");
                if (adType == AD_TYPE_SPLASH) {
                    manager.splashResReady = false;
                }
                if (adType == AD_TYPE_REWARD) {
                    manager.rewardResReady = false;
                }
                if (adType == AD_TYPE_INTERSTITIAL) {
                    manager.interstitialResReady = false;
                }
                manager.mIsPreparing = false;
                manager.onFail(901);
            }
        } catch (Exception e) {
            // Only exceptions thrown on this thread land here; preparing ends but onFail is not
            // called.
            manager.mIsPreparing = false;
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // Request-level failure: the same clean-up as a failed status, logged to both logs.
        ARMLog.e(TAG, "executeDownload failed : " + t.getMessage());
        Log.e(TAG, "executeDownload onFailure:" + t.toString() + "");

        if (adType == AD_TYPE_REWARD) {
            manager.rewardResReady = false;
        }
        if (adType == AD_TYPE_SPLASH) {
            manager.splashResReady = false;
        }
        if (adType == AD_TYPE_INTERSTITIAL) {
            manager.interstitialResReady = false;
        }
        manager.mIsPreparing = false;
        manager.onFail(901);
    }
}
