/*
 * Shows a full-screen splash ad. onCreate reads the template and duration from adBean, which is
 * inherited from BaseActivity. It then shows the image or starts the video, and starts a
 * countdown. The countdown ending, a skip tap, an ad tap, a video error and onStop all lead to
 * finishAD. Its isFinish latch sends the close event 3002 and calls finish() only once, even when
 * several of these paths fire. Tracking URLs go through ReportManager with placeholders filled in.
 * onDestroy releases the video view and deletes the path KleinManager.LOCAL + "splash".
 */
package com.tencent.klevin.ad.view;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.tencent.klevin.KleinManager;
import com.tencent.klevin.R;
import com.tencent.klevin.base.view.BaseActivity;
import com.tencent.klevin.util.DownloadUtil;
import com.tencent.klevin.util.ReportManager;
import com.tencent.klevin.utils.BitmapLoader;
import com.tencent.klevin.utils.ClickThrottle;
import com.tencent.klevin.utils.FileUtils;

import java.util.Arrays;

/**
 * The splash screen of KleinManager: the downloaded image (template 100) or video (template 101)
 * for the ad's duration, a countdown that skips, a tap that downloads the app or opens the landing
 * page. Events 3000 shown, 3001 video played out, 3002 closed, 3003 skipped, 3004 clicked.
 */
public class SplashAdActivity extends BaseActivity {
    public static final String TAG = "KLEINSDK_SplashAd";
    /**
     * Kept so finishAD and onDestroy can cancel it; once cancelled, onFinish can no longer report
     * a second close.
     */
    public CountDownTimer timer;

    public TextView mCountDownText;
    public ImageView mImageAd;
    public ImageView mSound;
    public VideoView mVideoAd;
    public FrameLayout mVideoContainer;
    /**
     * The player handed over by onPrepared. It stays null until the video prepares, and always for
     * image ads, so sound taps before then change nothing.
     */
    public MediaPlayer mMediaPlayer;

