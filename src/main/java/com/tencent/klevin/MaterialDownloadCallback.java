/*
 * Turns download status updates into the outcome of one material load, reading all request and
 * response data from its MaterialLoadTask. A completed download of the load's file is handed to
 * MaterialDownloadSuccessTask on the thread pool. A failed one unregisters the callback, cancels
 * work queued on the main handler under the ad request, reports an error to the listener and sends
 * a failure log with the elapsed time.
 */
package com.tencent.klevin;

import android.os.Handler;

import com.tencent.klevin.ad.show.AdErrorCode;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.download.DownloadListener2;
import com.tencent.klevin.download.DownloadPriority;
import com.tencent.klevin.download.DownloadTaskInfo;
import com.tencent.klevin.download.apkdownloader.DownloadStatus;
import com.tencent.klevin.utils.ApkDownloader;
import com.tencent.klevin.logreport.LogReporter;
import com.tencent.klevin.util.ThreadPoolUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 素材下载回调
 */
class MaterialDownloadCallback implements DownloadListener2 {
    final MaterialLoadTask loadTask;
    /**
     * Set by the first matching completion and checked by later ones.
     */
    private boolean completed;

    MaterialDownloadCallback(MaterialLoadTask loadTask) {
        this.loadTask = loadTask;
    }

    @Override
    public void onStateChanged(DownloadStatus state, DownloadTaskInfo downloadTask) {
        // Only this load's own material (a NORMAL task under its file name) is handled; status
        // changes of other downloads are ignored.
        String fileName = loadTask.url.substring(loadTask.url.lastIndexOf("/") + 1);
        // The file name is the URL's last path segment, e.g. .../res/abc.mp4 gives abc.mp4;
        // MaterialLoadTask names the download the same way, which is what makes this match.
        if (downloadTask.priority == DownloadPriority.NORMAL && fileName.equals(downloadTask.fileName)
                && state == DownloadStatus.COMPLETE && downloadTask.isComplete()) {
            // A second completion of this load is dropped, so onAdLoaded is called once.
            if (completed) {
                return;
            }
            completed = true;
            ThreadPoolUtil.getInstance().executeRunnable(new MaterialDownloadSuccessTask(this, downloadTask));
        } else if (downloadTask.priority == DownloadPriority.NORMAL && fileName.equals(downloadTask.fileName)
                && state == DownloadStatus.FAILED) {
            ApkDownloader.removeTask(fileName);
            ((Handler) loadTask.klevinManager.mainHandler).removeCallbacksAndMessages(loadTask.adRequest);
            if (loadTask.listener != null) {
                // Only "video" and "image" produce a listener error; other material types get none
                // but are still logged below.
                if (loadTask.materialType.equals("video")) {
                    loadTask.listener.onAdLoadError(AdErrorCode.AD_VIDEO_DOWNLOAD_ERROR.code, AdErrorCode.AD_VIDEO_DOWNLOAD_ERROR.message);
                } else if (loadTask.materialType.equals("image")) {
                    loadTask.listener.onAdLoadError(AdErrorCode.AD_IMAGE_DOWNLOAD_ERROR.code, AdErrorCode.AD_IMAGE_DOWNLOAD_ERROR.message);
                }
            }
            String adTechMetaData = "";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("template", loadTask.templateId);
                jsonObject.put("materital_type", loadTask.materialType);
                adTechMetaData = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Elapsed milliseconds since the load began, sent as an int.
            long time = System.currentTimeMillis() - loadTask.startTime;
            try {
                // If downloadTask.error or any response or request object read here is null, the
                // NullPointerException skips both this log and the report, and is only printed.
                ARMLog.s("KLEVINSDK_ads", "下载失败，发生异常:" + downloadTask.error.toString());

                LogReporter.reportRealTime(
                        loadTask.klevinManager.getAdTypeName(loadTask.adType),
                        loadTask.sspResponse.requestId,
                        "meterial_fail",
                        downloadTask.error.code,
                        downloadTask.error.message,
                        adTechMetaData,
                        0,
                        "",
                        "error",
                        loadTask.sspRequest.position[0],
                        (int)time
                );
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }
}
