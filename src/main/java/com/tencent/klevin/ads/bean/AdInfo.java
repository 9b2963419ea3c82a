/*
 * Wraps one ad returned by the ad service. parse() reads the creative JSON into image, video or
 * compression info and derives the remote URL and the local cache path. cacheAd() or
 * checkAdCache() then make that creative available on disk and report the outcome through
 * ICachedCallback, and cacheICardMaterial() does the same for the icard icon. SspTracking fills
 * macro placeholders in the ad's tracking URLs or bid notice URL and sends each one as a GET,
 * retrying failures with a growing delay. parse() must run before the cache methods, because the
 * creative URL, file name and local path are only set there. Cache work runs on ThreadPoolUtil
 * threads and download callbacks, and retries are posted through MainThreadHandler.
 */
package com.tencent.klevin.ads.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.ad.show.AdType;
import com.tencent.klevin.ad.wrapper.TemplateUtil;
import com.tencent.klevin.ads.stat.AdStat;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.config.AdConfig;
import okhttp3.Call;
import okhttp3.Callback;
import com.tencent.klevin.http.HttpClient;
import okhttp3.Request;
import okhttp3.Response;
import com.tencent.klevin.report.download.DownloadCallback;
import com.tencent.klevin.download.DownloadError;
import com.tencent.klevin.report.download.DownloadManager;
import com.tencent.klevin.report.download.DownloadRequest;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;
import com.tencent.klevin.report.log.LogReporter;
import com.tencent.klevin.utils.FileUtils;
import com.tencent.klevin.utils.Md5Utils;
import com.tencent.klevin.utils.MainThreadHandler;
import com.tencent.klevin.util.NetworkUtils;
import com.tencent.klevin.utils.PriceUtils;
import com.tencent.klevin.util.ThreadPoolUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the parsed state of one ad, filled by the constructor, parse(), the cache methods and
 * setters; each field carried across components must be handled in both writeToParcel and the
 * Parcel constructor.
 */
public class AdInfo implements Parcelable {
    private static final String TAG = "KLEVINSDK_adInfo";
    private final String requestId; // request id
    private final Sspservice.Ad ad; // ssp ad object

    /**
     * Placement id, copied into every Position that getPosition() builds for log reports.
     */
    private long posId = -1;
    private AdVideoInfo videoInfo;
    private AdImageInfo imageInfo;
    private AdCompressionInfo compressionInfo;
    private AdICardInfo iCardInfo;

    private String creativeUrl;
    private String creativeFileName;
    /**
     * Absolute path of the creative under adCacheDir, set by parse(). It stays null when parse()
     * finds no creative URL, and then cacheAd and checkAdCache end in onFailed because new
     * File(null) throws NullPointerException.
     */
    private String creativeLocalFile;
    /**
     * Creation time in milliseconds; isExpire() measures the ad's age from it, and it is parcelled
     * so a copy keeps the same age.
     */
    private final long loadTime;
    /**
     * Set only by setPresent() and never cleared in this class.
     */
    private boolean isPresent = false;
    /**
     * Becomes true only at the end of updateCacheMaterial; checkAdCache() leaves it unchanged.
     */
    private boolean isCached = false;
    //模版化广告
    private String webTemplateUrl; // 模版化广告模版文件地址
    /**
     * The template fields are only stored, set and parcelled here; nothing in this class reads
     * their contents.
     */
    private String webTemplate; // 模版化广告模版文件内容
    private String endcardTemplateUrl; // endcard中间帧模版文件地址
    private String endcardTemplate; // endcard中间帧模版文件内容

    private AdStat adStat;
    /**
     * Integer.MIN_VALUE marks that no win price was set; trackingImp then falls back to the ad
     * price from getECPM().
     */
    private int winPrice = Integer.MIN_VALUE;
    /**
     * Not written to the Parcel, so a copy rebuilt from a Parcel holds null here, while an object
     * made by the public constructor holds the SDK ad directory.
     */
    private File adCacheDir;

