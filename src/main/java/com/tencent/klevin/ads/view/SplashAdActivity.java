/*
 * Shows a full-screen splash ad as either a local image (adType 100) or a local video (adType
 * 101), with a skip countdown, a sound toggle and click-through. onCreate binds the views and
 * calls showAd, which displays the ad, sends impression reports and starts a CountDownTimer whose
 * length comes from AdConfigStore. Image ads close themselves 2 seconds after the timer ends, and
 * videos close 2 seconds after playback completes. A click either downloads an app and closes, or
 * opens the landing page in the embedded WebView, cancelling the timer, the pending close and the
 * video. Skip, back, auto-close, video errors and onStop all end in closeAd, and onDestroy
 * releases the timer, handler and video view.
 */
package com.tencent.klevin.ads.view;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.klevin.R;
import com.tencent.klevin.ad.show.AdErrorCode;
import com.tencent.klevin.ad.show.AdType;
import com.tencent.klevin.ad.show.SplashAdImpl;
import com.tencent.klevin.ads.ad.SplashAd;
import com.tencent.klevin.ads.widget.FixedTextureVideoView;
import com.tencent.klevin.config.AdConfigStore;
import com.tencent.klevin.logreport.LogReporter;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.KlevinManager2;
import com.tencent.klevin.utils.ApkDownloader;
import com.tencent.klevin.utils.ClickThrottle;
import com.tencent.klevin.utils.DeviceInfo;
import com.tencent.klevin.utils.FileUtils;
import com.tencent.klevin.util.ReportManager;
import com.tencent.klevin.utils.StringUtils;

import java.io.File;
import java.util.Arrays;

/**
 * 开屏广告界面
 */
public class SplashAdActivity extends BaseActivity {
    private ImageView adImage;
    private ImageView soundButton;
    private ImageView backButton;
    private TextView titleText;
    private TextView countdownText;
    private FrameLayout videoContainer;
    private WebView webView;
    private LinearLayout toolbar;
    private CountDownTimer countDownTimer;
    /**
     * Created anew by each scheduleAutoClose call; showLandingPage and onDestroy clear its pending
     * close so it cannot fire after the ad is left.
     */
    private Handler closeHandler;
    /**
     * Captured from onPrepared through updateVolume; skipAd reads its duration and position to
     * report the remaining video time, and stays null for image ads.
     */
    private MediaPlayer mediaPlayer;
    FixedTextureVideoView videoView;

    /**
     * Holds the sign label, which only receives a text shadow in initSignTextShadow.
     */
    private TextView signText;

    /**
     * Overwritten in showAd with the configured skip time, so 3000 only holds until the ad is
     * shown.
     */
    private long splashDurationMs = 3000L; // 开屏默认播放时间，单位ms
    /**
     * Also the value passed to updateVolume on a sound click, which is what makes the button a
     * toggle.
     */
    int volumeState; // 音量关闭静音的状态，1:静音，0：非静音
    private boolean adClosed = false; // 广告是否已关闭
    int quartileIndex = 0; // 1/4播放等状态标志，0：1/4播放进度；1：1/2；2：3/4；3：进度上报结束
    /**
     * Set only on video completion; once true, a skip reports 0 seconds of video remaining.
     */
    private boolean videoFinished = false;
    /**
     * Guards the one-time show callback, impression and start reports, since onPrepared can run
     * more than once for the same view.
     */
    boolean firstPrepared = false;
    /**
     * Kept in a field so the completion listener and onDestroy can remove it from the video view's
     * queue.
     */
    Runnable progressTask;

    /**
     * Taken from SplashAdImpl in onCreate; every callback is null-checked, so the ad still runs
     * without a listener.
     */
    SplashAd.SplashAdListener adListener;

    /**
     * A failure here is only logged, so a missing or different sign view never stops the ad from
     * showing.
     */
    private void initSignTextShadow() {
        try {
            signText = findViewById(R.id.klevin_tv_sign);
            signText.setShadowLayer(3.0F, 0.0F, 1.0F, Color.parseColor("#2e2e2e"));
        } catch (Exception e) {
            ARMLog.e("KLEVINSDK_SplashAd", "initTextViewShadow:" + e.getMessage());
        }
    }

