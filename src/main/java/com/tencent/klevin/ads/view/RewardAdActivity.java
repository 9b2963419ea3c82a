/*
 * Plays a rewarded video ad full screen, counts down to the reward and to the close button, then
 * ends on an end card. onCreate reads the intent extras and ad data, builds the views and one of
 * two bottom views (the older pop-up for adBean, or the later bottom view when adInfo is set),
 * then starts the VideoView and a one-second CountDownTimer. The timer ticks grant the reward,
 * send quartile tracking and reveal the close button. Pausing and resuming share playedMillis,
 * timerRunning and the exit dialog's state. Completion shows the end card, while an error or a
 * close goes through closeAd, which notifies the listener and finishes the activity.
 */
package com.tencent.klevin.ads.view;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.tencent.klevin.KlevinManager2;
import com.tencent.klevin.R;
import com.tencent.klevin.ad.show.AdErrorCode;
import com.tencent.klevin.ad.show.AdType;
import com.tencent.klevin.ad.show.RewardAdImpl;
import com.tencent.klevin.ad.wrapper.RewardAdWrapper;
import com.tencent.klevin.ads.ad.RewardAd;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.widget.AdBottomPopWindow;
import com.tencent.klevin.ads.widget.ConfirmDialog;
import com.tencent.klevin.ads.widget.EndCard;
import com.tencent.klevin.ads.widget.RewardBottomAdView;
import com.tencent.klevin.ads.widget.RewardEndCardView;
import com.tencent.klevin.ads.widget.RewardWebEndCard;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.config.AdConfig;
import com.tencent.klevin.core.click.AdClickHandler;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.config.AdConfigStore;
import com.tencent.klevin.logreport.LogReporter;
import com.tencent.klevin.download.DownloadListener2;
import com.tencent.klevin.download.DownloadManager2;
import com.tencent.klevin.download.DownloadTaskInfo;
import com.tencent.klevin.download.apkdownloader.DownloadStatus;
import com.tencent.klevin.utils.ApkDownloader;
import com.tencent.klevin.utils.BitmapLoader;
import com.tencent.klevin.utils.ClickThrottle;
import com.tencent.klevin.utils.FileUtils;
import com.tencent.klevin.util.ReportManager;
import com.tencent.klevin.utils.StringUtils;
import com.tencent.klevin.util.ThreadPoolUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardAdActivity extends BaseActivity {

    private TextView countdownText;
    private TextView tipText;       // 倒计时提示
    private ImageView soundIcon;
    private ImageView closeButton;  // 关闭按钮
    ImageView bgImage;   // 封面图
    private FrameLayout videoContainer;    // 视频容器
    private VideoView videoView;
    private RelativeLayout rootLayout;     // 根布局
    // 尾帧视图
    private RelativeLayout endCardRoot;    // 尾帧根布局
    private ImageView endCardAppIcon;      // 尾帧图标
    private TextView endCardAppName;       // 尾帧标题
    private TextView endCardAppDesc;       // 尾帧描述
    private Button endCardDownloadBtn;     // 尾帧下载按钮
    /**
     * Milliseconds, replaced by adBean.getDuration() in readIntentParams; the timer length, the
     * quartile thresholds and the reward cap are all derived from it, not from the video file's
     * own length.
     */
    private long duration = 3000L;
    /**
     * Set once, on the first onPrepared; resumeVideo seeks here after completion so a resume lands
     * on the last frame instead of replaying.
     */
    private int videoLength; // 视频时长（毫秒）

    /**
     * 1 means audible and 0 muted; the value is passed straight to MediaPlayer.setVolume, so it
     * must stay 0 or 1.
     */
    private int volumeOn = 1;
    private CountDownTimer countDownTimer;

    /**
     * Created only when adInfo is null, and set to null once the end card shows, so the download
     * listener and onResume must null-check it.
     */
    private AdBottomPopWindow rewardView; // 底部和尾帧广告信息弹出框
    // A wrapper's ad: the later generation's bottom card and end card
    private RewardBottomAdView bottomView;
    /**
     * Whichever end card ended up shown (web or native fallback); onDestroy destroys it.
     */
    private EndCard endCard;
    /**
     * Captured from the first onPrepared through prepareVolume; resumeVideo and updateVolume do
     * nothing with the player until it is set.
     */
    private MediaPlayer mediaPlayer;
    private boolean videoFinished = false;
    /**
     * Keeps startTimer from stacking a second countdown when onResume and the dialog both resume;
     * only cancelTimer clears it, so it stays true after onFinish.
     */
    private boolean timerRunning = false;
    /**
     * Limits show and impression reporting to the first onPrepared; later prepares only reapply
     * volume and layout.
     */
    private boolean prepared = false;

    /**
     * Progress of playback as full duration minus time left in the current run, refreshed every
     * tick; the seek position and the resumed timer length come from it.
     */
    private int playedMillis = 0;

    /**
     * Whole seconds left in the current countdown run, truncated (14990 ms gives 14).
     */
    private int remainingSeconds;
    /**
     * Set by closeAd so the pauseVideo triggered by onPause while finishing sends no pause
     * tracking.
     */
    private boolean adClosed = false;
    /**
     * After a playback error, pauseVideo leaves the VideoView untouched.
     */
    private boolean videoError = false;

    // 屏幕方向，102 为竖屏
    private long orientationType = 102L;

    /**
     * Seconds of watching required for the reward; 0, or a value at or past the video's seconds,
     * is normalised to the whole video in initRewardSeconds.
     */
    private int rewardDuration = 0;
    /**
     * Seconds still needed for the reward; at 0 or below, the close button skips at once instead
     * of asking to confirm.
     */
    private int rewardRemainSeconds;
    /**
     * Ensures onRewardGranted runs once even though both onTick and onFinish can trigger it.
     */
    private boolean rewardGranted = false;


    /**
     * Built lazily once and reused; onPause and onResume check isShowing to avoid fighting the
     * dialog over playback.
     */
    private ConfirmDialog exitDialog;

    /**
     * Intent extra, default 5, sent back unchanged as {AD_REWARD_TRIGGER} in impression tracking.
     */
    protected int rewardTrigger = 5;
    /**
     * Bound in onCreate before initViews, because both bottom-view constructors receive it.
     */
    private RewardAd.RewardAdListener adListener;

    private long lastProgressTime;
    /**
     * Set on DELETE so a PAUSE arriving after the task is removed does not show the resume state;
     * cleared on CREATE.
     */
    private boolean downloadCancelled;

    /**
     * Filled on a worker thread by loadIcon; the native end card reads it and may get null if
     * loading has not finished.
     */
    private Bitmap iconBitmap;

    /**
     * Registered in onCreate and removed in onDestroy, both only when the downloader is not
     * disabled by config; it hears every task, so each event is filtered below.
     */
    private final DownloadListener2 downloadListener = new DownloadListener2() {
        @Override
        public void onStateChanged(DownloadStatus state, DownloadTaskInfo task) {
            // The adInfo path never has the pop-up, and showEndCard nulls it, so in those states
            // download events are dropped.
            if (rewardView == null) {
                return;
            }

            // A task belongs to this ad when its file name equals the name derived from the ad's
            // download URL.
            if (!task.fileName.equals(StringUtils.getFileName(adBean.getDownload_url()))) {
                return;
            }

            if (state == DownloadStatus.PROGRESS) {
                // 限制进度刷新频次，避免刷新太快 UI 卡住
                if (task.progress < 5) {
                    if (task.progress > 1 && System.currentTimeMillis() - lastProgressTime <= 200L) {
                        return;
                    } else if (task.progress <= 1) {
                        rewardView.showDownloadProgress(1);
                        return;
                    }
                } else if (System.currentTimeMillis() - lastProgressTime <= 1000L) {
                    // 1s 刷新一次
                    return;
                }
                lastProgressTime = System.currentTimeMillis();
                rewardView.showDownloadProgress(task.progress);
            } else if (state == DownloadStatus.CREATE) {
                // A new task starts the bar at 1 and re-enables the resume state for later pauses.
                rewardView.showDownloadProgress(1);
                downloadCancelled = false;
            } else if (state == DownloadStatus.COMPLETE) {
                ARMLog.d("KLEVINSDK_downloadApk",
                        KlevinManager2.getInstance().getContext().getString(R.string.klevin_rewardpage_task_complete, task.fileName));
                // The pop-up switches to its install state once the file is complete.
                rewardView.showInstallState();
            } else if (state == DownloadStatus.PAUSE) {
                if (!downloadCancelled) {
                    rewardView.showResumeState(task.progress);
                }
            } else if (state == DownloadStatus.DELETE) {
                downloadCancelled = true;
                rewardView.showDownloadState();
            }
        }
    };

    /**
     * 读取 Intent 参数
     */
    private void readIntentParams() {
        // Must run before initViews and startPlayback: orientation and the sound icon read
        // orientationType and volumeOn, and the timer reads duration.
        rewardTrigger = getIntent().getIntExtra("adRewardTrigger", 5);
        orientationType = adBean.getOrientationType();
        duration = adBean.getDuration();
        Log.i("KLEVINSDK_rewardAd", "video duration: " + duration);
        rewardDuration = getIntent().getIntExtra("adRewardDuration", 0);
        // autoMute true starts muted (0); absent or false starts audible (1).
        volumeOn = getIntent().getBooleanExtra("autoMute", false) ? 0 : 1;
    }

    /**
     * Loads the icard icon off the UI thread into iconBitmap and hands it to the pop-up's logo;
     * any exception is printed and leaves iconBitmap null.
     */
    private void loadIcon() {
        final JSONObject icard = adBean.getIcard();
        ThreadPoolUtil.getInstance().executeRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    // A missing "icon" key passes null to the loader.
                    iconBitmap = BitmapLoader.loadBitmap(icard.has("icon") ? icard.optString("icon") : null);
                    // 设置 Logo
                    if (rewardView != null) rewardView.setLogo(iconBitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化 UI 控件
     */
    private void initViews() {
        // 设置屏幕方向
        if (orientationType == 102L) {
            // 102 is portrait; every other value requests sensor landscape.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        countdownText = findViewById(R.id.klevin_tv_countdown);
        tipText = findViewById(R.id.klevin_tv_tip);
        bgImage = findViewById(R.id.klevin_iv_image_bg);
        soundIcon = findViewById(R.id.klevin_iv_sound);
        closeButton = findViewById(R.id.klevin_ad_iv_close);
        videoContainer = findViewById(R.id.klevin_vv_video_container);
        rootLayout = findViewById(R.id.klevin_rl_reward_ad_root);
        // Exactly one bottom view is created, chosen by whether adInfo is present; the other stays
        // null for the whole life of the screen.
        if (adInfo != null) {
            bottomView = new RewardBottomAdView(rootLayout, adInfo, adListener);
        } else {
            rewardView = new AdBottomPopWindow(rootLayout, adBean, adListener);
        }

        // Called after the pop-up exists, so the worker can give it the logo; if the pop-up is
        // null the bitmap is only stored.
        loadIcon();

        // The starting icon reflects volumeOn: the mute icon at 0, the sound icon at 1.
        if (volumeOn == 0) {
            soundIcon.setImageResource(R.mipmap.klevin_mute);
        } else {
            soundIcon.setImageResource(R.mipmap.klevin_filling);
        }

        // The click handlers read endCardRoot only when clicked, so binding them before
        // initEndCardViews is harmless.
        bindClickListeners();
        initEndCardViews();
    }

    /**
     * 初始化尾帧控件
     */
    private void initEndCardViews() {
        // skipAd and resumeVideo read endCardRoot's visibility, so these lookups must happen
        // during setup.
        endCardRoot = findViewById(R.id.klevin_reward_endcard_root);
        endCardAppIcon = findViewById(R.id.klevin_reward_endcard_appicon);
        endCardAppName = findViewById(R.id.klevin_reward_endcard_appname);
        endCardAppDesc = findViewById(R.id.klevin_reward_endcard_appdesc);
        endCardDownloadBtn = findViewById(R.id.klevin_reward_endcard_download_btn);
    }

    /**
     * 初始化奖励相关倒计时
     */
    private void initRewardSeconds() {
        // Caps the reward at the ad's whole seconds: with duration 15000, a rewardDuration of 0 or
        // 20 becomes 15, while 10 stays 10.
        if (rewardDuration <= 0 || rewardDuration >= (int) (duration / 1000)) {
            rewardDuration = (int) (duration / 1000);
        }
        rewardRemainSeconds = rewardDuration;
    }

    /**
     * Starts the background frame, the video, then the reward seconds and the countdown; the
     * reward seconds are set before the timer starts so its ticks compute against the capped
     * value.
     */
    private void startPlayback() {
        // Portrait: a frame from the local video file is extracted on a worker thread and set as
        // the background on the UI thread. Failures leave the background unchanged.
        if (orientationType == 102L) {
            final String videoPath = filePath;
            ThreadPoolUtil.getInstance().executeRunnable(new Runnable() {
                @Override
                public void run() {
                    // 取视频帧作为背景图
                    try {
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(videoPath);
                        final Bitmap frame = retriever.getFrameAtTime();
                        // The retriever is released right after the single frame is taken.
                        retriever.release();
                        // The bitmap is decoded on the worker but applied on the UI thread, which
                        // owns the views.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bgImage.setImageBitmap(frame);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // Landscape: the blurred background image fills the sides around the video.
            ThreadPoolUtil.getInstance().executeRunnable(new RewardAdActivity$7(this));
        }

        playVideo();
        initRewardSeconds();
        // The full ad duration is passed here; only resumes pass a shortened length.
        startTimer(duration);
    }

    /**
     * Notifies the skip, reports the close and then closes. {SKIP_EVENT_TYPE} is "2" when the
     * end-card root is not GONE, else "1", {AD_SKIP_ACT} is "2", and {AD_VIDEO_REMAIN} is the
     * reward seconds left, floored at 0. Closing mid-video with 7 seconds left sends "1", "2",
     * "7".
     */
    private void skipAd() {
        if (adListener != null) {
            adListener.onAdSkip();
        }
        ReportManager.getInstance().report(adBean.getClose_track_urls(),
                Arrays.asList((endCardRoot.getVisibility() != View.GONE) ? "2" : "1", "2",
                        rewardRemainSeconds > 0 ? String.valueOf(rewardRemainSeconds) : "0"),
                Arrays.asList("{SKIP_EVENT_TYPE}", "{AD_SKIP_ACT}", "{AD_VIDEO_REMAIN}"));
        closeAd();
    }

    private void showExitDialog() {
        // The dialog is created on first use; giving up goes through skipAd, and continuing goes
        // through resumeVideo.
        if (null == exitDialog) {
            ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
            builder.setTitle("确认退出");
            builder.setMessage("观看完整视频即可获得奖励\n确定要退出吗?\n");
            builder.setNegativeButton("放弃奖励退出",
                    new ConfirmDialog.NegativeListener() {
                        @Override
                        public void onNegativeClick() {
                            skipAd();
                        }
                    });

            builder.setPositiveButton("继续观看", new ConfirmDialog.PositiveListener() {
                @Override
                public void onPositiveClick() {
                    resumeVideo();
                }
            });
            exitDialog = builder.build();
        }

        exitDialog.show();
    }

    private void bindClickListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickThrottle.isFastClick()) {
                    return;
                }

                // Once the reward is earned (or onFinish zeroed the counter) the ad closes
                // directly; otherwise the dialog shows and playback and timer stop until the user
                // chooses.
                if (rewardRemainSeconds <= 0) {
                    skipAd();
                } else {
                    showExitDialog();
                    pauseVideo();
                }
            }
        });

        soundIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                // Passes the current value; updateVolume flips it. Before the first onPrepared
                // there is no player, so the tap changes nothing.
                updateVolume(volumeOn, null);
            }
        });
        // Only when the click-area config for this template is 2 does a tap anywhere on the screen
        // count as an ad click, report it and start the APK download for adBean.
        if (AdConfigStore.getInstance().getClickArea(template) == 2) {
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ClickThrottle.isFastClick()) {
                        return;
                    }
                    // 上报点击
                    if (adListener != null) {
                        adListener.onAdClick();
                    }
                    ReportManager.getInstance().report(adBean.getClick_track_urls(), "ad_click", "{CLICK_EVENT_TYPE}");
                    ApkDownloader.startDownload(RewardAdActivity.this, adBean.getDownload_url(), adBean);
                }
            });
        }
    }

    private void initVideoListeners() {
        if (videoView == null) {
            // Created once with the application context and added full width with wrap-content
            // height; later calls reuse it and only rebind listeners.
            videoView = new VideoView(getApplicationContext());
            videoContainer.addView(videoView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                ARMLog.i("KLEVINSDK_rewardAd", "OnPreparedListener");
                // The current volume is reapplied on every prepare because each prepare may
                // deliver a new MediaPlayer.
                prepareVolume(volumeOn, mp);
                if (!prepared) {
                    ARMLog.i("KLEVINSDK_rewardAd", "first OnPreparedListener");
                    // videoLength is read only on the first prepare, as are the show callback, the
                    // real-time log, impression, start and play-start reports.
                    videoLength = videoView.getDuration();
                    Log.i("KLEVINSDK_rewardAd", "video length=" + videoLength);
                    if (adListener != null) {
                        adListener.onAdShow();
                    }
                    LogReporter.reportRealTime("EncourageAD", adBean.getRequestId(), "show_success", 0,
                            "", "", 0, "", "success", position, 0);

                    ReportManager.getInstance().report(adBean.getImp_track_urls(),
                            Arrays.asList("ad_imp", String.valueOf(rewardTrigger)),
                            Arrays.asList("{IMP_EVENT_TYPE}", "{AD_REWARD_TRIGGER}"));
                    ReportManager.getInstance().report(adBean.getStart_urls());
                    ReportManager.getInstance().report(adBean.getPlay_track_urls(), "ad_apk_play_start", "{PLAY_EVENT_TYPE}");
                }
                prepared = true;
                // Bottom views are laid out for the orientation only while they are not yet
                // showing.
                if (rewardView != null && !rewardView.isShowing()) {
                    rewardView.layoutByTemplate(orientationType);
                }
                if (bottomView != null && !bottomView.isShowing()) {
                    bottomView.updateLayout(orientationType);
                }

            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                ARMLog.i("KLEVINSDK_rewardAd", "视频播放完毕");
                // Also set by the timer's onFinish; resumeVideo uses it to keep showing the end
                // card instead of replaying.
                videoFinished = true; // 标记视频已播放完毕
                if (adListener != null) {
                    adListener.onVideoComplete();
                }
                // 显示尾帧
                showEndCard();
                ReportManager.getInstance().report(adBean.getComplete_urls());
                ReportManager.getInstance().report(adBean.getPlay_track_urls(), "ad_apk_play_complete", "{PLAY_EVENT_TYPE}");
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                ARMLog.e("KLEVINSDK_rewardAd", "视频载入失败");
                // Flagging the error makes pauseVideo skip the VideoView when onPause runs during
                // finish.
                videoError = true;
                if (adListener != null) {
                    adListener.onAdError(AdErrorCode.AD_VIDEO_PLAY_ERROR.code, AdErrorCode.AD_VIDEO_PLAY_ERROR.message);
                }
                closeAd();
                // Returning true marks the error as handled, so the MediaPlayer does not go on to
                // call the completion listener.
                return true;
            }
        });
    }

    private void playVideo() {
        // 视频情况
        videoContainer.setVisibility(View.VISIBLE);
        // Listeners must be set before setVideoURI so the first prepare is observed.
        initVideoListeners();
        soundIcon.setVisibility(View.VISIBLE);

        // Rewrites the field itself into URI form; the portrait frame grab captured the plain path
        // beforehand.
        filePath = "file://" + filePath;
        ARMLog.i("KLEVINSDK_rewardAd", "视频播放地址：" + filePath);
        videoView.setVideoURI(Uri.parse(filePath));
        // Called before preparation completes; VideoView begins playback once the player is ready.
        videoView.start(); // 开始播放
    }

    /**
     * Toggles, not sets: the argument is the current state and the opposite is stored and applied.
     * From 1, the mute icon shows, volumeOn becomes 0 and setVolume(0, 0) runs. The icon always
     * shows the new state.
     */
    private void updateVolume(int volumeOn, MediaPlayer mp) {
        try {
            if (mp != null) {
                mediaPlayer = mp;
            }
            if (mediaPlayer != null) {
                ARMLog.i("KLEVINSDK_rewardAd", "set volume:" + volumeOn);
                if (volumeOn == 0) {
                    soundIcon.setImageResource(R.mipmap.klevin_filling);
                    this.volumeOn = 1;
                } else {
                    soundIcon.setImageResource(R.mipmap.klevin_mute);
                    this.volumeOn = 0;
                }
                mediaPlayer.setVolume(this.volumeOn, this.volumeOn);
                ARMLog.i("KLEVINSDK_rewardAd", "next volume " + this.volumeOn);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            ARMLog.e("KLEVINSDK_rewardAd", "updateVolume：" + exception.getMessage());
        }
    }

    /**
     * Applies the given volume as is, without toggling; used on every prepare so a new player
     * matches volumeOn.
     */
    private void prepareVolume(int volume, MediaPlayer mp) {
        try {
            if (mp != null) {
                mediaPlayer = mp;
            }
            if (mediaPlayer != null) {
                ARMLog.i("KLEVINSDK_rewardAd", "prepareMediaVolume:" + volume);
                mediaPlayer.setVolume(volume, volume);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            ARMLog.e("KLEVINSDK_rewardAd", "updateVolume：" + exception.getMessage());
        }
    }

    /**
     * 获取跳过按钮展示时机，返回距播放结束的剩余秒数
     *
     * @return 距离播放结束还剩多少秒时显示跳过按钮
     */
    private int getSkipSeconds(long duration) {
        // Example: duration 15000 and a show time of 5 give 15 − 5 − 1 = 9, so the button appears
        // on the tick reading 9. A show time at or past the video's seconds gives a negative value
        // no tick matches, and the button then appears in onFinish.
        int showTime = AdConfigStore.getInstance().getSkipShowTime(template);
        return (int) (duration / 1000) - showTime - 1;
    }

    /**
     * 启动倒计时定时器
     */
    private void startTimer(long duration) {
        // A running countdown is kept as is; only cancelTimer allows a new one.
        if (timerRunning) {
            return;
        }
        // Quartile thresholds are in remaining seconds of the full duration, floored: 15000 gives
        // 3, so quarter fires at 9, half at 6 and three-quarter at 3 seconds left.
        int quarterIndex = (int) (this.duration / 1000 / 4);
        final int now1 = quarterIndex;
        final int now2 = quarterIndex * 2;
        final int now3 = quarterIndex * 3;
        final int skipSeconds = getSkipSeconds(this.duration);
        ARMLog.d("KLEVINSDK_rewardAd", "duration=" + this.duration + ", skip=" + skipSeconds);

        // Ticks every second for the given length, which is the full duration at start and the
        // remaining time on a resume.
        countDownTimer = new CountDownTimer(duration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Truncates to whole seconds, so the first tick of a 15000 ms run shows 14.
                remainingSeconds = (int) millisUntilFinished / 1000;
                ARMLog.i("KLEVINSDK_rewardAd", "onTick:" + remainingSeconds);
                countdownText.setText(String.valueOf(remainingSeconds)); // 显示剩余秒数
                // Reward seconds left = rewardDuration − elapsed seconds, with elapsed = full
                // seconds − remainingSeconds. With duration 15000, rewardDuration 10 and 8 seconds
                // remaining, elapsed is 7 and 3 are left. Because resumed runs are shortened to
                // what is left, the formula still tracks the whole video.
                rewardRemainSeconds = rewardDuration - ((int) (RewardAdActivity.this.duration / 1000) - remainingSeconds);
                if (rewardRemainSeconds > 0) {
                    tipText.setText("再观看 " + rewardRemainSeconds + " 秒可获得奖励");
                } else if (!rewardGranted) {
                    onRewardGranted();
                }

                if (remainingSeconds == now3) {
                    ARMLog.i("KLEVINSDK_rewardAd", "上报 quarter");
                    ReportManager.getInstance().report(adBean.getQuarter_urls());
                    ReportManager.getInstance().report(adBean.getPlay_track_urls(), "ad_apk_play_one_quarter", "{PLAY_EVENT_TYPE}");
                }
                if (remainingSeconds == now2) {
                    ARMLog.i("KLEVINSDK_rewardAd", "上报 half");
                    ReportManager.getInstance().report(adBean.getHalf_urls());
                    ReportManager.getInstance().report(adBean.getPlay_track_urls(), "ad_apk_play_one_half", "{PLAY_EVENT_TYPE}");
                }
                if (remainingSeconds == now1) {
                    ARMLog.i("KLEVINSDK_rewardAd", "上报 threeQuarter");
                    ReportManager.getInstance().report(adBean.getThree_quarter_urls());
                    ReportManager.getInstance().report(adBean.getPlay_track_urls(), "ad_apk_play_three_quarter", "{PLAY_EVENT_TYPE}");
                }
                // The close button is revealed once, when the countdown reaches the configured
                // skip point.
                if (remainingSeconds == skipSeconds) {
                    closeButton.setVisibility(View.VISIBLE);
                    closeButton.setClickable(true);
                }
                // On a resumed run this uses the full duration minus the current run's remaining
                // time.
                playedMillis = (int) (RewardAdActivity.this.duration - millisUntilFinished);
            }

            @Override
            public void onFinish() {
                ARMLog.i("KLEVINSDK_rewardAd", "onFinish");
                // Reaching the end of the countdown counts as finished even if the video has not
                // completed.
                videoFinished = true;
                countdownText.setText("0"); // 倒计时结束，显示0
                closeButton.setVisibility(View.VISIBLE);
                closeButton.setClickable(true);
                // Covers runs whose ticks never reached zero reward seconds; zeroing the counter
                // then makes the close button skip without the dialog.
                if (!rewardGranted) {
                    onRewardGranted();
                    rewardRemainSeconds = 0;
                }
            }
        };
        countDownTimer.start();
        timerRunning = true;
    }

    /**
     * 显示尾帧
     */
    private void showEndCard() {
        // Countdown, tip and sound controls are hidden, and both bottom views are dismissed and
        // nulled so onResume and the download listener leave them alone.
        countdownText.setVisibility(View.GONE);
        tipText.setVisibility(View.GONE);
        soundIcon.setVisibility(View.GONE);

        if (rewardView != null) {
            rewardView.dismiss();
            rewardView = null;
        }
        if (bottomView != null) {
            bottomView.dismiss();
            bottomView = null;
        }
        // The later generation's ad uses its own end card and skips the native views and reports
        // below.
        if (adInfo != null) {
            showLaterEndCard();
            return;
        }

        endCardRoot.setVisibility(View.VISIBLE);
        // The end card is raised over the video and the close button above it.
        endCardRoot.bringToFront();
        closeButton.bringToFront(); // 关闭按钮始终可点

        // 填充内容
        try {
            JSONObject icard = adBean.getIcard();
            // Missing keys fall back to fixed placeholder text.
            endCardAppName.setText(icard.has("title") ? icard.optString("title") : "消息卡标题");
            endCardAppDesc.setText(icard.has("desc") ? icard.optString("desc") : "消息卡描述");
            // The layout's button text stays unless icard has a non-empty btn_label.
            if (icard.has("btn_label")) {
                String label = icard.optString("btn_label");
                if (StringUtils.isNotEmpty(label)) {
                    endCardDownloadBtn.setText(label);
                }
            }
            endCardAppIcon.setImageBitmap(iconBitmap);
        } catch (Exception e) {
            e.getMessage();
        }

        // The whole end card is the click target; it reports an "endcard_click" and starts the
        // same APK download as the screen click.
        endCardRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                if (adListener != null) {
                    adListener.onAdClick();
                }
                ReportManager.getInstance().report(adBean.getClick_track_urls(), "endcard_click", "{CLICK_EVENT_TYPE}");
                ApkDownloader.startDownload(RewardAdActivity.this, adBean.getDownload_url(), adBean);
            }
        });

        // End-card impression, reported once per showEndCard call with the reward trigger.
        ReportManager.getInstance().report(adBean.getImp_track_urls(),
                Arrays.asList("endcard_imp", String.valueOf(rewardTrigger)),
                Arrays.asList("{IMP_EVENT_TYPE}", "{AD_REWARD_TRIGGER}"));
        LogReporter.reportRealTime("EncourageAD", adBean.getRequestId(), "endcard_show_success", 0,
                "", "", 0, "", "success", position, 0);

    }

    /**
     * A wrapper's ad ends on the later generation's end card over this screen's end-card views: the
     * web one from its end-card template where the config enables it, else (or when it fails) the
     * native one.
     */
    private void showLaterEndCard() {
        // Created up front so any failure path can fall back to it.
        final RewardEndCardView nativeCard = new RewardEndCardView(this);
        final EndCard.EndCardListener endCardListener = new EndCard.EndCardListener() {
            @Override
            public void onReady(EndCard card) {
                card.show();
                closeButton.bringToFront();
                Map<String, Object> params = new HashMap<>(2);
                params.put("{IMP_EVENT_TYPE}", "endcard_imp");
                params.put("{AD_REWARD_TRIGGER}", rewardTrigger);
                adInfo.trackingEvent(AdInfo.SspTracking.EVENT_TRACKING_IMP, params);
            }

            @Override
            public void onError(EndCard card, int code, String msg) {
                // A failed web card is destroyed but the native card never is; the native card
                // then loads adInfo, takes this same listener and is shown through onReady.
                if (card != nativeCard) {
                    card.destroy();
                }
                endCard = nativeCard;
                nativeCard.loadAd(adInfo);
                nativeCard.setListener(this);
                onReady(nativeCard);
            }

            @Override
            public void onDownload() {
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                if (adListener != null) {
                    adListener.onAdClick();
                }
                Map<String, Object> params = new HashMap<>(1);
                params.put("{CLICK_EVENT_TYPE}", "endcard_click");
                adInfo.trackingEvent(AdInfo.SspTracking.EVENT_TRACKING_CLICK, params);
                AdClickHandler.handleClick(adInfo, null, null);
            }

            @Override
            public void onClose() {
                skipAd();
            }
        };
        // With no AdConfig service, or the flag off, the web card is not tried.
        AdConfig adConfig = ServiceRouter.getInstance().getService(AdConfig.class);
        if (adConfig != null && adConfig.getBoolean("endCard_web_enable")) {
            RewardWebEndCard webCard = new RewardWebEndCard(this, endCardRoot, adInfo.getPosId(), adInfo.getPosition());
            webCard.setListener(endCardListener);
            // The web card is kept only if loadAd accepts the ad; otherwise it is destroyed and
            // the native card is used.
            if (webCard.loadAd(adInfo)) {
                endCard = webCard;
                return;
            }
            webCard.destroy();
        }
        // Going through onError reuses the single fallback path that loads and shows the native
        // card.
        endCardListener.onError(nativeCard, 0, "");
    }

    private void onRewardGranted() {
        // The flag is set first so ticks arriving during the callbacks cannot grant again.
        rewardGranted = true;
        if (adListener != null) {
            adListener.onReward();
        }
        ReportManager.getInstance().report(adBean.getReward_urls());
        ReportManager.getInstance().report(adBean.getPlay_track_urls(), "ad_apk_play_reward", "{PLAY_EVENT_TYPE}");
        tipText.setText("奖励已发放");
        JSONObject message = new JSONObject();
        String extraMsg = "";
        try {
            // Extra data is a JSON object like {"rewardTime":10}; if building it fails, an empty
            // string is logged instead.
            message.put("rewardTime", rewardDuration);
            extraMsg = message.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogReporter.reportRealTime("EncourageAD", adBean.getRequestId(),
                "did_reward", 0, "", extraMsg, 0, "", "success", position, 0);
    }

    /**
     * 取消倒计时
     */
    private void cancelTimer() {
        // timerRunning is cleared only when a timer exists, which lets the next startTimer create
        // a fresh countdown.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            timerRunning = false;
        }
    }

    /**
     * Sets adClosed before finish so the onPause that follows does not report a pause.
     */
    private void closeAd() {
        if (adListener != null) {
            adListener.onAdClosed();
        }
        adClosed = true;
        finish();
    }

    /**
     * 继续播放视频
     */
    private void resumeVideo() {
        //视频已经播放完，只希望继续展示尾帧
        if (videoFinished && videoView != null && mediaPlayer != null) {
            // After the end, the video is parked on its last frame and the native end card is
            // shown if it is not yet visible.
            videoView.seekTo(videoLength);
            if (endCardRoot.getVisibility() != View.VISIBLE) {//没显示尾帧
                showEndCard();
            }
            return;
        }
        // Needs a prepared player; before the first onPrepared only the timer call below runs.
        if (videoView != null && mediaPlayer != null) {
            ReportManager.getInstance().report(adBean.getResume_urls());
            ReportManager.getInstance().report(adBean.getPlay_track_urls(), "ad_apk_play_resume", "{PLAY_EVENT_TYPE}");
            ARMLog.d("KLEVINSDK_rewardAd", "reStartVideo curTime:" + playedMillis);
            // Playback restarts at playedMillis, the last position the timer recorded.
            videoView.start();
            videoView.seekTo(playedMillis);
        }
        // Example: duration 15000 and playedMillis 6000 give an 8000 ms run. On the first onResume
        // after onCreate, and after onFinish, timerRunning is still true so this does nothing.
        startTimer(duration - playedMillis - 1000);
    }

    /**
     * 暂停播放视频
     */
    private void pauseVideo() {
        // The VideoView is skipped after an error and pause tracking is skipped once closed, but
        // the timer is cancelled in every case.
        if (!videoError && videoView != null) {
            ARMLog.d("KLEVINSDK_rewardAd", "pauseVideo");
            videoView.pause();
            if (!adClosed) {
                ReportManager.getInstance().report(adBean.getPause_urls());
                ReportManager.getInstance().report(adBean.getPlay_track_urls(), "ad_apk_play_pause", "{PLAY_EVENT_TYPE}");
            }
        }
        cancelTimer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up from this layout by initViews, so it must be set first.
        setContentView(R.layout.klevin_activity_ad_reward);

        // Bind the pending listener (a later-generation wrapper's, when it started this screen)
        adListener = adInfo != null ? RewardAdWrapper.getActiveListener() : RewardAdImpl.getPendingListener();

        // Order matters: parameters feed the views, the views must exist before playback starts,
        // and the download listener is attached last.
        readIntentParams();
        initViews();
        startPlayback();
        hideSystemBars();
        // Registration and removal in onDestroy use the same config check, so they stay paired.
        if (!AdConfigStore.getInstance().isDownloaderDisabled()) {
            DownloadManager2.getInstance().addListener(downloadListener);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Runs only for configuration changes the activity handles itself; here it only logs,
        // leaving views as they are.
        super.onConfigurationChanged(newConfig);
        ARMLog.i("KLEVINSDK_rewardAd", "onConfigurationChanged");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        /*
        操作确认框弹出后（此方法有可能被多次调用）不进行暂停播放操作，留在onResume中统一进行
         */
        if (exitDialog == null || !exitDialog.isShowing()) {
            // When the dialog is up, the close handler has already paused playback and the timer.
            pauseVideo();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemBars();
        // Refreshes the bottom view that exists; after the end card both are null and skipped.
        if (rewardView != null) {
            rewardView.bindData(adBean);
        }
        if (bottomView != null) {
            bottomView.update();
        }
        // With the dialog open, the video only seeks back to playedMillis and stays paused until
        // the user chooses; otherwise playback and the timer resume.
        if (exitDialog != null && exitDialog.isShowing()) {
            if (videoView != null) {
                videoView.seekTo(playedMillis); // 设置播放位置
            }
        } else {
            resumeVideo();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Tears down in turn: timer, bottom views, end card, then the VideoView with its listeners
        // unset so no playback callback reaches the finished activity.
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel(); // 销毁Activity时，取消倒计时
        }
        if (rewardView != null) {
            rewardView.dismiss();
        }
        if (bottomView != null) {
            bottomView.dismiss();
        }
        if (endCard != null) {
            endCard.destroy();
        }
        if (videoView != null) {
            // 停止播放并释放资源
            videoView.suspend();
            videoView.setOnErrorListener(null);
            videoView.setOnPreparedListener(null);
            videoView.setOnCompletionListener(null);
            videoView = null;

            // 清除视频容器中的所有子视图
            videoContainer.removeAllViews();
        }
        // Trims old files from the reward-ad cache directory once the screen is gone.
        FileUtils.trimOldFiles(KlevinManager2.getInstance().getCachePath(AdType.REWARD_AD));
        if (!AdConfigStore.getInstance().isDownloaderDisabled()) {
            // Unregisters the download listener so progress events no longer reach this activity's
            // views.
            DownloadManager2.getInstance().removeListener(downloadListener);
        }
        ARMLog.i("KLEVINSDK_rewardAd", "广告关闭");
    }
}