    /**
     * 101 selects video, and any other value shows the image; onCreate replaces this starting
     * value.
     */
    public long template = 100L;
    /**
     * Countdown length in milliseconds, replaced in onCreate by adBean.getDuration().
     */
    public long duration = 3 * 1000;
    // The next volume to apply: a splash video starts muted, each tap on the sound button flips it.
    public int volume = 0;
    /**
     * Guards the reporting in onPrepared and is set true after every prepare.
     */
    public boolean isPrepared = false;
    public boolean isPlayDone = false;
    // Whole seconds left on the countdown, the {AD_VIDEO_REMAIN} of a skip.
    public int mAdVideoRemain;
    /**
     * Latch for finishAD: once true, each later call returns at once.
     */
    public boolean isFinish = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.klevin_activity_ad_splash);
        // Image or video by the ad's template, not by the intent's type.
        template = adBean.getOrientationType();
        duration = adBean.getDuration();
        initView();
        if (template == 101L) {
            loadVideo();
        } else {
            showImage();
        }
        // The timer starts for both templates right away, so the splash length does not wait for
        // the video to prepare.
        startCountDown();
    }

    private void initView() {
        mCountDownText = findViewById(R.id.klevin_tv_countdown);
        mImageAd = findViewById(R.id.klevin_iv_image_ad);
        mSound = findViewById(R.id.klevin_iv_sound);
        mVideoContainer = findViewById(R.id.klevin_vv_videoview_container);
        mCountDownText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each listener drops a tap that ClickThrottle reports as too fast, so a double
                // tap cannot skip, click or toggle twice.
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                skipAd();
            }
        });
        View.OnClickListener adClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                clickAd();
            }
        };
        // The image and the video container share one handler; only one of them stays visible for
        // a given template.
        mImageAd.setOnClickListener(adClick);
        mVideoContainer.setOnClickListener(adClick);
        mSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                // Passes the stored next volume, which updateVolume flips, so taps alternate
                // between 0 and 1.
                updateVolume(volume, null);
            }
        });
    }

    private void showImage() {
        // An image ad has no audio, so the video container and the sound button are hidden.
        mVideoContainer.setVisibility(View.GONE);
        mSound.setVisibility(View.GONE);
        mImageAd.setImageBitmap(BitmapLoader.loadBitmap(filePath));
        // Impressions are reported with adRewardTrigger in place of {AD_REWARD_TRIGGER}, and event
        // 3000 fires at once; a video waits for its first prepare instead.
        ReportManager.getInstance().report(adBean.getImp_track_urls(), adRewardTrigger + "", "{AD_REWARD_TRIGGER}");
        onEventCallback(3000);
    }

    private void loadVideo() {
        mImageAd.setVisibility(View.GONE);
        // The view is created at runtime inside the container, so onDestroy can remove it with
        // removeAllViews.
        mVideoAd = new VideoView(getApplicationContext());
        mVideoContainer.addView(mVideoAd, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mVideoAd.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Passing mp stores the player for later sound taps. With volume still 0, the
                // first prepare plays silent and leaves volume at 1.
                updateVolume(volume, mp);
                // Shown once, however often the player prepares again.
                if (!isPrepared) {
                    ReportManager.getInstance().report(adBean.getImp_track_urls(), adRewardTrigger + "", "{AD_REWARD_TRIGGER}");
                    ReportManager.getInstance().report(adBean.getStart_urls());
                    ReportManager.getInstance().report(adBean.getPlay_track_urls(), "ad_apk_play_start", "{PLAY_EVENT_TYPE}");
                    onEventCallback(3000);
                }
                isPrepared = true;
            }
        });
        mVideoAd.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                isPlayDone = true;
                onEventCallback(3001);
                ReportManager.getInstance().report(adBean.getComplete_urls());
                ReportManager.getInstance().report(adBean.getPlay_track_urls(), "ad_apk_play_complete", "{PLAY_EVENT_TYPE}");
            }
        });
        mVideoAd.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "视频载入失败");
                // Reports event 903 and ends the splash. Returning true marks the error as
                // handled, so VideoView does not show its own error dialog.
                onEventCallback(903);
                finishAD();
                return true;
            }
        });
        // start() may be called before the player is prepared; VideoView begins playback once
        // preparation completes.
        mVideoAd.setVideoURI(Uri.parse("file://" + filePath));
        mVideoAd.start();
    }

    /**
     * volume1 is 0 or 1 and is applied to both channels; the icon follows it. Example: at prepare,
     * volume 0 mutes the player, shows the mute icon and sets volume to 1. A tap then plays at
     * 1.0, shows the filling icon and sets volume back to 0.
     */
    private void updateVolume(int volume1, MediaPlayer mp) {
        if (mp != null) {
            mMediaPlayer = mp;
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(volume1, volume1);
            mSound.setImageResource(volume1 == 0 ? R.mipmap.klevin_mute : R.mipmap.klevin_filling);
            volume = volume1 == 0 ? 1 : 0;
        }
    }

    private void startCountDown() {
        timer = new CountDownTimer(duration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Counts down from the whole duration: 3000 ms shows 3, 2, 1.
                mAdVideoRemain = (int) (millisUntilFinished / 1000) + 1;
                mCountDownText.setText("跳过 " + mAdVideoRemain);
            }

            @Override
            public void onFinish() {
                // The countdown ran out, so the close report carries 0 seconds remaining.
                mAdVideoRemain = 0;
                // Shown to the end: a close that is no skip.
                ReportManager.getInstance().report(adBean.getClose_track_urls(), Arrays.asList("0", "1", "0"),
                        Arrays.asList("{SKIP_EVENT_TYPE}", "{AD_SKIP_ACT}", "{AD_VIDEO_REMAIN}"));
                finishAD();
            }
        };
        timer.start();
    }

    private void skipAd() {
        // Event 3003 goes first, then the close report with SKIP_EVENT_TYPE 1, AD_SKIP_ACT 2 and
        // the seconds last shown; finishAD adds 3002.
        onEventCallback(3003);
        ReportManager.getInstance().report(adBean.getClose_track_urls(), Arrays.asList("1", "2", mAdVideoRemain + ""),
                Arrays.asList("{SKIP_EVENT_TYPE}", "{AD_SKIP_ACT}", "{AD_VIDEO_REMAIN}"));
        finishAD();
    }

    /**
     * An app ad downloads its APK; any other opens its landing page in the browser. Either way the
     * splash ends.
     */
    private void clickAd() {
        // finishAD runs even when neither URL is set, so tapping an ad without a target just
        // closes the splash.
        onEventCallback(3004);
        ReportManager.getInstance().report(adBean.getClick_track_urls());
        if (!TextUtils.isEmpty(adBean.getDownload_url())) {
            DownloadUtil.downApk(this, adBean.getDownload_url(), adBean.getDownload_track_urls());
        } else if (!TextUtils.isEmpty(adBean.getLanding_page())) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adBean.getLanding_page())));
        }
        finishAD();
    }

    private void finishAD() {
        if (isFinish) {
            return;
        }
        isFinish = true;
        // Cancelling stops onFinish from firing after a skip or click and calling finishAD again.
        if (timer != null) {
            timer.cancel();
        }
        // Event 3002 follows every end path, including a skip or click that already sent its own
        // event.
        onEventCallback(3002);
        finish();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the splash ends it.
        finishAD();
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        if (mVideoAd != null) {
            // Suspending releases the player. Clearing the listeners keeps late callbacks from
            // reaching an activity that is being destroyed.
            mVideoAd.suspend();
            mVideoAd.setOnErrorListener(null);
            mVideoAd.setOnPreparedListener(null);
            mVideoAd.setOnCompletionListener(null);
            mVideoAd = null;
            mVideoContainer.removeAllViews();
        }
        super.onDestroy();
        // The local splash path is deleted only after super.onDestroy, once playback has been
        // released.
        FileUtils.deleteFileByPath(KleinManager.LOCAL + "splash");
    }
}
