/*
 * Shows a full-screen splash ad that renders either a local image or a local video creative, runs
 * a skip countdown, takes a tap or swipe-up as the ad click, and sends tracking and log reports.
 * The constructor binds the ad data and configuration, inflates the layout and wires listeners.
 * Attaching to a window starts display, the countdown and exposure polling. A skip, timer expiry,
 * error or landing-page close ends in onAdClosed, which is forwarded to the external listener
 * through the shared main-thread handler. The owner must call destroy to cancel the timer, the
 * posted runnables, the video, the receiver and the download listener.
 */
package com.tencent.klevin.ads.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.R;
import com.tencent.klevin.ads.ad.AdRequest;
import com.tencent.klevin.ads.ad.SplashAd;
import com.tencent.klevin.ads.ad.SplashAdRequest;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.component.image.CachePolicy;
import com.tencent.klevin.component.image.ImageLoadCallback;
import com.tencent.klevin.component.image.ImageLoader;
import com.tencent.klevin.component.image.ImageRequest;
import com.tencent.klevin.report.log.LogReporter;
import com.tencent.klevin.config.AdConfig;
import com.tencent.klevin.core.click.AdClickHandler;
import com.tencent.klevin.ad.show.AdErrorCode;
import com.tencent.klevin.ads.widget.FixedTextureVideoView;
import com.tencent.klevin.download.apkdownloader.DownloadListener;
import com.tencent.klevin.download.apkdownloader.DownloadManager;
import com.tencent.klevin.download.apkdownloader.DownloadStatus;
import com.tencent.klevin.download.apkdownloader.DownloadTask;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;
import com.tencent.klevin.utils.ClickThrottle;
import com.tencent.klevin.utils.DisplayUtils;
import com.tencent.klevin.utils.ExposureChecker;
import com.tencent.klevin.utils.ImpressionTracker;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.tencent.klevin.utils.MainThreadHandler;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements SplashAdListener so the view raises its own events and passes them on to the listener
 * set through setSplashAdListener; most of them are posted to the main thread.
 */
public class SplashAdView extends RelativeLayout implements SplashAd.SplashAdListener {

    private static final String TAG = "KLEVINSDK_SplashAdView";

    private Context mContext;
    private TextView countdownText;
    private ImageView adImageView;
    private ImageView soundView;
    private ImageView signView;
    private FrameLayout videoContainer;
    FixedTextureVideoView videoView;
    private LinearLayout complianceLayout;
    private TextView complianceText;
    private AdInfo adInfo;
    /**
     * Skip countdown length in milliseconds; the default of 3000 is replaced in loadSkipTime when
     * configuration is available.
     */
    private long skipTime = 3000;
    /**
     * Starts muted; the sound button flips it and updateMuteState applies it to the icon and the
     * player.
     */
    private boolean muted = true;
    /**
     * Set by finishAd and read only by scheduleClose, so no timer-driven close is posted once the
     * ad has already finished.
     */
    private boolean closed = false;
    private CountDownTimer skipTimer;
    int tapCount = 0;
    /**
     * When true, a skip reports zero remaining video time instead of duration minus position.
     */
    boolean videoFinished = false;
    boolean paused = false;
    private SplashAd.SplashAdListener listener;
    private boolean exposureReported;
    private boolean exposureCheckStarted;
    protected ImpressionTracker exposureTracker;
    /**
     * Requested creative size; 0 means no size came from a SplashAdRequest, and the image is
     * resized only when both values are non-zero.
     */
    int requestWidth = 0;
    int requestHeight = 0;
    protected Sspservice.Position position;
    private BroadcastReceiver closeReceiver;
    /**
     * Exposure polling period and visibility thresholds passed to ExposureChecker; the alpha value
     * is a percentage until bindAdInfo divides it by 100.
     */
    private long exposureInterval = 200L;
    private int exposureAreaProp = 0;
    private double exposureAlphaProp = 90;
    private LinearLayout slideHintLayout;
    private ImageView slideImageView;
    /**
     * True when the requested height differs from the screen height, which includes a height of 0;
     * it enlarges the bottom margins and is passed to the video view.
     */
    private boolean adjustBottomMargin;
    /**
     * 0 selects the tappable compliance bar; any other value selects swipe-up on the whole view.
     */
    private int clickType;
    /**
     * Set by hideCountdown; it stops the timer from closing the ad and makes detaching report a
     * close.
     */
    private boolean countdownHidden;


