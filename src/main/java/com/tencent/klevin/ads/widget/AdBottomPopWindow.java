/*
 * Shows a bottom pop-up card for a reward ad's app download and turns the card's action button
 * into a small download-state machine. The constructor inflates the layout, finds the views, binds
 * the ad and only then picks the click target, because the click-area lookup needs the template
 * read from the ad. bindData fills in the texts, then checks the stored download task on a pool
 * thread and calls one of the show* methods. Each show* method posts to the main thread, updates
 * the button and sets the shared state field. onClick reads that field to choose between starting
 * the download and opening the installed app.
 */
package com.tencent.klevin.ads.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.klevin.KlevinManager2;
import com.tencent.klevin.R;
import com.tencent.klevin.ads.ad.RewardAd;
import com.tencent.klevin.ads.bean.AdBean;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.config.AdConfigStore;
import com.tencent.klevin.download.DownloadManager2;
import com.tencent.klevin.download.DownloadTaskInfo;
import com.tencent.klevin.download.apkdownloader.DownloadStatus;
import com.tencent.klevin.protocol.sspservice.v1.nano.Sspservice;
import com.tencent.klevin.utils.ApkDownloader;
import com.tencent.klevin.utils.ApkFileUtils;
import com.tencent.klevin.utils.ClickThrottle;
import com.tencent.klevin.utils.DeviceInfo;
import com.tencent.klevin.utils.MainThreadHandler;
import com.tencent.klevin.util.ReportManager;
import com.tencent.klevin.utils.StringUtils;
import com.tencent.klevin.util.ThreadPoolUtil;

import org.json.JSONObject;

public class AdBottomPopWindow extends BasePopWindow implements View.OnClickListener {

    private static String TAG = "KLEVINSDK_adPopWindow";
    private AdBean adBean;

    private ImageView logoView;
    private TextView titleView;
    private TextView descView;
    private TextView actionTextView;
    private LinearProgressBar progressBar;

    private RewardAd.RewardAdListener listener;

    /**
     * Template id taken from the ad's Adm. It stays 0 until bindData finds a non-null Adm, and
     * bindClickListener uses it to pick the click area.
     */
    private long template;

    /**
     * Written only inside the main-thread runnables posted by the show* methods and read by
     * onClick. Code 1002 makes a click do nothing beyond the listener callback and the click
     * report.
     */
    private int state = 1001; //下载状态 下载:1001 下载中:1002 待安装:1003 恢复下载：1004 已安装:1005

    public AdBottomPopWindow(View anchor, AdBean adBean, RewardAd.RewardAdListener listener) {
        super(anchor,false,null);
        setContentLayout(R.layout.klevin_dialog_bottom_ad);
        this.listener = listener;
        initViews();
        bindData(adBean);
        bindClickListener();
    }

    private void bindClickListener() {
        // A click area of 0 makes only the action text clickable; any other value makes the whole
        // card clickable.
        if (AdConfigStore.getInstance().getClickArea(template) == 0) {
            actionTextView.setOnClickListener(this);
        } else {
            container.setOnClickListener(this);
        }
    }

    private void initViews() {
        titleView = (TextView) container.findViewById(R.id.klevin_tv_ad_title);
        descView = (TextView) container.findViewById(R.id.klevin_tv_ad_description);
        actionTextView = (TextView) container.findViewById(R.id.tv_download_progress_content);
        progressBar = (LinearProgressBar) container.findViewById(R.id.klevin_btn_download);
        // Starts the bar full, the same progress that showDownloadState sets for the initial
        // download state.
        progressBar.setProgress(100);
        logoView = (ImageView) container.findViewById(R.id.klevin_iv_ad_logo);
    }

    public void bindData(AdBean bean) {
        try {
            adBean = bean;
            Sspservice.Adm adm;
            // template keeps its previous value when the bean or its Adm is null.
            if (bean != null && (adm = bean.getAdm()) != null) {
                template = adm.template;
            }
            // A null bean makes this call throw, and the catch below turns that into a log line. A
            // missing title or desc falls back to the placeholder texts, and a missing btn_label
            // leaves the layout's own button text.
            JSONObject json = adBean.getIcard();
            titleView.setText(json.has("title") ? json.optString("title") : "消息卡标题");
            descView.setText(json.has("desc") ? json.optString("desc") : "消息卡描述");
            if (json.has("btn_label")) {
                actionTextView.setText(json.optString("btn_label"));
            }
            // The task lookup runs off the main thread, and its results reach the views only
            // through the show* methods, which post back to the main thread.
            ThreadPoolUtil.getInstance().executeRunnable(new Runnable() {
                @Override
                public void run() {

                    // With the downloader disabled, the button keeps its initial download state.
                    if (AdConfigStore.getInstance().isDownloaderDisabled()) {
                        return;
                    }
                    DownloadTaskInfo task = DownloadManager2.getInstance().
                            getTaskInfo(adBean.getDownload_url(),
                                    StringUtils.getFileName(adBean.getDownload_url()));

                    // A completed task shows open if the package is installed, install if the file
                    // is still on disk, and download again if the file is gone. Besides that, only
                    // a paused task changes the button, to resume at its saved progress. No task,
                    // or any other status, leaves the initial state.
                    if (task != null && task.state == DownloadStatus.COMPLETE) {
                        if (ApkFileUtils.isAppInstalled(KlevinManager2.getInstance().getContext(), task.packageName)) {
                            ARMLog.d("KLEVINSDK_downloadApk", KlevinManager2.getInstance().getContext().getString(R.string.klevin_init_rewardpage_apk_installed, task.packageName));
                            showOpenState();
                        } else if (task.fileExists()) {
                            ARMLog.d("KLEVINSDK_downloadApk", KlevinManager2.getInstance().getContext().getString(R.string.klevin_init_rewardpage_task_complete, task.fileName));
                            showInstallState();
                        } else {
                            showDownloadState();
                        }
                    } else if (task != null && task.state == DownloadStatus.PAUSE) {
                        showResumeState(task.progress);
                    }
                }
            });


        } catch (Exception e) {
            e.getMessage();
            ARMLog.e(TAG, "adsPop init fail");
        }
    }