    private void initViews() {
        countdownText = findViewById(R.id.klevin_tv_countdown);
        adImage = findViewById(R.id.klevin_iv_image_ad);
        soundButton = findViewById(R.id.klevin_iv_sound);
        titleText = findViewById(R.id.klevin_tv_title);
        backButton = findViewById(R.id.klevin_iv_back);
        videoContainer = findViewById(R.id.klevin_vv_videoview_container);
        webView = findViewById(R.id.klevin_webView);
        toolbar = findViewById(R.id.klevin_ll_toolbar);
        // Listeners are bound here, after every view lookup, because they reference the buttons
        // and the ad image.
        bindClickListeners();
    }

    private void bindClickListeners() {
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps are dropped so one click does not fire several click reports
                // or downloads.
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                handleAdClick();
            }
        });
        countdownText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                skipAd();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button is not throttled; closeAd finishes the activity, and adClosed
                // keeps onStop from closing it a second time.
                closeAd();
            }
        });
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                // Example: starting muted, volumeState is 1, so setVolume(1,1) restores sound and
                // volumeState becomes 0; the next tap passes 0 and mutes again.
                updateVolume(volumeState, null);
            }
        });
    }

    /**
     * Notifies the listener and sends the click report before branching: with no landing page the
     * app download starts and the ad closes, otherwise the landing page is shown in place.
     */
    private void handleAdClick() {
        if (adListener != null) {
            adListener.onAdClick();
        }

        ReportManager.getInstance().report(adBean.getClick_track_urls(),
                "ad_click", "{CLICK_EVENT_TYPE}");

        if (StringUtils.isEmpty(adBean.getLanding_page())) {
            startDownload();
        } else {
            showLandingPage();
        }
    }

    /**
     * Reports the skip to the close-tracking URLs and then closes; any exception is logged and
     * closeAd is not reached.
     */
    private void skipAd() {
        try {
            if (adListener != null) {
                adListener.onAdSkip();
            }
            // 开屏跳过广告跟踪上报宏替换:{SKIP_EVENT_TYPE}(跳过事件类型),{AD_SKIP_ACT}(跳过动作),{AD_VIDEO_REMAIN}(视频剩余时长)
            if (adType == 100L) {
                ReportManager.getInstance().report(adBean.getClose_track_urls(), Arrays.asList("1", "2", "0"),
                        Arrays.asList("{SKIP_EVENT_TYPE}", "{AD_SKIP_ACT}", "{AD_VIDEO_REMAIN}"));
            } else if (adType == 101L) {
                // Remaining seconds use integer division, e.g. a 15000 ms video at 4300 ms gives
                // (15000 - 4300) / 1000 = 10.
                ReportManager.getInstance().report(adBean.getClose_track_urls(),
                        Arrays.asList("1", "2", (videoFinished || mediaPlayer == null) ? "0" : ((mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) / 1000) + ""),
                        Arrays.asList("{SKIP_EVENT_TYPE}", "{AD_SKIP_ACT}", "{AD_VIDEO_REMAIN}"));
            }
            closeAd();
        } catch (Exception e) {
            e.printStackTrace();
            ARMLog.e("KLEVINSDK_SplashAd", "skipAD:" + e.getMessage());
        }
    }

    /**
     * Stores a newly prepared player if one is given, applies vol to both channels, swaps the icon
     * and records the opposite state. Before a video is prepared, mediaPlayer is null and a tap
     * changes nothing.
     */
    final void updateVolume(int vol, MediaPlayer mp) {
        try {
            if (mp != null) {
                mediaPlayer = mp;
            }
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(vol, vol);
                if (vol == 0) {
                    soundButton.setImageResource(R.mipmap.klevin_mute);
                } else {
                    soundButton.setImageResource(R.mipmap.klevin_filling);
                }
                // Stores muted (1) when vol was 0, otherwise 0, per the field's encoding.
                volumeState = vol == 0 ? 1 : 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ARMLog.e("KLEVINSDK_SplashAd", "updateVolume：" + e.getMessage());
        }
    }

    /**
     * The ad closes right after the download is handed to ApkDownloader, so the download must not
     * depend on this activity staying open.
     */
    private void startDownload() {
        ApkDownloader.startDownload(this, adBean.getDownload_url(), adBean);
        closeAd();
    }

    /**
     * Stops everything that could close or keep playing the ad, so the landing page stays on
     * screen until the user backs out.
     */
    private void showLandingPage() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (closeHandler != null) {
            closeHandler.removeCallbacksAndMessages(null);
        }

        if (videoView != null) {
            videoView.stopVideo();
        }

        showToolbar();
        setupWebView();
    }

    /**
     * Configures and loads the embedded WebView for the landing page; the toolbar must already be
     * visible so the page title has somewhere to show.
     */
    private void setupWebView() {
        webView.setVisibility(View.VISIBLE);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setLoadsImagesAutomatically(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page title is shown in the toolbar's title text.
                titleText.setText(title);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every link itself instead of handing it to
                // another app.
                return false;
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long length) {
                // Download links inside the page start an app download, but unlike startDownload
                // the ad is not closed.
                ApkDownloader.startDownload(SplashAdActivity.this, url, adBean);
            }
        });

        String landingPageUrl = adBean.getLanding_page();
        if (!TextUtils.isEmpty(landingPageUrl)) {
            webView.loadUrl(landingPageUrl);
        }
        ARMLog.i(SplashAdActivity.class.getSimpleName(), "跳转H5:" + landingPageUrl);
    }

    private void showToolbar() {
        toolbar.setVisibility(View.VISIBLE);
    }

    /**
     * Chooses the display by adType: 100 shows the image, 101 plays the video, and any other value
     * reports a parse-data error and closes.
     */
    private void showAd() {
        if (adType == 100L) {
            showImage();
        } else if (adType == 101L) {
            playVideo();
        } else {
            ARMLog.e("KLEVINSDK_SplashAd", "type is err:" + adType);
            if (adListener != null) {
                adListener.onAdError(AdErrorCode.AD_REQUEST_PARSEDATA_FAIL.code, AdErrorCode.AD_REQUEST_PARSEDATA_FAIL.message);
            }
            closeAd();
        }

        AdConfigStore mAdConfigStore = AdConfigStore.getInstance();
        // getSkipTime is in seconds, so a value of 5 gives 5000 ms.
        splashDurationMs = mAdConfigStore.getSkipTime(template) * 1000L;

        countDownTimer = new CountDownTimer(splashDurationMs, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                ARMLog.i("KLEVINSDK_SplashAd", "onTick:" + millisUntilFinished / 1000L);
                // Adds one so the label never shows 0 while time remains; a tick at 2999 ms left
                // shows "跳过 3".
                long time = (millisUntilFinished / 1000L) + 1L;
                String showTime = String.valueOf(time);
                countdownText.setText("跳过 " + showTime);
            }

            @Override
            public void onFinish() {
                ARMLog.i("KLEVINSDK_SplashAd", "timer onFinish");
                countdownText.setText("跳过");
                Drawable drawable = getResources().getDrawable(R.drawable.klevin_splashad_close);
                // The bounds are converted from dp to pixels and give the close icon a fixed size
                // next to the text.
                drawable.setBounds(DeviceInfo.dpToPx(SplashAdActivity.this, 3.0F), DeviceInfo.dpToPx(SplashAdActivity.this, 2.0F),
                        DeviceInfo.dpToPx(SplashAdActivity.this, 22.0F), DeviceInfo.dpToPx(SplashAdActivity.this, 22.0F));  //此处设置图标的长与宽
                countdownText.setCompoundDrawables(null, null, drawable, null);

                // Only image ads close themselves after the countdown; video ads wait for the
                // completion listener instead.
                if (adType == 100L) {
                    scheduleAutoClose();
                }
            }
        };
        countDownTimer.start();
    }

    /**
     * Creates the video view once, adds it to the container, and registers the prepare,
     * completion, error and touch listeners that drive playback and reporting.
     */
    private void initVideoPlayer() {
        if (videoView == null) {
            videoView = new FixedTextureVideoView(getApplicationContext());
            videoContainer.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Passing the new player here applies the current volumeState; with the default of
                // 0 the video starts muted and volumeState becomes 1.
                updateVolume(volumeState, mp);
                ARMLog.i("KLEVINSDK_SplashAd", "onPrepared");
                // Resizes to the view's current width and height before playback starts.
                videoView.resizeVideo(videoView.getWidth(), videoView.getHeight());
                videoView.invalidate();
                videoView.start();
                if (!firstPrepared) {
                    ARMLog.i("KLEVINSDK_SplashAd", "first onPrepared");
                    if (adListener != null) {
                        adListener.onAdShow();
                    }

                    LogReporter.reportRealTime("SplashAD", adBean.getRequestId(),
                            "show_success", 0, "", "", 0, "", "success", position, 0);

                    //开屏视频曝光上报宏替换,:{IMP_EVENT_TYPE}(曝光事件类型)
                    ReportManager.getInstance().report(adBean.getImp_track_urls(), "ad_imp", "{IMP_EVENT_TYPE}");
                    ReportManager.getInstance().report(adBean.getStart_urls());
                    //开屏视频开始播放上报宏替换:{PLAY_EVENT_TYPE}(播放事件类型)
                    ReportManager.getInstance().report(adBean.getPlay_track_urls(), "ad_apk_play_start", "{PLAY_EVENT_TYPE}");

                    //播放进度跟踪
                    progressTask = new Runnable() {

                        @Override
                        public void run() {
                            //每隔视频总时长的1/4取一次当前时间并上报
                            ARMLog.i("KLEVINSDK_SplashAd", "run: getCurrentPosition = " + videoView.getCurrentPosition());
                            // Runs once per quarter of the duration: for a 20000 ms video it fires
                            // at about 5, 10 and 15 seconds. It stops after the third report, or
                            // as soon as the video is not playing.
                            if (videoView.isPlaying() && (quartileIndex < 3)) {
                                switch (quartileIndex) {
                                    //1/4时上报
                                    case 0:
                                        ReportManager.getInstance().report(adBean.getQuarter_urls());
                                        //开屏视频播放进度上报宏替换:{PLAY_EVENT_TYPE}(播放事件类型)
                                        ReportManager.getInstance().report(adBean.getPlay_track_urls(), "ad_apk_play_one_quarter", "{PLAY_EVENT_TYPE}");
                                        break;
                                    case 1:
                                        ReportManager.getInstance().report(adBean.getHalf_urls());
                                        ReportManager.getInstance().report(adBean.getPlay_track_urls(), "ad_apk_play_one_half", "{PLAY_EVENT_TYPE}");
                                        break;
                                    case 2:
                                        ReportManager.getInstance().report(adBean.getThree_quarter_urls());
                                        ReportManager.getInstance().report(adBean.getPlay_track_urls(), "ad_apk_play_three_quarter", "{PLAY_EVENT_TYPE}");
                                        break;
                                }
                                // The counter rises after each report, so case 2 is the last
                                // report and the index then rests at 3.
                                quartileIndex++;
                                //1/4，每隔视频总时长的1/4取一次当前时间并上报
                                videoView.postDelayed(this, videoView.getDuration() / 4);
                            }
                        }
                    };
                    // The first check is posted only on the first prepare, so a later re-prepare
                    // does not start a second progress chain.
                    videoView.postDelayed(progressTask, videoView.getDuration() / 4);
                }
                firstPrepared = true;
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                //视频播放完毕
                ARMLog.i("KLEVINSDK_SplashAd", "视频播放完毕->上报");
                // Reports completion, marks the video finished, schedules the close and removes
                // any pending quarter check.
                ReportManager.getInstance().report(adBean.getComplete_urls());
                //开屏视频播放完成上报宏替换:{PLAY_EVENT_TYPE}(播放事件类型)
                ReportManager.getInstance().report(adBean.getPlay_track_urls(), "ad_apk_play_complete", "{PLAY_EVENT_TYPE}");
                videoFinished = true;
                scheduleAutoClose();

                videoView.removeCallbacks(progressTask);
            }
        });

        // Any playback error is reported to the listener as a video play error and ends the ad.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                //视频播放失败
                ARMLog.i("KLEVINSDK_SplashAd", "视频广告载入失败");
                if (adListener != null) {
                    adListener.onAdError(AdErrorCode.AD_VIDEO_PLAY_ERROR.code, AdErrorCode.AD_VIDEO_PLAY_ERROR.message);
                }
                closeAd();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener and its reports.
                return true;
            }
        });

        // Touch events go through handleAdClick, with throttling so a single tap's event stream
        // does not count several times.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (ClickThrottle.isFastClick()) {
                    return false;
                }
                handleAdClick();
                // Returning false leaves the touch unconsumed, so the video view still receives
                // it.
                return false;
            }
        });
    }

    private void playVideo() {
        videoContainer.setVisibility(View.VISIBLE);
        initVideoPlayer();
        soundButton.setVisibility(View.VISIBLE);
        filePath = "file://" + filePath;
        ARMLog.i("KLEVINSDK_SplashAd", "视频播放地址：" + filePath);
        videoView.setVideoURI(Uri.parse(filePath));
    }

    /**
     * Image ads report their show and impression as soon as the image is set, while video ads wait
     * for the first onPrepared.
     */
    private void showImage() {
        adImage.setVisibility(View.VISIBLE);
        ARMLog.i("KLEVINSDK_SplashAd", "图片地址：" + filePath);
        // Unlike the video path, the raw filePath is turned into a URI with Uri.fromFile.
        adImage.setImageURI(Uri.fromFile(new File(filePath)));
        if (adListener != null) {
            adListener.onAdShow();
        }
        LogReporter.reportRealTime("SplashAD", adBean.getRequestId(),
                "show_success", 0, "", "", 0, "", "success", position, 0);

        //开屏图片广告暴露上报宏替换:{IMP_EVENT_TYPE}(曝光事件类型)
        ReportManager.getInstance().report(adBean.getImp_track_urls(), "ad_imp", "{IMP_EVENT_TYPE}");
    }

    /**
     * Single exit point: the listener hears onAdClosed, and adClosed is set before finish so
     * onStop does not report the close twice.
     */
    private void closeAd() {
        if (adListener != null) {
            adListener.onAdClosed();
        }
        adClosed = true;
        finish();
    }

    /**
     * Waits 2000 ms, then reports a natural close (values 0, 1, 0 for the skip type, skip action
     * and remaining time) and closes the ad.
     */
    private void scheduleAutoClose() {
        closeHandler = new Handler();
        closeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 开屏完成跟踪上报宏替换:{SKIP_EVENT_TYPE}(跳过事件类型),{AD_SKIP_ACT}(跳过动作),{AD_VIDEO_REMAIN}(视频剩余时长)
                ReportManager.getInstance().report(adBean.getClose_track_urls(),
                        Arrays.asList("0", "1", "0"), Arrays.asList("{SKIP_EVENT_TYPE}", "{AD_SKIP_ACT}", "{AD_VIDEO_REMAIN}"));
                closeAd();
            }
        }, 2000L);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.klevin_activity_ad_splash);

        // The listener is fetched before showAd so the show and error callbacks raised there can
        // reach it.
        adListener = SplashAdImpl.getPendingListener();
        initViews();
        initSignTextShadow();
        // The views must be bound before showAd, which reads and changes them.
        showAd();
        hideSystemBars();
    }

    @Override
    protected void onDestroy() {
        // Cancels the timer, the pending close and the progress checks so none run against a
        // destroyed activity.
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (closeHandler != null) {
            closeHandler.removeCallbacksAndMessages(null);
        }

        if (videoView != null) {
            videoView.removeCallbacks(progressTask);
            videoView.releaseVideo();
            videoView.setOnErrorListener(null);
            videoView.setOnPreparedListener(null);
            videoView.setOnCompletionListener(null);
            videoView = null;
            // The video view is detached from the container after its listeners are cleared and it
            // is released.
            videoContainer.removeAllViews(); // remove old TextureView
        }

        // Trims old files in the splash-ad cache folder each time the activity is destroyed.
        FileUtils.trimOldFiles(KlevinManager2.getInstance().getCachePath(AdType.SPLASH_AD));
        ARMLog.i("KLEVINSDK_SplashAd", "广告关闭");
    }

    /**
     * Leaving the screen, such as pressing Home, closes the ad unless closeAd has already run.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!adClosed) {
            closeAd();
        }
    }

}