    /**
     * adInfo must not be null, because initViews and showAd read its template without a check.
     */
    public SplashAdView(Context context, AdInfo adInfo, AdRequest adRequest) {
        super(context);
        init(context, adInfo, adRequest);

    }

    private void init(Context context, AdInfo adInfo, AdRequest adRequest) {
        mContext = context;
        // Binding runs before initViews because adjustMargins reads adjustBottomMargin, and
        // initViews runs before setListeners because the listeners use views and the clickType
        // that initViews sets.
        bindAdInfo(adInfo, adRequest);

        initViews();
        setListeners();
    }

    private void bindAdInfo(AdInfo adInfo, AdRequest adRequest) {
        this.adInfo = adInfo;
        // The download listener is removed again only in destroy, so a view that is never
        // destroyed stays registered with the manager.
        DownloadManager downloadMgr = ServiceRouter.getInstance().getService(DownloadManager.class);
        if (downloadMgr != null) {
            downloadMgr.addListener(downloadListener);
        }
        if (adRequest != null && adRequest instanceof SplashAdRequest) {
            SplashAdRequest splashAdRequest = (SplashAdRequest) adRequest;
            requestWidth = splashAdRequest.getWidth();
            requestHeight = splashAdRequest.getHeight();
        }
        exposureTracker = new ImpressionTracker(this.adInfo);
        position = new Sspservice.Position();
        position.adCount = 1;
        if (this.adInfo != null) {
            position.posId = this.adInfo.getPosId();
        }

        int screenHeight = DisplayUtils.getScreenHeight(mContext);
        // Example: a 2340 px screen with a request height of 2000, or with no SplashAdRequest
        // (height 0), sets this to true.
        adjustBottomMargin = screenHeight != requestHeight;

        AdConfig adConfig = ServiceRouter.getInstance().getService(AdConfig.class);
        if (adConfig != null) {
            // The configured interval is used as the polling delay with no lower bound.
            this.exposureInterval = adConfig.getLong("ad_exposure_interval");
            exposureAreaProp = adConfig.getInt("exposure_area_prop", this.adInfo.getTemplate());
            exposureAlphaProp = adConfig.getInt("exposure_alpha_prop", this.adInfo.getTemplate());
            // Negative configured values fall back to defaults: area 0 and alpha 90 percent.
            if (exposureAreaProp < 0) {
                exposureAreaProp = 0;
            }
            if (exposureAlphaProp < 0) {
                exposureAlphaProp = 90;
            }
        }
        // Turns the percentage into a fraction by double division, for example 90 becomes 0.9 and
        // a configured 75 becomes 0.75.
        exposureAlphaProp = exposureAlphaProp / 100;
    }

    /**
     * Inflates the layout into this view, then shows either the compliance bar or the slide hint
     * depending on the configured click type, both labelled with the configured text.
     */
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        View view = inflater.inflate(R.layout.klevin_splash_activity_ad_splash, this);

        countdownText = (TextView) view.findViewById(R.id.klevin_tv_countdown);
        adImageView = (ImageView) view.findViewById(R.id.klevin_iv_image_ad);
        soundView = (ImageView) view.findViewById(R.id.klevin_iv_sound);
        signView = (ImageView) view.findViewById(R.id.klevin_tv_sign);
        videoContainer = (FrameLayout) view.findViewById(R.id.klevin_vv_videoview_container);

        long template = adInfo.getTemplate();

