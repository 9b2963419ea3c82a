/*
 * A horizontal ProgressBar (max 100) with a centered white status text drawn on top. Once an ad is
 * set, refresh checks whether the app is installed and looks up the ad's download task in the
 * routed DownloadManager by download URL. From that it picks both the text and the bar's fill.
 * handleClick takes the matching action and refreshes again. Without an ad nothing is drawn over
 * the bar and a tap does nothing. Nothing here listens to the download, so the text changes only
 * when refresh is called.
 */
package com.tencent.klevin.ads.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.core.click.AdClickHandler;
import com.tencent.klevin.download.apkdownloader.DownloadManager;
import com.tencent.klevin.download.apkdownloader.DownloadStatus;
import com.tencent.klevin.download.apkdownloader.DownloadTask;
import com.tencent.klevin.utils.ApkFileUtils;

import java.io.File;

/**
 * The horizontal bar behind the download button's text (klevin_dialog_bottom_ad), filled to the
 * download's percentage. Given an ad (the later generation's bottom card), it is the download
 * button itself: it writes the state of the ad's APK over the bar and acts on a tap (download,
 * install, open) through the APK download service.
 */
public class LinearProgressBar extends ProgressBar {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AdInfo adInfo;
    /**
     * Shown whenever no install or download state applies; setDefaultStatus replaces it.
     */
    private String defaultStatus = "下载";
    private String status;

    public LinearProgressBar(Context context, AttributeSet attrs) {
        // Passes the horizontal bar style as the default, so the bar draws a fill rather than a
        // spinner.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 14 sp, since scaledDensity includes the user's font scale.
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
        refresh();
    }

    /** The text while the APK is not being downloaded (the ad's button label). */
    public void setDefaultStatus(String defaultStatus) {
        this.defaultStatus = defaultStatus;
        refresh();
    }

    private static DownloadManager downloads() {
        return ServiceRouter.getInstance().getService(DownloadManager.class);
    }

    /**
     * Null when the download service isn't registered, there is no ad, or the ad has no download
     * URL. Callers then fall through to the default text or to a fresh download.
     */
    private DownloadTask task() {
        DownloadManager downloadManager = downloads();
        return downloadManager != null && adInfo != null && !TextUtils.isEmpty(adInfo.getDownloadUrl())
                ? downloadManager.getTask(adInfo.getDownloadUrl()) : null;
    }

    /** Shows the state of the ad's APK: open, install, downloading, paused or the default text. */
    public void refresh() {
        if (adInfo == null) {
            return;
        }
        DownloadTask task = task();
        // Full (100) by default, so the idle button shows a filled bar. The installed and
        // downloaded states show the bar empty.
        int progress = 100;
        // The order matters: an installed app wins over a finished download, and a finished task
        // counts only while its file still exists.
        if (ApkFileUtils.isAppInstalled(getContext(), adInfo.getAppPackageName())) {
            status = "打开";
            progress = 0;
        } else if (task != null && task.state == DownloadStatus.COMPLETE && task.isFileExists()) {
            status = "安装";
            progress = 0;
        } else if (task != null && task.state == DownloadStatus.PAUSE) {
            status = "继续下载";
            progress = percent(task);
        } else if (task != null && (task.state == DownloadStatus.CREATE || task.state == DownloadStatus.WAITING
                || task.state == DownloadStatus.START || task.state == DownloadStatus.PROGRESS)) {
            progress = percent(task);
            status = "已下载" + progress + "%";
        } else {
            status = defaultStatus;
        }
        setProgress(progress);
        invalidate();
    }

    private static int percent(DownloadTask task) {
        // Measured from the file on disk rather than a counter. With totalBytes 2,000,000 and
        // 500,000 bytes written, 500000 * 100 / 2000000 = 25. The result is capped at 100 and is 0
        // while the total is unknown.
        long done = new File(task.getFilePath()).length();
        return task.totalBytes > 0 ? (int) Math.min(100, done * 100 / task.totalBytes) : 0;
    }

    /** The tap: opens the installed app, installs the downloaded APK, or downloads it. */
    public void handleClick() {
        if (adInfo == null) {
            return;
        }
        DownloadTask task = task();
        if (ApkFileUtils.isAppInstalled(getContext(), adInfo.getAppPackageName())) {
            ApkFileUtils.openApp(getContext(), adInfo.getAppPackageName());
        } else if (task != null && task.state == DownloadStatus.COMPLETE && task.isFileExists()) {
            // downloads() is not null here, because task() found a task through it.
            downloads().install(getContext(), task.getFilePath());
        } else {
            // Every other case, including a paused or running download, goes to
            // AdClickHandler.download.
            AdClickHandler.download(adInfo);
        }
        // Refreshed at once, so the text reflects whatever the action changed right away.
        refresh();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adInfo != null && status != null) {
            // Centers the text vertically. Since ascent is negative, half of descent plus ascent
            // is subtracted from the middle to give the baseline.
            float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(status, getWidth() / 2f, y, textPaint);
        }
    }
}
