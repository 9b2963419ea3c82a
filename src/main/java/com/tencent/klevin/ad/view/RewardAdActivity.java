/*
 * Shows a rewarded video ad full screen. It plays a local video, runs a countdown timer alongside
 * it, grants the reward once enough seconds have elapsed, and sends tracking reports at start, at
 * the quarter marks, on pause, resume, completion and reward, and on close. onCreate reads the ad
 * settings, binds the views, then starts the video and the timer. Each tick drives the countdown
 * text, the reward tip, the progress reports and when the close button appears. Pausing, whether
 * from the lifecycle or the close dialog, pauses the video and cancels the timer, keeping the
 * elapsed time in curTime; resuming seeks back to it and starts a fresh timer for the rest.
 */
package com.tencent.klevin.ad.view;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.tencent.klevin.KleinManager;
import com.tencent.klevin.R;
import com.tencent.klevin.ad.widget.AdPopWindow;
import com.tencent.klevin.base.view.BaseActivity;
import com.tencent.klevin.utils.BitmapLoader;
import com.tencent.klevin.utils.FileUtils;
import com.tencent.klevin.utils.ClickThrottle;
import com.tencent.klevin.util.ReportManager;
import com.tencent.klevin.util.ThreadPoolUtil;

import java.util.Arrays;

public class RewardAdActivity extends BaseActivity {

    public static final String TAG = "KLEINSDK_RewardAd";
    /**
     * Only one timer runs at a time: isStarDownCount blocks a second start until stopCountDown
     * cancels this one.
     */
    public CountDownTimer timer;

    public TextView mCountDownText;
    public TextView mTip;
    public ImageView mImageAd;
    public ImageView mSound;
    public ImageView mClose;
    public VideoView mVideoAd;
    public FrameLayout mVideoContainer;
    public AlertDialog mCloseDialog;

