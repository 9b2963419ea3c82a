/*
 * Finishes a material load after its file has been downloaded. It cancels what is queued on the
 * main handler under the ad request, builds the ad object for the load's ad type and hands it to
 * the listener, then reports a success log and unregisters the download callback. When
 * MaterialDownloadCallback submits it, it runs on a ThreadPoolUtil thread, so onAdLoaded is called
 * from that thread. All inputs come from the callback's MaterialLoadTask plus the finished
 * download's info.
 */
package com.tencent.klevin;

import android.os.Handler;

import com.tencent.klevin.ad.show.InterstitialAdImpl;
import com.tencent.klevin.ad.show.RewardAdImpl;
import com.tencent.klevin.ad.show.SplashAdImpl;
import com.tencent.klevin.ads.ad.InterstitialAd;
import com.tencent.klevin.ads.ad.InterstitialAdRequest;
import com.tencent.klevin.ads.ad.RewardAd;
import com.tencent.klevin.ads.ad.RewardAdRequest;
import com.tencent.klevin.ads.ad.SplashAd;
import com.tencent.klevin.ads.ad.SplashAdRequest;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.download.DownloadTaskInfo;
import com.tencent.klevin.logreport.LogReporter;
import com.tencent.klevin.utils.ApkDownloader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 素材下载成功的后续任务
 */
class MaterialDownloadSuccessTask implements Runnable {

    final MaterialDownloadCallback callback;
    /**
     * Finished download info; only its size is read, for the reported file size.
     */
    final DownloadTaskInfo task;

    MaterialDownloadSuccessTask(MaterialDownloadCallback callback,
                                DownloadTaskInfo task) {
        this.callback = callback;
        this.task = task;
    }

    @Override
    public void run() {
        ((Handler) callback.loadTask.klevinManager.mainHandler).removeCallbacksAndMessages(callback.loadTask.adRequest);
        ARMLog.s("KLEVINSDK_ads", "素材下载成功");
        // The ad type picks the impl class; adRequest must then be the matching request subtype or
        // the cast throws ClassCastException, and the listener is told only if it implements that
        // ad's load listener. Other ad types build nothing but still log success below.
        switch (callback.loadTask.adType) {
            case SPLASH_AD:
                SplashAdImpl splashAd = new SplashAdImpl(callback.loadTask.sspResponse,
                        (SplashAdRequest) callback.loadTask.adRequest,
                        callback.loadTask.adPath);
                if (callback.loadTask.listener instanceof SplashAd.SplashAdLoadListener) {
                    ((SplashAd.SplashAdLoadListener) callback.loadTask.listener).onAdLoaded(splashAd);
                }
                break;
            case REWARD_AD:
                RewardAdImpl rewardAd = new RewardAdImpl(callback.loadTask.sspResponse,
                        (RewardAdRequest) callback.loadTask.adRequest,
                        callback.loadTask.adPath);
                if (callback.loadTask.listener instanceof RewardAd.RewardAdLoadListener) {
                    ((RewardAd.RewardAdLoadListener) callback.loadTask.listener).onAdLoaded(rewardAd);
                }
                break;
            case INTERSTITIAL_AD:
                InterstitialAdImpl interstitialAd = new InterstitialAdImpl(callback.loadTask.sspResponse,
                        (InterstitialAdRequest) callback.loadTask.adRequest,
                        callback.loadTask.adPath);
                if (callback.loadTask.listener instanceof InterstitialAd.InterstitialAdLoadListener) {
                    ((InterstitialAd.InterstitialAdLoadListener) callback.loadTask.listener).onAdLoaded(interstitialAd);
                }
                break;
            default:
                break;
        }
        String adTechMetaData = "";
        // Integer division to kilobytes, e.g. 1,500,000 bytes gives 1464.
        long file_size = task.size / 1024;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("template", callback.loadTask.templateId);
            jsonObject.put("materital_type", callback.loadTask.materialType);
            jsonObject.put("material_size", file_size);
            // 0 marks a fresh download; MaterialLoadTask reports 1 when the file was already
            // there.
            jsonObject.put("hit_cache", 0);
            adTechMetaData = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        long time = System.currentTimeMillis() - callback.loadTask.startTime;

        LogReporter.reportRealTime(
                callback.loadTask.klevinManager.getAdTypeName(callback.loadTask.adType),
                callback.loadTask.sspResponse.requestId,
                "meterial_success",
                0,
                "",
                adTechMetaData,
                0,
                "",
                "success",
                callback.loadTask.sspRequest.position[0],
                (int)time
        );
        // Last step: unregisters the callback under the same last-path-segment file name it was
        // added with.
        ApkDownloader.removeTask(callback.loadTask.url.substring(callback.loadTask.url.lastIndexOf("/") + 1));
    }
}
