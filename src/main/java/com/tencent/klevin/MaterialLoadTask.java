/*
 * Loads the material file of one ad response and delivers the ready ad to the listener. run()
 * looks up the file's download record by URL and file name. If it is already complete, the ad is
 * built and reported at once as a cache hit; otherwise a MaterialDownloadCallback is registered
 * under the file name and a download is started, and the callback finishes the load later. The
 * fields carry everything the later steps need: ad type and request for building the ad, the
 * listener, log data such as template, material type and start time, and the target directory.
 */
package com.tencent.klevin;

import android.os.Handler;

import com.tencent.klevin.ad.show.AdType;
import com.tencent.klevin.ad.show.InterstitialAdImpl;
import com.tencent.klevin.ad.show.RewardAdImpl;
import com.tencent.klevin.ad.show.SplashAdImpl;
import com.tencent.klevin.ads.ad.AdRequest;
import com.tencent.klevin.ads.ad.InterstitialAd;
import com.tencent.klevin.ads.ad.InterstitialAdRequest;
import com.tencent.klevin.ads.ad.RewardAd;
import com.tencent.klevin.ads.ad.RewardAdRequest;
import com.tencent.klevin.ads.ad.SplashAd;
import com.tencent.klevin.ads.ad.SplashAdRequest;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.download.DownloadManager2;
import com.tencent.klevin.download.DownloadPriority;
import com.tencent.klevin.download.DownloadRequest;
import com.tencent.klevin.download.DownloadTaskInfo;
import com.tencent.klevin.listener.AdLoadListener;
import com.tencent.klevin.logreport.LogReporter;
import com.tencent.klevin.protocol.sspservice.v1.nano.Sspservice;
import com.tencent.klevin.utils.ApkDownloader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告素材下载任务
 */
class MaterialLoadTask implements Runnable {
    /**
     * Supplies the main handler whose queued work for adRequest is cancelled, and the ad type name
     * used in log reports.
     */
    final KlevinManager2 klevinManager;
    final String url;
    final AdRequest adRequest;
    final AdType adType;
    final Sspservice.SspResponse sspResponse;
    final String adPath;
    final AdLoadListener listener;
    final long templateId;
    /**
     * Matched against "video" and "image" when a download fails to pick the error code, and sent
     * in the log metadata.
     */
    final String materialType;
    /**
     * Start of the load in milliseconds; every report sends the time elapsed since it.
     */
    final long startTime;
    final Sspservice.SspRequest sspRequest;
    final String saveDir;

    MaterialLoadTask(KlevinManager2 klevinManager,
                     String url,
                     AdRequest adRequest,
                     AdType adType,
                     Sspservice.SspResponse sspResponse,
                     String adPath,
                     AdLoadListener listener,
                     long templateId,
                     String materialType,
                     long startTime,
                     Sspservice.SspRequest sspRequest,
                     String saveDir) {
        this.klevinManager = klevinManager;
        this.url = url;
        this.adRequest = adRequest;
        this.adType = adType;
        this.sspResponse = sspResponse;
        this.adPath = adPath;
        this.listener = listener;
        this.templateId = templateId;
        this.materialType = materialType;
        this.startTime = startTime;
        this.sspRequest = sspRequest;
        this.saveDir = saveDir;
    }

    @Override
    public void run() {
        int slashIndex = url.lastIndexOf("/");
        // The callback, the success task and the download request below all derive the file name
        // this same way, so they agree on the key.
        String fileName = url.substring(slashIndex + 1);
        DownloadTaskInfo downloadTask = DownloadManager2.getInstance().getTaskInfo(url, fileName);
        // Cache hit: the file was downloaded before, so no download starts and the ad is delivered
        // on the current thread.
        if (ApkDownloader.isTaskComplete(downloadTask)) {
            //素材已存在
            ((Handler) klevinManager.mainHandler).removeCallbacksAndMessages(adRequest);
            ARMLog.s("KLEVINSDK_ads", "素材已存在");
            // Same per-type construction as after a download: adRequest must be the matching
            // request subtype, and the listener is called only if it implements the matching load
            // listener.
            switch (adType) {
                case SPLASH_AD:
                    SplashAdImpl splashAd = new SplashAdImpl(sspResponse, (SplashAdRequest) adRequest, adPath);
                    if (listener instanceof SplashAd.SplashAdLoadListener) {
                        ((SplashAd.SplashAdLoadListener) listener).onAdLoaded(splashAd);
                    }
                    break;
                case REWARD_AD:
                    RewardAdImpl rewardAd = new RewardAdImpl(sspResponse, (RewardAdRequest) adRequest, adPath);
                    if (listener instanceof RewardAd.RewardAdLoadListener) {
                        ((RewardAd.RewardAdLoadListener) listener).onAdLoaded(rewardAd);
                    }
                    break;
                case INTERSTITIAL_AD:
                    InterstitialAdImpl interstitialAd = new InterstitialAdImpl(sspResponse, (InterstitialAdRequest) adRequest, adPath);
                    if (listener instanceof InterstitialAd.InterstitialAdLoadListener) {
                        ((InterstitialAd.InterstitialAdLoadListener) listener).onAdLoaded(interstitialAd);
                    }
                    break;
                default:
                    break;
            }
            String adTechMetaData = "";
            long file_size = downloadTask.size / 1024;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("template", templateId);
                jsonObject.put("materital_type", materialType);
                jsonObject.put("material_size", file_size);
                // 1 marks a cache hit, against 0 after a fresh download.
                jsonObject.put("hit_cache", 1);
                adTechMetaData = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            long time = System.currentTimeMillis() - startTime;

            LogReporter.reportRealTime(
                    klevinManager.getAdTypeName(adType),
                    sspResponse.requestId,
                    "meterial_success",
                    0,
                    "",
                    adTechMetaData,
                    0,
                    "",
                    "success",
                    sspRequest.position[0],
                    (int)time
            );
        } else {
            // The callback keeps a reference to this task, which is how the later success or
            // failure path reaches the request, listener and log data.
            MaterialDownloadCallback callback = new MaterialDownloadCallback(this);
            // Registered before startDownload so the callback is in place when the download begins
            // reporting state.
            ApkDownloader.addTask(url.substring(url.lastIndexOf("/") + 1), callback);

            //进行素材下载
            DownloadRequest request = new DownloadRequest.DownloadRequestBuilder(url)
                    .setFileName(url.substring(url.lastIndexOf("/") + 1))
                    .setDirPath(saveDir)
                    .setAutoStart(true)
                    .setPriority(DownloadPriority.NORMAL)
                    .build();
            // NORMAL priority and the file name set above are what MaterialDownloadCallback
            // filters on; changing either stops it from recognising this download.
            DownloadManager2.getInstance().startDownload(request);
        }
    }
}