    /**
     * Does not parse the creative; call parse() before cacheAd(), checkAdCache() or
     * pauseVideoMaterialDownload(), since they rely on the fields it sets.
     */
    public AdInfo(String requestId, long posId, Sspservice.Ad ad) {
        this.requestId = requestId;
        this.posId = posId;
        this.ad = ad;
        this.isPresent = false;
        this.isCached = false;
        this.loadTime = System.currentTimeMillis();
        adCacheDir = SdkEnvironment.getInstance().getAdDir();
        adStat = new AdStat();
        winPrice = Integer.MIN_VALUE;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added to one method
     * must go at the same position in the other, or every later read shifts.
     */
    protected AdInfo(Parcel in) {
        requestId = in.readString();
        posId = in.readLong();
        ad = in.readParcelable(Sspservice.Ad.class.getClassLoader());
        videoInfo = in.readParcelable(AdVideoInfo.class.getClassLoader());
        imageInfo = in.readParcelable(AdImageInfo.class.getClassLoader());
        compressionInfo = in.readParcelable(AdCompressionInfo.class.getClassLoader());
        iCardInfo = in.readParcelable(AdICardInfo.class.getClassLoader());
        creativeUrl = in.readString();
        creativeFileName = in.readString();
        creativeLocalFile = in.readString();
        loadTime = in.readLong();
        isPresent = in.readInt() == 1;
        isCached = in.readInt() == 1;
        webTemplateUrl = in.readString();
        webTemplate = in.readString();
        endcardTemplateUrl = in.readString();
        endcardTemplate = in.readString();
        adStat = in.readParcelable(AdStat.class.getClassLoader());
        winPrice = in.readInt();
    }

    /**
     * Required by Parcelable; each instance is rebuilt through the protected Parcel constructor.
     */
    public static final Creator<AdInfo> CREATOR = new Creator<AdInfo>() {
        @Override
        public AdInfo createFromParcel(Parcel in) {
            return new AdInfo(in);
        }

        @Override
        public AdInfo[] newArray(int size) {
            return new AdInfo[size];
        }
    };

    /**
     * Every tracking URL getter goes through this null check, so an ad without tracking yields
     * null lists, which tracking() treats as nothing to send.
     */
    private Sspservice.Tracking getTracking() {
        return ad != null ? ad.tracking : null;
    }

    private String[] getClose_track_urls() {
        return getTracking() != null ? getTracking().closeTrackUrls : null;
    }

    private String[] getClick_track_urls() {
        return getTracking() != null ? getTracking().clickTrackUrls : null;
    }

    private String[] getImp_track_urls() {
        return getTracking() != null ? getTracking().impTrackUrls : null;
    }

    private String[] getPlay_track_urls() {
        return getTracking() != null ? getTracking().playTrackUrls : null;
    }

    private String[] getInteract_ad_track_urls() {
        return getTracking() != null ? getTracking().interactAdTrackUrls : null;
    }

    private String[] getImp_end_track_urls() {
        return getTracking() != null ? getTracking().impEndTrackUrls : null;
    }

    private String[] getJumpResult_track_urls() {
        return getTracking() != null ? getTracking().jumpResultTrackUrls : null;
    }

    private Sspservice.Adm getAdm() {
        return ad != null ? ad.adm : null;
    }

    private String getCreativeContent() {
        return getAdm() != null ? getAdm().creativeContent : null;
    }

    /**
     * len is the file size in bytes, hitCache separates a file found on disk from one just
     * downloaded, and time is the download duration in ms, 0 on a cache hit.
     */
    private void updateCacheMaterial(ICachedCallback callback, long len, boolean hitCache, int time) {
        // A compression bundle must match its declared MD5 before use. On a mismatch the file is
        // deleted; a cached file is downloaded again with the callback handed on to the new
        // download, while a freshly downloaded file that mismatches fails the callback. On a
        // match the bundle is unpacked into the interactive directory under its file name without
        // the extension, where InteractiveActivity looks for it. Image and video skip this step.
        if (getResType().equals("compression")) {
            //需要拷贝交互bundle
            String md5 = Md5Utils.getFileMd5(new File(creativeLocalFile));
            if (!compressionInfo.getMd5().equals(md5)) { //文件MD5不一样，重新下载压缩包
                FileUtils.deleteFileByPath(creativeLocalFile);
                if (hitCache) {
                    downloadAdMaterial(TemplateUtil.getAdType(getTemplate()), callback);
                } else {
                    callback.onFailed();
                }
                return;
            }
            try {
                File interactiveDir = SdkEnvironment.getInstance().getInteractiveDir();
                // Example: creativeFileName "bundle.zip" gives the target name "bundle"; a name
                // with no dot is used whole.
                int dotIndex = creativeFileName.lastIndexOf('.');
                File interactiveFile = new File(interactiveDir, dotIndex < 0 ? creativeFileName : creativeFileName.substring(0, dotIndex));
                FileUtils.copyFile(creativeLocalFile, interactiveFile.getAbsolutePath(), true);
            } catch (Exception e) {
                // A copy failure is logged as "file_access" with code 0 and then fails the
                // callback, so isCached stays false.
                LogReporter.reportNow(TemplateUtil.getAdTypeName(TemplateUtil.getAdType(getTemplate())), getRequestId(), "file_access",
                        0, e.toString(), "", 0, "",
                        "success", getPosition(), 0);
                callback.onFailed();
                return;
            }
        }
        // Reached by image and video files and by compression bundles that passed the MD5 check
        // and copy; for example 2,621,440 bytes is reported as 2560 KB.
        reportMaterialSuccess(len / 1024, time, hitCache);
        isCached = true;
        callback.onCached(this);
    }

    /**
     * These three notify helpers accept a null callback and then do nothing.
     */
    private static void notifyCacheAdMaterialSuccess(AdInfo adInfo, ICachedCallback callback) {
        if (callback != null) {
            callback.onCached(adInfo);
        }
    }

    private static void notifyCacheAdMaterialFailed(ICachedCallback callback) {
        if (callback != null) {
            callback.onFailed();
        }
    }

    private static void notifyCacheAdMaterialProgress(AdInfo adInfo, ICachedCallback callback, long soFar, long total) {
        if (callback != null) {
            callback.onCacheProgressChanged(adInfo, soFar, total);
        }
    }

    /**
     * Bridges DownloadManager events for the main creative to an ICachedCallback, restarting a
     * failed download with the same request and this same adapter until maxRetryCount is used up.
     */
    private class ResDownloadCallbackAdapter extends DownloadCallback {
        private long startTime = 0;
        private long downloadTime = 0;
        private DownloadRequest downloadRequest;
        private AdType adType;
        private ICachedCallback callback;
        /**
         * Kept across attempts because retryDownload passes this same adapter back to
         * DownloadManager.
         */
        private AtomicInteger retryCount = new AtomicInteger(0);
        private int maxRetryCount = 1;

        private ResDownloadCallbackAdapter(DownloadRequest downloadRequest, AdType adType, ICachedCallback callback) {
            this.downloadRequest = downloadRequest;
            this.startTime = System.currentTimeMillis();
            this.adType = adType;
            this.callback = callback;
        }

        private void setMaxRetryCount(int maxRetryCount) {
            this.maxRetryCount = maxRetryCount;
        }

        /**
         * Restarts with the original request and URL; the adapter, its retry counter and its
         * startTime stay as they were.
         */
        private void retryDownload() {
            ARMLog.i(TAG, "retryDownload ad material");
            DownloadManager.getInstance().start(downloadRequest, downloadRequest.getUrl(), this);
        }

        @Override
        public void onStarted() {
            super.onStarted();
            // Overwritten by each attempt's onStarted, so after a retry the reported time covers
            // only the latest attempt.
            this.downloadTime = System.currentTimeMillis();
        }

        @Override
        public void onCompleted(boolean isPendingTaskCalled) {
            super.onCompleted(isPendingTaskCalled);
            ARMLog.i(TAG, "素材下载成功: isPendingTaskCalled : " + isPendingTaskCalled);
            long nowTime = System.currentTimeMillis();
            // Falls back to the adapter's creation time if onStarted never fired; for example
            // created at t, started at t+200 ms and completed at t+1200 ms gives 1000 ms.
            int time = (int) (nowTime - (downloadTime == 0 ? startTime : downloadTime));
            // When the download completes but the file is not on disk, the caller is sent
            // onFailed.
            if (isCreativeFileExists()) {
                File file = creativeLocalFile != null ? new File(creativeLocalFile) : null;
                long len = file != null ? file.length() : 0;
                ARMLog.d(TAG, "素材下载成功,素材大小:" + len / 1024 + "KB");
                updateCacheMaterial(callback, len, false, time);
            } else {
                notifyCacheAdMaterialFailed(callback);
            }
        }

        @Override
        public void onFailed(DownloadError error, boolean isPendingTaskCalled) {
            super.onFailed(error, isPendingTaskCalled);
            ARMLog.w(TAG, "download ad material failed");
            // With maxRetryCount 1 the first failure reads 0 and retries, and the second reads 1
            // and falls through, so there are at most two attempts.
            if (retryCount.getAndIncrement() < maxRetryCount) {
                ARMLog.i(TAG, "download failed, retry++");
                retryDownload();
                return;
            }
            long nowTime = System.currentTimeMillis();
            int time = (int) (nowTime - (downloadTime == 0 ? startTime : downloadTime));
            // Report building is wrapped so that a JSON failure cannot stop the failure callback
            // below from firing.
            try {
                JSONObject jsobj = new JSONObject();
                jsobj.put("template", getTemplate());
                jsobj.put("materital_type", getResType());
                addWebpDownloadToJSON(jsobj);
                String extInfoStr = jsobj.toString();
                ARMLog.d(TAG,"下载失败，发生异常:" + error.getMessage());
                LogReporter.reportNow(TemplateUtil.getAdTypeName(adType), getRequestId(), "meterial_fail",
                        error.getCode(), error.getMessage(), extInfoStr, 0, "",
                        "error", getPosition(), time);
            } catch (Exception e) {
                e.printStackTrace();
            }
            notifyCacheAdMaterialFailed(callback);
        }

        @Override
        public void onProgress(long soFar, long total, int speedBytesPerSecond) {
            super.onProgress(soFar, total, speedBytesPerSecond);
            // Progress is forwarded as reported, including the progress of a retry attempt.
            notifyCacheAdMaterialProgress(AdInfo.this, callback, soFar, total);
        }
    }

    /**
     * Builds the request for creativeUrl into adCacheDir under creativeFileName, starts it, then
     * logs a "meterial_request" start event; the outcome arrives later through
     * ResDownloadCallbackAdapter.
     */
    private void downloadAdMaterial(AdType adType, ICachedCallback callback) {
        DownloadRequest.Builder builder = new DownloadRequest.Builder()
                .url(creativeUrl)
                .fileName(creativeFileName)
                .dir(adCacheDir);
        if (getResType() == "video") {
            builder.enableResume(false); // 视频不启用断点续传
        } else if (getResType() == "image"){
            //检查webp static
            AdConfig adConfig = ServiceRouter.getInstance().getService(AdConfig.class);
            // WebP is requested for image creatives only when the remote config flag webp_status
            // is on; otherwise no extra headers are sent.
            if (adConfig != null && adConfig.getBoolean("webp_status")) {
                Map<String, String> headers = new HashMap<>(1);
                addDownloadWebPHeader(headers);
                builder.headers(headers);
            }
        }
        DownloadRequest downloadRequest = builder.build();
        ResDownloadCallbackAdapter ResDownloadCallbackAdapter = new ResDownloadCallbackAdapter(downloadRequest, adType, callback);
        // Sets the retry budget that ResDownloadCallbackAdapter.onFailed checks.
        ResDownloadCallbackAdapter.setMaxRetryCount(1);
        DownloadManager.getInstance().start(downloadRequest, creativeUrl, ResDownloadCallbackAdapter);
        String extInfoStr = "";
        try {
            JSONObject jsobj = new JSONObject();
            addWebpDownloadToJSON(jsobj);
            extInfoStr =  jsobj.toString();
        } catch (JSONException e){
            e.printStackTrace();
        }
        LogReporter.report(TemplateUtil.getAdTypeName(adType), getRequestId(), "meterial_request",
                0, "", extInfoStr, 0, "",
                "start", getPosition(), 0);
    }

    /**
     * Asks the server for WebP through the Accept header; a null map is ignored.
     */
    private static void addDownloadWebPHeader(Map<String, String> headers){
        if (headers != null){
            headers.put("Accept", "image/webp");
        }
    }

    /**
     * Logs "meterial_success" with template, material type, size, hit_cache as 1 or 0 and, for
     * images, the webp flag; a JSON failure still sends the report, with an empty ext string.
     */
    private void reportMaterialSuccess(long len, int time, boolean hit_cache) {
        JSONObject jsobj = new JSONObject();
        String extInfoStr = "";
        try {
            jsobj.put("template", getTemplate());
            jsobj.put("materital_type", getResType());
            jsobj.put("material_size", len);
            jsobj.put("hit_cache", hit_cache?1:0);
            addWebpDownloadToJSON(jsobj);
            extInfoStr = jsobj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogReporter.reportNow(TemplateUtil.getAdTypeName(TemplateUtil.getAdType(getTemplate())), getRequestId(), "meterial_success",
                0, "", extInfoStr, 0, "",
                "success", getPosition(), time);
    }

    /**
     * Names the cached icon after the MD5 of its full URL plus the URL's extension, so within one
     * cacheDir the same URL maps to the same file. Example: a URL ending "/img/logo.png" gives
     * "<md5>.png", one ending "/icon" with no dot gives "<md5>.icon", and "logo.png?v=2" keeps
     * "png?v=2" as the extension.
     */
    private static String getIconLocalFilePath(File cacheDir, AdICardInfo iCardInfo) {
        if (iCardInfo == null) {
            return null;
        }
        String iconUrl = iCardInfo.getIconUrl();
        if (TextUtils.isEmpty(iconUrl)) {
            return null;
        }
        String iconFilePathName = Md5Utils.md5(iconUrl);
        String iconFileName = iconUrl.substring(iconUrl.lastIndexOf("/") + 1);
        int index = iconFileName.lastIndexOf(".");
        String iconFileExt = iconFileName.substring(index + 1);
        File file = new File(cacheDir, iconFilePathName + "." + iconFileExt);
        return file.getAbsolutePath();
    }

    /**
     * One-file download used for the icard icon; success is reported only if the file is on disk
     * after completion, with no retry and no progress forwarding.
     */
    private static void downloadFile(final AdInfo adInfo, String url, final File localFile, Map<String, String> httpHeaders, final ICachedCallback callback) {
        if (TextUtils.isEmpty(url) || localFile == null) {
            notifyCacheAdMaterialFailed(callback);
            return;
        }
        String fileName = localFile.getName();
        DownloadRequest downloadRequest = new DownloadRequest.Builder()
                .url(url)
                .fileName(fileName)
                .dir(localFile.getParentFile())
                .headers(httpHeaders)
                .build();
        DownloadManager.getInstance().start(downloadRequest, url, new DownloadCallback() {
            @Override
            public void onCompleted(boolean isPendingTaskCalled) {
                super.onCompleted(isPendingTaskCalled);
                if (localFile.exists()) {
                    notifyCacheAdMaterialSuccess(adInfo, callback);
                } else {
                    notifyCacheAdMaterialFailed(callback);
                }
            }

            @Override
            public void onFailed(DownloadError error, boolean isPendingTaskCalled) {
                super.onFailed(error, isPendingTaskCalled);
                notifyCacheAdMaterialFailed(callback);
            }
        });
    }

    /**
     * Adds webp_download as 1 or 0, only for image creatives, from the same webp_status flag that
     * decides the Accept header.
     */
    private void addWebpDownloadToJSON(JSONObject jsobj) throws JSONException {
        if("image".equals(getResType())){
            AdConfig adConfig = ServiceRouter.getInstance().getService(AdConfig.class);
            jsobj.put("webp_download", adConfig != null && adConfig.getBoolean("webp_status") ? 1 : 0);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This write order is the contract the Parcel constructor reads back; adCacheDir is not
     * written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(requestId);
        dest.writeLong(posId);
        dest.writeParcelable(ad, flags);
        dest.writeParcelable(videoInfo, flags);
        dest.writeParcelable(imageInfo, flags);
        dest.writeParcelable(compressionInfo, flags);
        dest.writeParcelable(iCardInfo, flags);
        dest.writeString(creativeUrl);
        dest.writeString(creativeFileName);
        dest.writeString(creativeLocalFile);
        dest.writeLong(loadTime);
        dest.writeInt(isPresent ? 1 : 0);
        dest.writeInt(isCached ? 1 : 0);
        dest.writeString(webTemplateUrl);
        dest.writeString(webTemplate);
        dest.writeString(endcardTemplateUrl);
        dest.writeString(endcardTemplate);
        dest.writeParcelable(adStat, flags);
        dest.writeInt(winPrice);
    }

    public String getRequestId() {
        return requestId;
    }

    public Sspservice.Ad getAd() {
        return ad;
    }

    public long getPosId() {
        return posId;
    }

    public String[] getDownload_track_urls() {
        return getTracking() != null ? getTracking().downloadTrackUrls : null;
    }

    public String[] getInstall_track_urls() {
        return getTracking() != null ? getTracking().installTrackUrls : null;
    }

    /**
     * Impressions are sent from a pool thread with any Throwable reported; other events run
     * tracking() on the caller's thread, which builds the URLs and enqueues the HTTP calls before
     * returning.
     */
    public void trackingEvent(int event, Map<String, Object> params) {
        final SspTracking tracking = new SspTracking(event, this, params);
        // 曝光上报在单独线程执行,其他上报点直接上报
        if (event == SspTracking.EVENT_TRACKING_IMP) {
            ThreadPoolUtil.getInstance().executeRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        tracking.tracking();
                    } catch (Throwable e) {
                        KlevinManager.reportException(e);
                    }
                }
            });
        } else {
            tracking.tracking();
        }
    }

    /**
     * Sends to the ad's nurl rather than its tracking lists; the event passed in is stored but
     * sendBidResult() does not read it.
     */
    public void sendBidResult(int event, Map<String, Object> params) {
        SspTracking tracking = new SspTracking(event, this, params);
        tracking.sendBidResult();
    }

    /**
     * Template id from the ad markup, 0 when absent; TemplateUtil turns it into the AdType used in
     * log reports.
     */
    public long getTemplate() {
        return getAdm() != null ? getAdm().template : 0;
    }

    public String getLandingPage() {
        return getAdm() != null ? getAdm().landingPage : null;
    }

    public String getDownloadUrl() {
        return getAdm() != null ? getAdm().downloadUrl : null;
    }

    /**
     * Takes the last path segment and cuts a query string. Example: a URL ending "/app.apk?x=1"
     * gives "app.apk"; a "?" at index 0 or 1 of the segment is left in place.
     */
    public String getDownloadFileName() {
        String downloadUrl = getDownloadUrl();
        if (!TextUtils.isEmpty(downloadUrl)) {
            String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
            if (fileName.indexOf("?") > 1) {
                fileName = fileName.substring(0, fileName.indexOf("?"));
            }
            return fileName;
        }
        return null;
    }

    public String getApkMd5() {
        return getAdm() != null ? getAdm().apkMd5 : null;
    }

    public String getAppName() {
        return getAdm() != null ? getAdm().appName : null;
    }

    public String getDeepLinkUrl() {
        return getAdm() != null ? getAdm().deepLinkUrl : null;
    }

    public String getAppPackageName() {
        return getAdm() != null ? getAdm().packageName : null;
    }

    public String getAppIconUrl() {
        return getAdm() != null ? getAdm().appIconUrl : null;
    }

    public String getDeveloper() {
        return getAdm() != null ? getAdm().developer : null;
    }

    public String getPermissionDescUrl() {
        return getAdm() != null ? getAdm().permissionDescUrl : null;
    }

    public String getPrivacyPolicyUrl() {
        return getAdm() != null ? getAdm().privacyPolicyUrl : null;
    }

    public String getAppVersion() {
        return getAdm() != null ? getAdm().appVersion : null;
    }

    public String getAppUpdateTime() {
        return getAdm() != null ? getAdm().appUpdateTime : null;
    }

    public int getDeliveryType() {
        return getAdm() != null ? getAdm().deliveryType : 0;
    }

    public String getCreativeId() {
        return getAdm() != null ? getAdm().creativeId : null;
    }

    public int getPromotedType() {
        return getAdm() != null ? getAdm().promotedType : 0;
    }

    /**
     * Takes the first of image, video or compression found, in that order, so a payload with both
     * image and video is treated as image; icard is read on its own. Returns true even when none
     * of the three keys is present, leaving the creative fields null, and false only for null
     * content or a JSON error, where fields set before the error stay set.
     */
    public boolean parse() {
        String creativeContent = getCreativeContent();
        if (creativeContent == null) {
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(creativeContent);
            if (jsonObject.has("image")) {
                imageInfo = new AdImageInfo(jsonObject.getJSONObject("image"));
                creativeUrl = imageInfo.getUrl();
            } else if (jsonObject.has("video")) {
                videoInfo = new AdVideoInfo(jsonObject.getJSONObject("video"));
                creativeUrl = videoInfo.getUrl();
            } else if (jsonObject.has("compression")) {
                compressionInfo = new AdCompressionInfo(jsonObject.getJSONObject("compression"));
                creativeUrl = compressionInfo.getUrl();
            }
            if (jsonObject.has("icard")) {
                iCardInfo = new AdICardInfo(jsonObject.getJSONObject("icard"));
            }
            if (creativeUrl != null) {
                // Example: a URL ending "/a/b/clip.mp4" gives the file name "clip.mp4" and the
                // local path "<adCacheDir>/clip.mp4"; a query string would stay part of the name.
                creativeFileName = creativeUrl.substring(creativeUrl.lastIndexOf("/") + 1);
                creativeLocalFile = new File(adCacheDir, creativeFileName).getAbsolutePath();
            }
        } catch (JSONException e) {
            ARMLog.e(TAG, "parse ad exception: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Asynchronous: a file already at creativeLocalFile counts as a cache hit and goes through
     * updateCacheMaterial with time 0; otherwise the creative is downloaded, and the callback then
     * fires from the download's callbacks.
     */
    public void cacheAd(final ICachedCallback cachedCallback) {
        ARMLog.i(TAG, "start cache ad material");
        ThreadPoolUtil.getInstance().executeRunnable(new Runnable() {
            @Override
            public void run() {
                // Exceptions become onFailed for the caller, while other Throwables such as Errors
                // go to KlevinManager.reportException and the callback is not called.
                try {
                    try {
                        File file = new File(creativeLocalFile);
                        if (file.exists()) {
                            ARMLog.i(TAG, "ad material exists");
                            long fileSize = file.length();
                            updateCacheMaterial(cachedCallback, fileSize, true, 0);
                            return;
                        }
                        downloadAdMaterial(TemplateUtil.getAdType(getTemplate()), cachedCallback);
                    } catch (Exception e) {
                        notifyCacheAdMaterialFailed(cachedCallback);
                    }
                } catch (Throwable e) {
                    KlevinManager.reportException(e);
                }
            }
        });
    }

    /**
     * Only tests that the creative file exists; unlike cacheAd it neither checks an MD5, nor
     * unpacks a bundle, nor sets isCached.
     */
    public void checkAdCache(final ICachedCallback cachedCallback) {
        ThreadPoolUtil.getInstance().executeRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    try {
                        File file = new File(creativeLocalFile);
                        if (file.exists()) {
                            cachedCallback.onCached(AdInfo.this);
                        } else {
                            cachedCallback.onFailed();
                        }
                    } catch (Exception e) {
                        cachedCallback.onFailed();
                    }
                } catch (Throwable e) {
                    KlevinManager.reportException(e);
                }
            }
        });
    }

    public void pauseVideoMaterialDownload() {
        // Pauses by URL, the same key downloadAdMaterial passes to DownloadManager.start.
        DownloadManager.getInstance().pause(creativeUrl);
    }

    /**
     * Validation and header choice run on the caller's thread. The local path is stored on
     * iCardInfo before any download, so a reader of that path should wait for onCached, and an
     * existing file counts as cached without a download.
     */
    public void cacheICardMaterial(final ICachedCallback cachedCallback) {
        if (iCardInfo == null || TextUtils.isEmpty(iCardInfo.getIconUrl())) {
            notifyCacheAdMaterialFailed(cachedCallback);
            return;
        }
        final String localIconPath = getIconLocalFilePath(adCacheDir, iCardInfo);
        if (TextUtils.isEmpty(localIconPath)) {
            ARMLog.e(TAG, "cache icard material failed, failed to get local icon path");
            notifyCacheAdMaterialFailed(cachedCallback);
            return;
        }
        iCardInfo.setLocalIconFilePath(localIconPath);
        //检查webp static
        Map<String, String> httpHeaders = null;
        AdConfig adConfig = ServiceRouter.getInstance().getService(AdConfig.class);
        if (adConfig != null && adConfig.getBoolean("webp_status")) {
            httpHeaders = new HashMap<>(1);
            addDownloadWebPHeader(httpHeaders);
        }
        final Map<String, String> finalHeaders = httpHeaders;
        ThreadPoolUtil.getInstance().executeRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    File localIconFile = new File(localIconPath);
                    if (localIconFile.exists()) {
                        notifyCacheAdMaterialSuccess(AdInfo.this, cachedCallback);
                        return;
                    }
                    // Wrapped so that the icon result is logged before being forwarded;
                    // SimpleCacheMaterialCallback drops progress.
                    downloadFile(AdInfo.this, iCardInfo.getIconUrl(), localIconFile, finalHeaders, new SimpleCacheMaterialCallback() {
                        @Override
                        public void onCached(AdInfo adInfo) {
                            ARMLog.i(TAG, "cacheICard icon success");
                            notifyCacheAdMaterialSuccess(adInfo, cachedCallback);
                        }

                        @Override
                        public void onFailed() {
                            ARMLog.i(TAG, "cacheICard icon failed");
                            notifyCacheAdMaterialFailed(cachedCallback);
                        }
                    });
                } catch (Throwable e) {
                    KlevinManager.reportException(e);
                }
            }
        });
    }

    public String getCoverInfoUrl() {
        return videoInfo != null ? (videoInfo.getCoverInfo() != null ? videoInfo.getCoverInfo().getUrl() : null) : null;
    }

    public AdVideoInfo getVideoInfo() {
        return videoInfo;
    }

    public AdImageInfo getImageInfo() {
        return imageInfo;
    }

    public AdCompressionInfo getCompressionInfo() {
        return compressionInfo;
    }

    public String getCreativeLocalFile() {
        return creativeLocalFile;
    }

    public long getLoadTime() {
        return loadTime;
    }

    public AdICardInfo getICardInfo() {
        return iCardInfo;
    }

    public boolean isPresent() {
        return isPresent;
    }

    public void setPresent() {
        isPresent = true;
    }

    public boolean isCached() {
        return isCached;
    }

    public String getCreativeUrl() {
        return creativeUrl;
    }

    public String getCreativeFileName() {
        return creativeFileName;
    }

    public boolean isCreativeFileExists() {
        return FileUtils.isFileExists(creativeLocalFile);
    }

    /**
     * Checked in the same order as parse(), which sets at most one of the three; an empty string
     * means no creative was parsed.
     */
    public String getResType() {
        if (imageInfo != null) return "image";
        if (videoInfo != null) return "video";
        if (compressionInfo != null) return "compression";
        return "";
    }

    /**
     * Builds a new Position on each call with adCount fixed at 1, for this ad's log reports.
     */
    public Sspservice.Position getPosition() {
        Sspservice.Position position = new Sspservice.Position();
        position.adCount = 1;
        position.posId = posId;
        return position;
    }

    public String getWebTemplateUrl() {
        return webTemplateUrl;
    }

    public void setWebTemplateUrl(String url) {
        webTemplateUrl = url;
    }

    public String getWebTemplate() {
        return webTemplate;
    }

    public void setWebTemplate(String template) {
        webTemplate = template;
    }

    public String getEndcardTemplateUrl() {
        return endcardTemplateUrl;
    }

    public void setEndcardTemplateUrl(String url) {
        endcardTemplateUrl = url;
    }

    public String getEndcardTemplate() {
        return endcardTemplate;
    }

    public void setEndcardTemplate(String template) {
        endcardTemplate = template;
    }

    public AdStat getAdStat() {
        return adStat;
    }

    /**
     * -1 when there is no ad; trackingImp uses this price when no win price was set.
     */
    public int getECPM() {
        return ad != null ? ad.price : -1;
    }

    /**
     * Empty string when there is no ad, which makes sendBidResult return early.
     */
    public String getNurl() {
        return ad != null ? ad.nurl : "";
    }

    public int getWinPrice() {
        return winPrice;
    }

    public void setWinPrice(int winPrice) {
        this.winPrice = winPrice;
    }

    /**
     * Expiry is in seconds: 3 hours (10,800 s) unless AdConfig exists, whose ad_expire_time then
     * replaces it. Age is truncated to whole seconds, so at 10,799,999 ms of age the ad is still
     * valid and at 10,800,000 ms it has expired.
     */
    public boolean isExpire() {
        long expire = 3 * 60 * 60; //3小时
        AdConfig adConfig = ServiceRouter.getInstance().getService(AdConfig.class);
        if (adConfig != null) {
            expire = adConfig.getLong("ad_expire_time");
        }
        return (System.currentTimeMillis() - getLoadTime()) / 1000 >= expire;
    }

    /**
     * Streaming playback is off when there is no AdConfig; otherwise disable_stream_video decides
     * per template.
     */
    public boolean enablePlayWithDownload() {
        AdConfig adConfig = ServiceRouter.getInstance().getService(AdConfig.class);
        boolean disableStreamVideo = true;
        if (adConfig != null) {
            disableStreamVideo = adConfig.isDisabled("disable_stream_video", getTemplate());
        }
        return !disableStreamVideo;
    }

    /**
     * onCached and onFailed end a cache attempt; onCacheProgressChanged is only forwarded from the
     * main creative download.
     */
    public interface ICachedCallback {

        void onCacheProgressChanged(AdInfo adInfo, long soFar, long total);

        void onCached(AdInfo adInfo);

        void onFailed();
    }

    /**
     * Lets a caller implement only the final outcome; progress calls are ignored.
     */
    public static abstract class SimpleCacheMaterialCallback implements ICachedCallback {

        @Override
        public void onCacheProgressChanged(AdInfo adInfo, long soFar, long total) {

        }

    }

    /**
     * One tracking job, created per call with the event, the ad and a macro map; tracking() or
     * sendBidResult() then fills defaults, substitutes macros and sends each URL as a GET.
     */
    public static class SspTracking {
        public static final int EVENT_TRACKING_IMP = 1;
        public static final int EVENT_TRACKING_CLICK = 2;
        public static final int EVENT_TRACKING_DOWNLOAD = 3;
        public static final int EVENT_TRACKING_INSTALL = 4;
        public static final int EVENT_TRACKING_CLOSE = 5;
        public static final int EVENT_TRACKING_PLAY = 6;
        public static final int EVENT_TRACKING_INTERACT_AD = 7;
        public static final int EVENT_TRACKING_IMPEND = 8;
        /**
         * tracking() has no case for the two bidding events, so with them it sends nothing.
         */
        public static final int EVENT_BIDDING_SUCCESS = 9;
        public static final int EVENT_BIDDING_FAILED = 10;
        public static final int EVENT_TRACKING_JUMP = 11;

        public static final String MACRO_SKIP_EVENT_TYPE = "{SKIP_EVENT_TYPE}"; // 跳过事件类型
        public static final String MACRO_AD_VIDEO_REMAIN = "{AD_VIDEO_REMAIN}"; // 当前剩余广告时长 Integer
        public static final String MACRO_PLAY_DURATION = "{PLAY_DURATION}"; // 视频已播放时长 Long/Integer
        public static final String MACRO_SCENE_ID = "{SCENE_ID}"; // 场景ID
        public static final String MACRO_CLICK_EVENT_TYPE = "{CLICK_EVENT_TYPE}"; // 当前上报类型 String
        public static final String MACRO_IMP_EVENT_TYPE = "{IMP_EVENT_TYPE}"; // 当前上报类型 String
        public static final String MACRO_AD_WIDTH = "{AD_WIDTH}"; // 当前广告展示的宽度 Integer
        public static final String MACRO_AD_HEIGHT = "{AD_HEIGHT}"; // 当前广告展示的高度 Integer
        public static final String MACRO_AD_REWARD_TRIGGER = "{AD_REWARD_TRIGGER}"; // 是否触发激励
        public static final String MACRO_IMP_DURATION = "{IMP_DURATION}"; // 广告有效曝光时长 Long/Integer
        public static final String MACRO_DOWNLOAD_EVENT_TYPE = "{DOWNLOAD_EVENT_TYPE}"; // 开始下载上报类型
        public static final String MACRO_DOWNLOAD_SCENE_TYPE = "{DOWNLOAD_SCENE_TYPE}"; // 开始下载上报场景类型
        public static final String MACRO_PLAY_EVENT_TYPE = "{PLAY_EVENT_TYPE}"; // 视频播放事件类型
        public static final String MACRO_EVENT_TYPE = "{EVENT_TYPE}"; // 事件类型
        public static final String MACRO_EVENT_PARAM = "{EVENT_PARAM}"; // 事件参数
        public static final String MACRO_INSTALL_EVENT_TYPE = "{INSTALL_EVENT_TYPE}"; // install事件类型
        public static final String MACRO_NETWORK = "{NETWORK}"; // 网络类型
        public static final String MACRO_CLIENT_TIME = "{CLIENT_TIME}"; // 客户端时间戳 毫秒
        /**
         * These macros use other delimiter styles; replaceMacro replaces any key literally, so a
         * key only has to match the text in the server's URLs.
         */
        public static final String MACRO_JUMP_RESULT = "__JUMP_RESULT__"; // 跳转结果
        public static final String MACRO_JUMP_DELIVERY_TYPE = "__DELIVERY_TYPE__"; // 交付方式

        public static final String WIN_CODE = "_WIN_CODE_";
        public static final String ADN_ID = "_ADN_ID_";
        public static final String WINNER_BID_PRICE = "_WINNER_BID_PRICE_";
        public static final String WIN_PRICE = "{WIN_PRICE}"; //胜利价格

        private int event;
        private AdInfo adInfo;
        private Map<String, Object> params;
        /**
         * Seconds before the first retry of a failed URL: 30 unless AdConfig supplies
         * ssp_report_interval. Shared by all URLs and retries of this job, so a failure of any of
         * them doubles it for the rest.
         */
        private int reportInterval = 30;

        SspTracking(int event, AdInfo adInfo, Map<String, Object> params) {
            this.event = event;
            this.adInfo = adInfo;
            this.params = params;
            AdConfig adConfig = ServiceRouter.getInstance().getService(AdConfig.class);
            if (adConfig != null) {
                reportInterval = adConfig.getInt("ssp_report_interval");
            }
        }

        /**
         * Logs each tracking result with code 0 for success, the HTTP code for a non-2xx reply, or
         * -1 for a network failure.
         */
        private void reportTracking(int code, String message, String url) {
            LogReporter.report(TemplateUtil.getAdTypeName(TemplateUtil.getAdType(adInfo.getTemplate())), adInfo.getRequestId(),
                    "tracking", code, message, "", 4, url, "error", adInfo.getPosition(), 0);
        }

        /**
         * Runs after the event defaults and only when there are URLs, so all URLs of one event
         * carry the same client time. If the network lookup throws, NETWORK stays absent and its
         * placeholder remains in the URL.
         */
        private void trackingCommon(Map<String, Object> params) {
            params.put(MACRO_CLIENT_TIME, System.currentTimeMillis());
            try {
                params.put(MACRO_NETWORK, NetworkUtils.getNetworkType(SdkEnvironment.getInstance().getContext()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Values supplied by the caller win; defaults fill only missing keys.
         */
        private void trackingImp(Map<String, Object> params) {
            if (!params.containsKey(MACRO_IMP_EVENT_TYPE)) {
                params.put(MACRO_IMP_EVENT_TYPE, "ad_imp");
            }
            if (!params.containsKey(MACRO_AD_WIDTH)) {
                params.put(MACRO_AD_WIDTH, -1);
            }
            if (!params.containsKey(MACRO_AD_HEIGHT)) {
                params.put(MACRO_AD_HEIGHT, -1);
            }
            // Uses winPrice when it was set, else the ad price, formatted by PriceUtils for this
            // request.
            if (!params.containsKey(WIN_PRICE)) {
                int ecpm = adInfo.getWinPrice() != Integer.MIN_VALUE ? adInfo.getWinPrice() : adInfo.getECPM();
                params.put(WIN_PRICE, PriceUtils.formatPrice(ecpm, adInfo.getRequestId()));
            }
        }

        private void trackingClick(Map<String, Object> params) {
            if (!params.containsKey(MACRO_CLICK_EVENT_TYPE)) {
                params.put(MACRO_CLICK_EVENT_TYPE, "ad_click");
            }
            if (!params.containsKey(MACRO_PLAY_DURATION)) {
                params.put(MACRO_PLAY_DURATION, 0);
            }
        }

        private void trackingDownload(Map<String, Object> params) {
            if (!params.containsKey(MACRO_DOWNLOAD_SCENE_TYPE)) {
                params.put(MACRO_DOWNLOAD_SCENE_TYPE, "ad_download");
            }
        }

        private void trackingClose(Map<String, Object> params) {
            if (!params.containsKey(MACRO_PLAY_DURATION)) {
                params.put(MACRO_PLAY_DURATION, 0);
            }
            if (!params.containsKey(MACRO_AD_VIDEO_REMAIN)) {
                params.put(MACRO_AD_VIDEO_REMAIN, 0);
            }
        }

        private void trackingImpEnd(Map<String, Object> params) {
            if (!params.containsKey(MACRO_PLAY_DURATION)) {
                params.put(MACRO_PLAY_DURATION, 0);
            }
        }

        /**
         * Applies every map entry with plain String.replace, so keys absent from the URL do
         * nothing, placeholders without an entry stay literal, and a null value becomes "null".
         * Example: "...?t={CLIENT_TIME}&n={NETWORK}" with CLIENT_TIME 123 and no NETWORK gives
         * "...?t=123&n={NETWORK}".
         */
        private String replaceMacro(String url, Map<String, Object> params) {
            Iterator<Map.Entry<String, Object>> entries = params.entrySet().iterator();
            while(entries.hasNext()) {
                Map.Entry<String, Object> entry = entries.next();
                url = url.replace(entry.getKey(), String.valueOf(entry.getValue()));
            }
            return url;
        }

        /**
         * Writes defaults into params, which may be the caller's own map, so the caller sees the
         * added keys after the call; install, play, interact and jump events get no event
         * defaults.
         */
        public void tracking() {
            String[] urls = null;
            if (params == null) {
                params = new HashMap<>(4);
            }
            switch (event) {
                case EVENT_TRACKING_IMP:
                    urls = adInfo.getImp_track_urls();
                    trackingImp(params);
                    break;
                case EVENT_TRACKING_CLICK:
                    urls = adInfo.getClick_track_urls();
                    trackingClick(params);
                    break;
                case EVENT_TRACKING_DOWNLOAD:
                    urls = adInfo.getDownload_track_urls();
                    trackingDownload(params);
                    break;
                case EVENT_TRACKING_INSTALL:
                    urls = adInfo.getInstall_track_urls();
                    break;
                case EVENT_TRACKING_CLOSE:
                    urls = adInfo.getClose_track_urls();
                    trackingClose(params);
                    break;
                case EVENT_TRACKING_PLAY:
                    urls = adInfo.getPlay_track_urls();
                    break;
                case EVENT_TRACKING_INTERACT_AD:
                    urls = adInfo.getInteract_ad_track_urls();
                    break;
                case EVENT_TRACKING_IMPEND:
                    urls = adInfo.getImp_end_track_urls();
                    trackingImpEnd(params);
                    break;
                case EVENT_TRACKING_JUMP:
                    urls = adInfo.getJumpResult_track_urls();
                    break;
                default:
                    break;
            }
            // Events without URLs stop here, before any common macros are added.
            if(urls == null || urls.length == 0){
                return;
            }
            trackingCommon(params);
            for (String url : urls) {
                trackingUrl(replaceMacro(url, params));
            }
        }

        /**
         * params may be null here. Like tracking(), a null params map is replaced by a fresh one.
         */
        public void sendBidResult() {
            if(adInfo == null || TextUtils.isEmpty(adInfo.getNurl())) {
                return;
            }
            if (params == null) {
                params = new HashMap<>(4);
            }
            String url = adInfo.getNurl();
            trackingCommon(params);
            trackingUrl(replaceMacro(url, params));
        }

        /**
         * Every attempt, backoff retries included, first checks isExpire(), so retries stop once
         * the ad ages out. The request is also tagged with a retry count of 5 through HttpClient,
         * and a non-2xx reply is logged without being rescheduled.
         */
        public void trackingUrl(final String url) {
            if (adInfo.isExpire()) {
                ARMLog.w(TAG, "sendRequest expire: " + url);
                return;
            }

            try {
                ARMLog.w(TAG, "sendRequest:" + url);
                Request request = new Request.Builder()
                        .url(url)
                        .get()
                        .build();
                HttpClient.setRetryCount(request, 5);
                HttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        ARMLog.e(TAG, "上报失败: " + e.toString());
                        reportTracking(-1, e.getMessage(), url);
                        // Backoff for a failed tracking request: only the failed URL is sent
                        // again after reportInterval seconds, and the interval then
                        // doubles. With the default 30 the retries come at 30 s, 60 s, 120 s, and
                        // so on, until the ad expires. A reportInterval of 0 or less turns retry
                        // off.
                        if (reportInterval > 0) {
                            MainThreadHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Only the URL that failed is sent again, with the macro
                                        // values it was first built with.
                                        trackingUrl(url);
                                    } catch (Throwable e) {
                                        KlevinManager.reportException(e);
                                    }
                                }
                            }, reportInterval * 1000);
                            // Doubled after posting, so the retry just scheduled uses the old
                            // value, for example 30 s, and the next failure waits 60 s.
                            reportInterval *= 2;
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        if (response.isSuccessful()) {
                            ARMLog.v(TAG, "上报成功");
                            reportTracking(0, "", url);
                        } else {
                            ARMLog.e(TAG, "上报失败：" + response.code());
                            reportTracking(response.code(), response.message(), url);
                        }
                    }
                });
            } catch (Exception e) {
                ARMLog.e(TAG, "catch url:" + url + " Error: " + e.toString());
            }
        }
    }
}