    /**
     * Total ad length in milliseconds. initData replaces this default with the ad data, and every
     * second count below is this value divided by 1000.
     */
    public long duration = 3 * 1000;
    // 视频总时长，用于重播
    public int mVideoDuration;
    /**
     * Holds the volume to apply next, not the one in effect: updateVolume applies it and then
     * flips it between 0 and 1, so each sound tap toggles.
     */
    public int volume= 1;
    /**
     * Player saved on the first onPrepared. It stays null until then, so sound taps and
     * reStartVideo leave the player alone before the video is ready.
     */
    public MediaPlayer mMediaPlayer;
    public AdPopWindow abPopUp;
    // 视频是否已播放完毕
    public boolean isPlayDone = false;
    public boolean isStarDownCount = false;
    // 视频mVideoAd.setOnPreparedListener回调多次问题
    public boolean isPrepared = false;
    // 计时器暂停时的时间
    public int curTime = 0;
    // 视频剩余时间
    public int mAdVideoRemain;
    // 是否完全关闭
    public boolean isFinish = false;
    /**
     * Set by the video error listener; pauseVideo then leaves the video view untouched.
     */
    public boolean isError = false;
    /**
     * 102 selects portrait and the blurred background image; any other value selects sensor
     * landscape.
     */
    public long orientationType = 102L;
    /**
     * Seconds of watching needed for the reward, taken from the intent; initReward clamps it to
     * the ad length.
     */
    public int mRewardDuration = 0;
    // 当前可以领奖剩余时间
    public int mRewardTime;
    /**
     * Set by the first sendReward call; ticks keep calling it after the reward point.
     */
    public boolean isRewarded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.klevin_activity_ad_reward);
        // Order matters: initData sets orientationType and the durations that initView and
        // initContent read, and initView binds the views that initContent fills.
        initData();
        initView();
        initContent();
        hideBottomUIMenu();
    }

    private void initData() {
        orientationType = super.adBean.getOrientationType();
        duration = super.adBean.getDuration();
        // Defaults to 0 when no value is passed, and initReward turns 0 into the full ad length.
        mRewardDuration = getIntent().getIntExtra("adRewardDuration", 0);
        boolean autoMute = getIntent().getBooleanExtra("autoMute", false);
        if (autoMute) {
            volume = 0;
        } else {
            volume = 1;
        }
    }

    private void initView() {
        if (orientationType == 102L) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        mCountDownText = findViewById(R.id.klevin_tv_countdown);
        mTip = findViewById(R.id.klevin_tv_tip);
        mImageAd = findViewById(R.id.klevin_iv_image_bg);
        mSound = findViewById(R.id.klevin_iv_sound);
        mClose = findViewById(R.id.klevin_ad_iv_close);
        mVideoContainer = findViewById(R.id.klevin_vv_video_container);

        RelativeLayout root = findViewById(R.id.klevin_rl_reward_ad_root);
        // The pop-up gets the ad's card, download URL and tracking lists here; the prepared
        // listener shows it once the video is ready.
        abPopUp = new AdPopWindow(root);
        abPopUp.initData(super.adBean.getIcard(), super.adBean.getDownload_url(), super.adBean.getClick_track_urls(), super.adBean.getDownload_track_urls());

        initListener();
    }

    private void initReward(){
        // Zero, negative or too-long values fall back to the full length. Example: duration 30000
        // gives 30 s, so an extra of 0 or 45 becomes 30 and an extra of 15 stays 15.
        if (mRewardDuration <= 0 || mRewardDuration >= (int) (duration / 1000)){
            mRewardDuration = (int) (duration / 1000);
        }
        // Seeding mRewardTime before the first tick means a close tap in that gap shows the dialog
        // rather than skipping.
        mRewardTime = mRewardDuration;
    }

    private void initContent() {
        if (orientationType == 102L) {
            // Loading and blurring run on a pool thread; only setImageBitmap goes back to the UI
            // thread, because views must be touched there.
            ThreadPoolUtil.getInstance().executeRunnable(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = BitmapLoader.blurBitmap(RewardAdActivity.this.getApplicationContext(),
                            BitmapLoader.loadBitmap(adBean.getBackgroundImage_urls()), 25);
                    RewardAdActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mImageAd.setImageBitmap(bitmap);
                        }
                    });
                }
            });
        }

        // 加载视频
        this.loadVideo();
        // 初始化奖励时间并开始倒计时
        this.initReward();
        // Runs after initReward because each tick computes mRewardTime from the clamped
        // mRewardDuration.
        this.startCountDown(duration);
    }

    private void skipAd() {
        this.onEventCallback(3003);
        // The values line up by position with the placeholders in the second list. The remain slot
        // carries the reward seconds still owed, floored at "0".
        ReportManager.getInstance().report(super.adBean.getClose_track_urls(), Arrays.asList("1", "2",
                String.valueOf(mRewardTime > 0 ? mRewardTime + "" : "0")),
                Arrays.asList("{SKIP_EVENT_TYPE}", "{AD_SKIP_ACT}", "{AD_VIDEO_REMAIN}"));
        this.finishAD();
    }

    private void showDialog() {
        // The dialog is built once and reused on later close taps. It can't be cancelled, so only
        // its two buttons leave it.
        if (mCloseDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = LayoutInflater.from(this).inflate(R.layout.klevin_dialog_confim, null);
            ((TextView) view.findViewById(R.id.klevin_close_title)).setText("\u786E\u8BA4\u9000\u51FA");
            ((TextView) view.findViewById(R.id.klevin_close_message)).setText("\u89C2\u770B\u5B8C\u6574\u89C6\u9891\u5373\u53EF\u83B7\u5F97\u5956\u52B1\n" +
                    "\u786E\u5B9A\u8981\u9000\u51FA\u5417?\n");
            Button negativeButton = view.findViewById(R.id.klevin_close_negativeButton);
            negativeButton.setText("放弃奖励退出");
            negativeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Skipping finishes the activity; the dialog is dismissed right after.
                    skipAd();
                    mCloseDialog.dismiss();
                }
            });
            Button positiveButton = view.findViewById(R.id.klevin_close_positiveButton);
            positiveButton.setText("继续观看");
            positiveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Restarts the video and a new timer from curTime, undoing the pause made when
                    // the dialog opened.
                    reStartVideo();
                    mCloseDialog.dismiss();
                }
            });
            builder.setView(view);
            mCloseDialog = builder.create();
            Window window = mCloseDialog.getWindow();
            // A transparent window lets the inflated layout alone define what the dialog looks
            // like.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            mCloseDialog.setCancelable(false);
        }
        mCloseDialog.show();
    }

    private void initListener() {
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.isFastClick()){
                    return;
                }
                // The reward is already earned or its point has passed, so the ad closes without
                // asking.
                if (mRewardTime <= 0){
                    skipAd();
                    return;
                }
                showDialog();
                // Stops both video and timer so the reward count can't advance while the dialog is
                // open.
                pauseVideo();
            }
        });

        mSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.isFastClick()){
                    return;
                }
                // Passes no player, so the one saved on prepare is used; before the first prepare
                // nothing changes.
                updateVolume(volume, null);
            }
        });
    }

    private void initVideoView(){
        // The VideoView is created once, with the application context, and added to the container
        // at full width.
        if (mVideoAd == null){
            mVideoAd = new VideoView(getApplicationContext());
            mVideoContainer.addView(mVideoAd, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        mVideoAd.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.i(TAG, "OnPreparedListener");
                // Runs on every prepare and reapplies the sound setting (see the flip in onPause).
                updateVolume(volume, mp);
                // Only the first prepare records the length, sends the impression, start and play
                // reports and callback 3000. Later prepares only reapply sound and the pop-up.
                if (!isPrepared){
                    Log.d(TAG, "first OnPreparedListener");
                    mVideoDuration = mVideoAd.getDuration();
                    ReportManager.getInstance().report(adBean.getImp_track_urls(), adRewardTrigger + "", "{AD_REWARD_TRIGGER}");
                    ReportManager.getInstance().report(adBean.getStart_urls());
                    ReportManager.getInstance().report(adBean.getPlay_track_urls(), "ad_apk_play_start", "{PLAY_EVENT_TYPE}");
                    onEventCallback(3000);
                }
                isPrepared = true;
                if (abPopUp != null && !abPopUp.isShowing() ) {
                    abPopUp.show(orientationType);
                }
            }
        });
        mVideoAd.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.i(TAG, "视频播放完毕");
                isPlayDone = true;
                onEventCallback(3001);
                ReportManager.getInstance().report(adBean.getComplete_urls());
                ReportManager.getInstance().report(adBean.getPlay_track_urls(), "ad_apk_play_complete", "{PLAY_EVENT_TYPE}");
            }
        });
        mVideoAd.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer player, int arg1, int arg2) {
                Log.e(TAG, "视频载入失败");
                isError = true;
                onEventCallback(903);
                finishAD();
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            }
        });
    }

    private void loadVideo() {
        mVideoContainer.setVisibility(View.VISIBLE);
        initVideoView();
        mSound.setVisibility(View.VISIBLE);
        // Prefixing the file scheme makes Uri.parse yield a file URI. loadVideo is called only
        // from initContent, once per activity, so the prefix is added once.
        filePath = "file://" + filePath;
        Log.i(TAG, "视频播放地址：" + filePath);
        mVideoAd.setVideoURI(Uri.parse(filePath));
        // 开始播放
        mVideoAd.start();
    }

    private void updateVolume(int volume1, MediaPlayer mp) {
        try {
            // A non-null player replaces the saved one; sound taps pass null and reuse it.
            if (mp != null) {
                mMediaPlayer = mp;
            }
            if (mMediaPlayer != null){
                Log.i(TAG,"set volume:" + volume1 );
                mMediaPlayer.setVolume(volume1, volume1);
                // A volume of 0 shows the mute icon and arms 1 for the next tap; any other value
                // shows the sound icon and arms 0.
                if (volume1 == 0){
                    mSound.setImageResource(R.mipmap.klevin_mute);
                    volume = 1;
                }else {
                    mSound.setImageResource(R.mipmap.klevin_filling);
                    volume = 0;
                }
                Log.i(TAG, "next volume " + volume);
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.e(TAG, "updateVolume：" + e.getMessage());
        }
    }

    /**
     * 开始倒计时
     * 需要进行视频暂停恢复
     */
    private void startCountDown(long time) {
        // Keeps a second timer from ticking alongside the first; callers must stopCountDown before
        // starting again.
        if (isStarDownCount){
            return;
        }
        int interval = 1000;
        int skipTime;
        // Marks are whole seconds remaining. Example: duration 30000 gives quarter 7, half 14 and
        // threeQuarter 21, so 21 remaining means about a quarter has played.
        int half = (int) (duration / 4000) *  2;
        int quarter = (int) (duration / 4000);
        int threeQuarter = quarter * 3;
        // 播放几秒后显示关闭按钮
        int skipInterval = 3;
        // The close button shows once skipInterval seconds have played. Example: duration 30000
        // gives skipTime 27. With a duration of 3 s or less, skipTime is 0 or negative, and the
        // button shows at finish.
        skipTime = (int) (duration / 1000) - skipInterval;
        Log.d(TAG, "duration=" + duration + ", skip=" + skipTime);
        // time is the length of this run and is shorter after a resume. Even so,
        // millisUntilFinished equals the time left in the whole ad, so the remain and elapsed
        // values below stay absolute.
        timer = new CountDownTimer(time, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The cast applies before the division, which truncates to whole seconds: 20999 ms
                // gives 20.
                mAdVideoRemain = (int) millisUntilFinished / 1000;
                Log.i(TAG, "onTick:" + mAdVideoRemain);
                mCountDownText.setText(String.valueOf(mAdVideoRemain));
                // Reward seconds still to watch = reward window minus seconds already elapsed.
                // Example: duration 30000 ms, mRewardDuration 15, remain 20 gives 15 - (30 - 20) =
                // 5. It goes negative after the reward point, so the first tick at 0 or below
                // sends the reward.
                mRewardTime = mRewardDuration - ((int) (duration / 1000) - mAdVideoRemain);

                // Every tick past the reward point calls sendReward, which acts only the first
                // time.
                if (mRewardTime > 0){
                    mTip.setText("再观看 " + mRewardTime + " 秒可获得奖励");
                } else {
                    sendReward();
                }
                // Compared with seconds remaining: threeQuarter remaining means one quarter
                // watched, hence the one-quarter event.
                if (mAdVideoRemain == threeQuarter) {
                    Log.i(TAG, "上报 quarter");
                    // 播放1/4
                    ReportManager.getInstance().report(adBean.getQuarter_urls());
                    ReportManager.getInstance().report(adBean.getPlay_track_urls(), "ad_apk_play_one_quarter", "{PLAY_EVENT_TYPE}");
                }
                if (mAdVideoRemain == half) {
                    Log.i(TAG, "上报 half");
                    // 播放1/2
                    ReportManager.getInstance().report(adBean.getHalf_urls());
                    ReportManager.getInstance().report(adBean.getPlay_track_urls(), "ad_apk_play_one_half", "{PLAY_EVENT_TYPE}");
                }
                // quarter seconds remaining means three quarters watched.
                if (mAdVideoRemain == quarter) {
                    Log.i(TAG, "上报 threeQuarter");
                    // 播放3/4
                    ReportManager.getInstance().report(adBean.getThree_quarter_urls());
                    ReportManager.getInstance().report(adBean.getPlay_track_urls(), "ad_apk_play_three_quarter", "{PLAY_EVENT_TYPE}");
                }
                if (mAdVideoRemain <= skipTime) {
                    mClose.setVisibility(View.VISIBLE);
                    mClose.setClickable(true);
                }
                // Elapsed milliseconds, read by reStartVideo. Example: duration 30000 with 18500
                // left gives 11500.
                curTime = (int) (duration - millisUntilFinished);
            }

            @Override
            public void onFinish() {
                Log.i(TAG, "onFinish");
                // Marks the run as done, so a later resume only seeks to the end instead of
                // restarting video and timer.
                isPlayDone = true;
                mCountDownText.setText("0");
                mClose.setVisibility(View.VISIBLE);
                mClose.setClickable(true);
                // Covers a reward point that no tick reached, such as the final second.
                // Setting it to 0 keeps a later close from showing the dialog.
                if (mRewardTime > 0){
                    sendReward();
                    mRewardTime = 0;
                }
            }
        };
        timer.start();
        isStarDownCount = true;
    }

    private void sendReward(){
        // Limits the callback, the reports and the tip text to a single run, even though ticks
        // call this repeatedly.
        if (isRewarded){
            return;
        }
        isRewarded = true;
        this.onEventCallback(909);
        ReportManager.getInstance().report(adBean.getReward_urls());
        ReportManager.getInstance().report(adBean.getPlay_track_urls(), "ad_apk_play_reward", "{PLAY_EVENT_TYPE}");
        mTip.setText("奖励已发放");
    }

    private void stopCountDown() {
        if (timer != null) {
            timer.cancel();
            // Clearing the flag lets the next startCountDown build a new timer; with no timer the
            // flag is left as it is.
            isStarDownCount = false;
        }
    }

    private void finishAD(){
        this.onEventCallback(3002);
        // pauseVideo reads isFinish and skips the pause reports for the onPause that follows
        // finish().
        isFinish = true;
        finish();
    }

    private void reStartVideo(){
        // Once the run is done, this only seeks to the last frame: no reports and no new timer.
        if (isPlayDone && mVideoAd != null && mMediaPlayer != null){
            mVideoAd.seekTo(mVideoDuration);
            return;
        } else if (mVideoAd != null && mMediaPlayer != null){
            ReportManager.getInstance().report(super.adBean.getResume_urls());
            ReportManager.getInstance().report(super.adBean.getPlay_track_urls(), "ad_apk_play_resume", "{PLAY_EVENT_TYPE}");
            Log.d(TAG, "reStartVideo curTime:" + curTime);
            mVideoAd.start();
            // Seeks back to the elapsed time saved by the last tick, so video and timer line up.
            mVideoAd.seekTo(curTime);
        }
        // Example: duration 30000 and curTime 11500 start a 17500 ms timer. If the player isn't
        // ready, as at the first onResume after onCreate, this returns at once because the first
        // timer is still marked as started.
        startCountDown(duration - curTime - 1000);
    }
    private void pauseVideo(){
        // After an error the view is left alone, but the timer below is still stopped.
        if (!isError && mVideoAd != null){
            Log.d(TAG, "pauseVideo");
            mVideoAd.pause();
            if (!isFinish){
                ReportManager.getInstance().report(super.adBean.getPause_urls());
                ReportManager.getInstance().report(super.adBean.getPlay_track_urls(), "ad_apk_play_pause", "{PLAY_EVENT_TYPE}");
            }
        }
        this.stopCountDown();


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i(TAG, "onConfigurationChanged");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        // While the close dialog is up the video is already paused, and its buttons decide what
        // happens next.
        if (mCloseDialog == null || !mCloseDialog.isShowing() ) {
            pauseVideo();
        }
        // Flipping turns the next value back into the one now in effect, so an onPrepared after
        // resuming reapplies the same sound state and flips it again.
        volume = volume == 1 ? 0 : 1;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied because the system bars can come back while the activity is in the background.
        hideBottomUIMenu();
        // With the dialog up, resuming is left to its continue button.
        if (mCloseDialog == null || !mCloseDialog.isShowing() ) {
            reStartVideo();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer keeps ticks from touching views after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
        if (abPopUp != null){
            abPopUp.dismiss();
        }
        if (mVideoAd != null){
            // Suspending releases the player; clearing the listeners and removing the view drops
            // this activity's callbacks from it.
            mVideoAd.suspend();
            mVideoAd.setOnErrorListener(null);
            mVideoAd.setOnPreparedListener(null);
            mVideoAd.setOnCompletionListener(null);
            mVideoAd = null;
            mVideoContainer.removeAllViews();
        }
        Log.i(TAG, "广告关闭");
        super.onDestroy();
        // Deletes the file or folder at KleinManager.LOCAL plus "reward" once teardown is done.
        FileUtils.deleteFileByPath(KleinManager.LOCAL + "reward");
    }

    /**
     * 隐藏虚拟按键，并且全屏
     */
    public void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            // Hides the navigation and status bars. Sticky immersive mode lets a swipe show them
            // briefly before they hide again. Below API 12 neither branch runs and nothing
            // changes.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }
}