        String clickInfoText = "点击跳转至详情页 >";
        AdConfig adConfig = ServiceRouter.getInstance().getService(AdConfig.class);
        if (adConfig != null) {
            // Without configuration clickType stays 0 and the default label is kept, so tap mode
            // is the fallback.
            clickType = adConfig.getInt("click_type", template);
            clickInfoText = adConfig.getString("click_info_text", template);
        }
        if (clickType == 0) {
            complianceLayout = (LinearLayout) view.findViewById(R.id.klevin_ll_compliance);
            complianceText = (TextView) view.findViewById(R.id.klevin_tv_compliance);
            complianceLayout.setVisibility(VISIBLE);
            complianceText.setText(clickInfoText);
            // Only the hint that is actually shown gets its margins adjusted.
            adjustMargins(complianceLayout);
        } else {
            slideHintLayout = (LinearLayout) view.findViewById(R.id.klevin_ll_slide_hint_area);
            slideHintLayout.setVisibility(VISIBLE);
            slideImageView = (ImageView) view.findViewById(R.id.klevin_slide_iv);
            TextView slideInfoTV = (TextView) view.findViewById(R.id.klevin_slide_tv);
            slideInfoTV.setText(clickInfoText);

            LinearLayout slideTxtLayout = (LinearLayout) view.findViewById(R.id.klevin_ll_slide_tv);
            adjustMargins(slideTxtLayout);
        }
    }

    /**
     * Applies only when adjustBottomMargin is set: a 35 dp bottom margin on the given layout when
     * its params are LinearLayout or RelativeLayout params, and 10 dp on the sign image; other
     * params types are left unchanged.
     */
    private void adjustMargins(LinearLayout complianceLayout) {
        if (complianceLayout != null && adjustBottomMargin) {
            ViewGroup.LayoutParams containerParams = complianceLayout.getLayoutParams();
            if (containerParams instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) containerParams;
                params.bottomMargin = DisplayUtils.dipToPx(mContext, 35);
            } else if (containerParams instanceof RelativeLayout.LayoutParams){
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) containerParams;
                params.bottomMargin = DisplayUtils.dipToPx(mContext, 35);
            }
            ViewGroup.LayoutParams imageParams = signView.getLayoutParams();
            if (imageParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) imageParams;
                params2.bottomMargin = DisplayUtils.dipToPx(mContext, 10);
            }
        }
    }

    /**
     * Tap mode clicks through the compliance bar, while swipe mode installs a touch handler on the
     * whole view and starts the arrow animation; the countdown label always acts as skip and the
     * sound icon always toggles mute.
     */
    private void setListeners() {
        if (clickType == 0) {
            complianceLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // ClickThrottle drops taps that come too soon after a previous one, so a
                        // burst of taps is handled once.
                        if (ClickThrottle.isFastClick()) {
                            return;
                        }
                        handleAdClick();
                        // The bar is hidden after the click has been handled so it is not shown
                        // over the landing flow.
                        complianceLayout.setVisibility(GONE);
                    } catch (Throwable t) {
                        KlevinManager.reportException(t);
                    }
                }
            });
        } else {
            setupSlideTouch();
            startSlideAnimation();
        }
        countdownText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (ClickThrottle.isFastClick()) {
                        return;
                    }
                    onAdSkip();
                } catch (Throwable t) {
                    KlevinManager.reportException(t);
                }
            }
        });
        soundView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (ClickThrottle.isFastClick()) {
                        return;
                    }
                    muted = !muted;
                    updateMuteState();
                } catch (Throwable t) {
                    KlevinManager.reportException(t);
                }
            }
        });
    }

    /**
     * Moves the arrow between the two vertical deltas, 12 px apart, over 400 ms, reversing
     * direction each cycle and repeating without end.
     */
    private void startSlideAnimation() {
        float x = slideImageView.getX();
        float y = slideImageView.getY();
        TranslateAnimation translateAnimation = new TranslateAnimation(x, x, y, y - 12);
        translateAnimation.setDuration(400);
        translateAnimation.setRepeatMode(TranslateAnimation.REVERSE);
        translateAnimation.setRepeatCount(-1);   //设置重复次数, -1表示永远循环
        slideImageView.startAnimation(translateAnimation);
    }

    /**
     * Template 100 shows an image and 101 a video; any other template reports a parse error, which
     * also finishes the ad. The countdown is still loaded and started in every case.
     */
    private void showAd() {
        if (100L == adInfo.getTemplate()) {
            showImage();
        } else if (101L == adInfo.getTemplate()) {
            showVideo();
        } else {
            ARMLog.e(TAG, "template is err:" + adInfo.getTemplate());
            onAdError(AdErrorCode.AD_REQUEST_PARSEDATA_FAIL.code, AdErrorCode.AD_REQUEST_PARSEDATA_FAIL.message);
        }

        loadSkipTime();
        startCountDown();
    }

    /**
     * The configured value is in seconds, for example 5 becomes 5000 ms; a configured 0 gives a
     * zero-length countdown that finishes immediately.
     */
    private void loadSkipTime() {
        AdConfig adConfig = ServiceRouter.getInstance().getService(AdConfig.class);
        if (adConfig != null) {
            long configTime = adConfig.getInt("splash_skip_time", adInfo.getTemplate());
            skipTime = configTime * 1000L;
        }
    }

    /**
     * Each one-second tick shows the remaining whole seconds rounded up: about 2999 ms left gives
     * 2999 / 1000 + 1 = 3, and about 1999 ms gives 2.
     */
    private void startCountDown() {
        skipTimer = new CountDownTimer(skipTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                ARMLog.v(TAG, "onTick:" + millisUntilFinished / 1000);
                long count = millisUntilFinished / 1000 + 1;
                String str = String.valueOf(count);

                countdownText.setText("跳过 " + str);
            }

            @Override
            public void onFinish() {
                ARMLog.v(TAG, "timer onFinish");
                countdownText.setText("跳过");
                // When the label has been hidden the timer only updates its text and does not
                // close the ad; closing is left to the host.
                if (countdownText.getVisibility() == View.VISIBLE) {
                    scheduleClose();
                }
            }
        };
        skipTimer.start();
    }

    /**
     * Swaps the icon and mutes or unmutes the player if one exists; a failure is only logged.
     */
    final void updateMuteState() {
        try {
            if (muted) {
                soundView.setImageResource(R.mipmap.klevin_mute_on);
                if (videoView != null) {
                    videoView.mute();
                }
            } else {
                soundView.setImageResource(R.mipmap.klevin_mute_off);
                if (videoView != null) {
                    videoView.unMute();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ARMLog.e(TAG, "updateVolume：" + e.getMessage());
        }
    }

    /**
     * Marks the view closed before raising the closed event, so later scheduleClose calls do
     * nothing.
     */
    private void finishAd() {
        closed = true;
        onAdClosed();
    }

    /**
     * Registers the landing-page close receiver before the click is raised so the broadcast can be
     * caught. onClose stops the timers and closes the ad; onHandled stops the timers but leaves
     * the view open.
     */
    private void handleAdClick() {
        registerCloseReceiver();

        onAdClick();
        AdClickHandler.handleClick(this.adInfo, null, new AdClickHandler.AdClickCallback() {
            @Override
            public void onClose() {
                stopTimers();
                onAdClosed();
            }

            @Override
            public void onHandled() {
                stopTimers();
            }
        });
    }

    /**
     * Cancels the countdown, any pending timer-driven close and video playback; exposure polling
     * is left running.
     */
    private void stopTimers() {
        if (skipTimer != null) { //广告点击后停止计时器
            skipTimer.cancel();
        }
        MainThreadHandler.removeCallbacks(closeRunnable);
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    /**
     * Loads the local creative file without using or filling the memory cache, resized to the
     * requested size and pinned to the top when both dimensions are known.
     */
    private void showImage() {
        adImageView.setVisibility(View.VISIBLE);
        ARMLog.v(TAG, "图片地址：" + adInfo.getCreativeLocalFile());
        ImageRequest imageRequest = ImageLoader.get().load(new File(adInfo.getCreativeLocalFile()))
                .memoryPolicy(CachePolicy.NO_CACHE, CachePolicy.NO_STORE);
        if (requestHeight != 0 && requestWidth != 0) {
            imageRequest = imageRequest.resize(requestWidth, requestHeight).gravity(Gravity.TOP);
        }

        imageRequest.into(adImageView, new ImageLoadCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception cause) {
                        // A failed image load stops exposure polling, so no impression is reported
                        // for an ad that never rendered.
                        stopExposureCheck();
                        LogReporter.report("NewSplashAD", adInfo.getRequestId(), "show_pic_error", AdErrorCode.AD_IMG_SHOW_ERROR.code, cause.getMessage(), "", 0, "", "error", position, 0);
                    }
                });
    }

    /**
     * Timer-driven close: it reports skip type 0, where a user skip reports 1 and a detach with a
     * hidden countdown reports 2, and then finishes the ad.
     */
    private Runnable closeRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Map<String, Object> map = new HashMap<>(3);
                map.put("{SKIP_EVENT_TYPE}", 0);
                adInfo.trackingEvent(AdInfo.SspTracking.EVENT_TRACKING_CLOSE, map);
                LogReporter.report("NewSplashAD", adInfo.getRequestId(), "splash_close", 0, "", "", 0, "", "success", position, 0);
                finishAd();
            } catch (Throwable t) {
                KlevinManager.reportException(t);
            }
        }
    };

    /**
     * Posted instead of run directly so the close happens on the main thread after the current
     * timer callback returns.
     */
    final void scheduleClose() {
        if (closed) {
            return;
        }
        MainThreadHandler.post(closeRunnable);
    }

    /**
     * The flag keeps attach and visibility changes from posting a second polling loop; the first
     * check runs one interval later.
     */
    private void startExposureCheck() {
        if (exposureCheckStarted) {
            return;
        }
        exposureCheckStarted = true;
        MainThreadHandler.postDelayed(exposureRunnable, exposureInterval);
    }

    /**
     * Clears the flag as well, so a later VISIBLE change can restart polling.
     */
    final void stopExposureCheck() {
        MainThreadHandler.removeCallbacks(exposureRunnable);
        exposureCheckStarted = false;
    }

    /**
     * Reports at most one exposure, using the view's current size, once ExposureChecker accepts
     * the area and alpha thresholds; it then stops polling and posts one check that ends the
     * impression if the view is already hidden.
     */
    private void checkExposure() {
        if (exposureReported) {
            stopExposureCheck();
            return;
        }
        if (ExposureChecker.isViewVisible(mContext, this, exposureAreaProp, exposureAlphaProp, true)) {
            Log.i(TAG, "reportExposureEvent");
            reportExposureEvent(getWidth(), getHeight());
            exposureReported = true;
            stopExposureCheck();
            scheduleExposureCheck();
        }
    }

    private boolean isExpired() {
        return adInfo != null && adInfo.isExpire();
    }

    private final Runnable exposureRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // The next run is posted before checking, so when checkExposure calls
                // stopExposureCheck the pending copy is removed; posting afterwards would leave
                // one copy queued and polling would carry on.
                MainThreadHandler.postDelayed(exposureRunnable, exposureInterval);
                checkExposure();
            } catch (Throwable t) {
                KlevinManager.reportException(t);
            }
        }
    };

    /**
     * Posts a single visibility check; it is not repeated on its own.
     */
    private void scheduleExposureCheck() {
        MainThreadHandler.post(checkRunnable);
    }

    private final Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                reportProgress();
            } catch (Throwable t) {
                KlevinManager.reportException(t);
            }
        }
    };

    /**
     * Ends the impression with the current video position only when the view is no longer visible;
     * when it is still visible nothing happens and no further check is queued.
     */
    private void reportProgress() {
        if (!ExposureChecker.isViewVisible(mContext, this, exposureAreaProp, exposureAlphaProp, true)) {
            exposureTracker.reportImpressionEnd(0, getVideoPlayDuration());
            cancelProgressCheck();
        }
    }

    private void cancelProgressCheck() {
        MainThreadHandler.removeCallbacks(checkRunnable);
    }

    private void showVideo() {
        videoContainer.setVisibility(VISIBLE);
        initVideoPlayer();
        soundView.setVisibility(VISIBLE);

        String videoUrl = "file://" + adInfo.getCreativeLocalFile();
        ARMLog.v(TAG, "视频播放地址：" + videoUrl);

        videoView.setVideoURI(Uri.parse(videoUrl));
        videoView.start();
    }

    /**
     * The player is created once and added to the container; its listener is replaced on every
     * call.
     */
    private void initVideoPlayer() {
        if (videoView == null) {
            videoView = new FixedTextureVideoView(this.getContext(), adjustBottomMargin);
            videoContainer.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        videoView.setMediaPlayerListener(new VideoPlayerListener(this));
    }

    /**
     * Sends a play tracking event with the given type as the macro value.
     */
    private void trackPlayEvent(String eventType) {
        Map<String, Object> map = new HashMap<>(1);
        map.put("{PLAY_EVENT_TYPE}", eventType);
        adInfo.trackingEvent(AdInfo.SspTracking.EVENT_TRACKING_PLAY, map);
    }

    /**
     * A one-element array holds the down position because the anonymous listener can only capture
     * final locals.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupSlideTouch() {
        final float[] y = new float[1];
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        y[0] = motionEvent.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Upward distance in pixels, for example down at 500 and up at 420 gives
                        // 80, which counts as a swipe; 40 px, or any downward move, is ignored.
                        float fly = y[0] - motionEvent.getY();
                        if (fly > 60) {
                            handleAdClick();
                        }
                        break;
                }
                // Consuming every event keeps this view receiving the rest of the gesture,
                // including the ACTION_UP.
                return true;
            }
        });
    }

    /**
     * Registers at most once. The landing-page close broadcast is reported as a detail close with
     * interaction type 1, followed by the closed event.
     */
    private void registerCloseReceiver() {
        if (closeReceiver != null) {
            return;
        }
        closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    onAdDetailClosed(1);
                    onAdClosed();
                } catch (Throwable t) {
                    KlevinManager.reportException(t);
                }
            }
        };
        IntentFilter filter = new IntentFilter("com.tencent.klevin.ads.view.LandingPageActivity.ACTION_CLOSE");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(closeReceiver, filter);
    }

    /**
     * Does nothing when no receiver was ever registered, which is the case when the ad was never
     * clicked.
     */
    private void unregisterCloseReceiver() {
        if (closeReceiver == null) {
            return;
        }
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(closeReceiver);
    }

    private final DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadEvent(DownloadTask task) {
            // Only events for this ad's download URL are tracked, and a task in state NONE is
            // reported as the download start.
            if (task.url.equals(adInfo.getDownloadUrl())) {
                if (task.state == DownloadStatus.NONE) {
                    Map<String, Object> map = new HashMap<>(2);
                    map.put("{DOWNLOAD_EVENT_TYPE}", "ad_apk_download_start");
                    map.put("{DOWNLOAD_SCENE_TYPE}", "ad_download");
                    adInfo.trackingEvent(AdInfo.SspTracking.EVENT_TRACKING_DOWNLOAD, map);
                }
            }
        }
    };


    /**
     * Must be called by the owner after closing; onAdClosed only notifies the listener and
     * releases nothing.
     */
    public void destroy() {
        if (skipTimer != null) {
            skipTimer.cancel();
        }
        // This clears only this view's own close and exposure runnables from the shared
        // main-thread handler. Listener callbacks that are already queued are still delivered.
        MainThreadHandler.removeCallbacks(closeRunnable);
        MainThreadHandler.removeCallbacks(exposureRunnable);
        MainThreadHandler.removeCallbacks(checkRunnable);
        if (videoView != null) {
            // The player is detached from its listener before it is stopped and released, so
            // release does not raise player events into this view.
            videoView.removeCallbacks(removeRunnable);
            videoView.setMediaPlayerListener(null);
            videoView.stopPlayback();
            videoView.releaseVideo();
            videoView = null;
            videoContainer.removeAllViews();
        }

        unregisterCloseReceiver();
        DownloadManager downloadMgr = ServiceRouter.getInstance().getService(DownloadManager.class);
        if (downloadMgr != null) {
            downloadMgr.removeListener(downloadListener);
        }
        ARMLog.v(TAG, "广告关闭");
    }

    Runnable removeRunnable;

    /**
     * Forwards the skip, reports close type 1 and finishes the ad. For video, the remaining time
     * is duration minus position, for example 15000 - 4000 = 11000 ms, or 0 once the video has
     * finished.
     */
    @Override
    public void onAdSkip() {
        ARMLog.i(TAG, "ad skip");
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (listener != null) {
                        listener.onAdSkip();
                    }
                } catch (Throwable t) {
                    KlevinManager.reportException(t);
                }
            }
        });

        Map<String, Object> map = new HashMap<>(3);
        map.put("{SKIP_EVENT_TYPE}", 1);
        if (101L == adInfo.getTemplate()) {
            int remainTime = 0;
            if (videoView != null) {
                remainTime = videoView.getDuration() - videoView.getCurrentPosition();
            }
            map.put("{AD_VIDEO_REMAIN}", videoFinished ? 0 : remainTime);
        }
        adInfo.trackingEvent(AdInfo.SspTracking.EVENT_TRACKING_CLOSE, map);
        LogReporter.report("NewSplashAD", adInfo.getRequestId(), "splash_close", 1, "", "", 0, "", "success", position, 0);
        finishAd();
    }

    /**
     * Left empty because reportExposureEvent calls the external onAdShow itself.
     */
    @Override
    public void onAdShow() {

    }

    /**
     * Forwards the click, then reports it as ad_click in tap mode or swipeup in swipe mode; a
     * failure in tracking is logged and does not stop the click.
     */
    @Override
    public void onAdClick() {
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (listener != null) {
                        listener.onAdClick();
                    }
                } catch (Throwable t) {
                    KlevinManager.reportException(t);
                }
            }
        });
        try {
            Map<String, Object> clickMap = new HashMap<>(2);
            if (clickType == 0) {
                ARMLog.i(TAG, "ad click");
                clickMap.put("{CLICK_EVENT_TYPE}", "ad_click");
            } else {
                ARMLog.i(TAG, "ad swipe up");
                clickMap.put("{CLICK_EVENT_TYPE}", "swipeup");
            }
            adInfo.trackingEvent(AdInfo.SspTracking.EVENT_TRACKING_CLICK, clickMap);
            LogReporter.report("NewSplashAD", adInfo.getRequestId(), "click_ad", 0, "", "", 0, "", "success", position, 0);
        } catch (Exception e) {
            ARMLog.e(TAG, "ad click:" + e.getMessage());
        }
    }

    /**
     * Only notifies the listener; cleanup is left to destroy.
     */
    @Override
    public void onAdClosed() {
        ARMLog.i(TAG, "ad closed");
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (listener != null) {
                        listener.onAdClosed();
                    }
                } catch (Throwable t) {
                    KlevinManager.reportException(t);
                }
            }
        });
    }

    @Override
    public void onAdDetailClosed(final int interactionType) {
        ARMLog.i(TAG, "adDetail closed, interaction type : " + interactionType);
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (listener != null) {
                        listener.onAdDetailClosed(interactionType);
                    }
                } catch (Throwable t) {
                    KlevinManager.reportException(t);
                }
            }
        });
    }

    /**
     * The error runnable is posted before finishAd posts the closed runnable, so the listener
     * receives the error first and then the close.
     */
    @Override
    public void onAdError(final int code, final String message) {
        ARMLog.i(TAG, "ad error: " + code + ", " + message);
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (listener != null) {
                        listener.onAdError(code, message);
                    }
                } catch (Throwable t) {
                    KlevinManager.reportException(t);
                }
            }
        });
        finishAd();
    }

    /**
     * Safe to call before or after the views exist; the flag alone changes the timer and detach
     * behaviour.
     */
    public void hideCountdown() {
        countdownHidden = true;
        if (countdownText != null) {
            countdownText.setVisibility(GONE);
        }
    }

    public void setSplashAdListener(SplashAd.SplashAdListener splashAdListener) {
        listener = splashAdListener;
    }

    /**
     * Skipped for an expired ad. Otherwise it sends the impression with its size, schedules the
     * impression end, which records the video position, logs success and calls onAdShow directly
     * on the calling thread.
     */
    protected void reportExposureEvent(int width, int height) {
        if (isExpired()) {
            ARMLog.d(TAG, "doReportExposureEvent, expire");
            return;
        }
        Map<String, Object> map = new HashMap<>(4);
        map.put("{IMP_EVENT_TYPE}", "ad_imp");
        map.put("{AD_WIDTH}", width);
        map.put("{AD_HEIGHT}", height);
        adInfo.trackingEvent(AdInfo.SspTracking.EVENT_TRACKING_IMP, map);
        exposureTracker.scheduleImpressionEnd(0, new ImpressionTracker.Callback() {
            @Override
            public void onImpressionEnd() {
                exposureTracker.setPlayDuration(getVideoPlayDuration());
            }
        });

        LogReporter.report("NewSplashAD", adInfo.getRequestId(), "show_success", 0, "", "", 0, "", "success", position, 0);
        if (listener != null) {
            listener.onAdShow();
        }
    }

    /**
     * Returns the current position in milliseconds only for the video template once a player
     * exists; every other case returns 0.
     */
    public long getVideoPlayDuration() {
        if (100L == adInfo.getTemplate()) {
            return 0;
        } else if (101L == adInfo.getTemplate()) {
            if (videoView != null) {
                return videoView.getCurrentPosition();
            } else {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Display and the countdown start on each attach, so attaching the view again shows the ad
     * again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        showAd();
        startExposureCheck();
    }

    /**
     * Polling stops and one final check is queued to end the impression if the view is now hidden.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopExposureCheck();
        scheduleExposureCheck();

        // With the countdown hidden, the host decides when to leave, so the detach itself is
        // reported as close type 2.
        if (countdownHidden) {
            //上报一次跳过
            Map<String, Object> map = new HashMap<>(3);
            map.put("{SKIP_EVENT_TYPE}", 0);
            adInfo.trackingEvent(AdInfo.SspTracking.EVENT_TRACKING_CLOSE, map);
            LogReporter.report("NewSplashAD", adInfo.getRequestId(), "splash_close", 2, "", "", 0, "", "success", position, 0);
        }
    }

    /**
     * Becoming visible resumes polling, while any other visibility stops it and checks once
     * whether the impression has ended.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            startExposureCheck();
        } else {
            stopExposureCheck();
            scheduleExposureCheck();
        }
    }

    /**
     * Losing focus pauses a playing video; regaining focus starts any existing player, whether or
     * not it was playing before.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (!hasWindowFocus) {
            if (videoView != null && videoView.isPlaying()) {
                videoView.pause();
            }
        } else {
            if (videoView != null) {
                videoView.start();
            }
        }

    }


}