    /**
     * Not called in this class; the caller passes the template. Template 102 gets a card 40dp
     * narrower than the real screen width, so with the 20dp end offset it leaves 20dp on each
     * side, and 90dp high. Any other template gets a fixed 335dp by 70dp card. Both are placed
     * 20dp from the bottom and end.
     */
    public void layoutByTemplate(long temp) {
        if (temp == 102L) {
            showWithSize(DeviceInfo.getRealScreenWidth(context) - DeviceInfo.dpToPx(context, 40.0F), DeviceInfo.dpToPx(context, 90.0F), DeviceInfo.dpToPx(context, 20.0F), DeviceInfo.dpToPx(context, 20.0F));
        } else {
            showWithSize(DeviceInfo.dpToPx(context, 335.0F), DeviceInfo.dpToPx(context, 70.0F), DeviceInfo.dpToPx(context, 20.0F), DeviceInfo.dpToPx(context, 20.0F));
        }
    }

    /**
     * Each show* method posts to the main thread, so it may be called from any thread. The state
     * field changes only when the posted runnable runs.
     */
    public void showDownloadState() {
        MainThreadHandler.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(100);
                actionTextView.setTextSize(14.0F);
                actionTextView.setTextColor(KlevinManager2.getInstance().
                        getContext().getResources().
                        getColor(R.color.klevin_reward_downloading_progressbar_default_content_color));
                actionTextView.setText("下载");
                state = 1001;
            }
        });
    }

    /**
     * The progress value is used as given, on the bar and as a percent in the text. For example,
     * 37 sets the bar to 37 and puts 37% in the label.
     */
    public void showDownloadProgress(final int progress) {
        MainThreadHandler.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(progress);
                actionTextView.setTextSize(11.0F);
                actionTextView.setTextColor(KlevinManager2.getInstance().
                        getContext().getResources().
                        getColor(R.color.klevin_reward_downloading_progressbar_content_color));
                actionTextView.setText("已下载" + progress + "%");
                state = 1002;
            }
        });
    }

    /**
     * The install and open states both empty the bar and use the install text color; they differ
     * only in label and state code.
     */
    public void showInstallState() {
        MainThreadHandler.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(0);
                actionTextView.setTextSize(14.0F);
                actionTextView.setTextColor(KlevinManager2.getInstance().
                        getContext().getResources().
                        getColor(R.color.klevin_reward_install_progressbar_content_color));
                actionTextView.setText("安装");
                state = 1003;
            }
        });
    }

    public void showOpenState() {
        MainThreadHandler.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(0);
                actionTextView.setTextSize(14.0F);
                actionTextView.setTextColor(KlevinManager2.getInstance().
                        getContext().getResources().
                        getColor(R.color.klevin_reward_install_progressbar_content_color));
                actionTextView.setText("打开");
                state = 1005;
            }
        });
    }

    /**
     * Unlike the other states, this keeps the current text size and color and changes only the
     * bar, label and state.
     */
    public void showResumeState(final int progress) {
        MainThreadHandler.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(progress);
                actionTextView.setText("恢复下载");
                state = 1004;
            }
        });
    }

    /**
     * Posting through logoView lets a bitmap loaded on another thread be set on the UI thread.
     */
    public void setLogo(final Bitmap bitmap) {
        logoView.post(new Runnable() {
            @Override
            public void run() {
                logoView.setImageBitmap(bitmap);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Throttled clicks return before the listener callback and the click report, so neither
        // fires for them.
        if (ClickThrottle.isFastClick()) {
            return;
        }
        if (listener != null) {
            listener.onAdClick();
        }
        ReportManager.getInstance().report(adBean.getClick_track_urls(), "ad_click",
                "{CLICK_EVENT_TYPE}");
        // The download, install and resume states all call ApkDownloader.startDownload with the
        // same URL and bean. The anchor's context must be an Activity, or the cast throws.
        if (state == 1001) {
            ARMLog.d("KLEVINSDK_downloadApk", "激励广告页下载点击，状态为未下载");
            ApkDownloader.startDownload((Activity) anchorView.getContext(), adBean.getDownload_url(), adBean);
        } else if (state == 1003) {
            ARMLog.d("KLEVINSDK_downloadApk", "激励广告页下载点击，状态为已下载待安装");
            ApkDownloader.startDownload((Activity) anchorView.getContext(), adBean.getDownload_url(), adBean);
        } else if (state == 1004) {
            ARMLog.d("KLEVINSDK_downloadApk", "激励广告页下载点击，状态为暂停");
            ApkDownloader.startDownload((Activity) anchorView.getContext(), adBean.getDownload_url(), adBean);
        } else if (state == 1005) {
            ARMLog.d("KLEVINSDK_downloadApk", "激励广告页下载点击，状态为已安装");
            // Opening uses the package name from the ad's Adm, not the one stored in the download
            // task.
            ApkFileUtils.openApp(KlevinManager2.getInstance().getContext(), adBean.getAdm().packageName);
        }
    }
}
