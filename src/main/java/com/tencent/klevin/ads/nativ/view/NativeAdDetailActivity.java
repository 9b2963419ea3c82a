/*
 * Hosts a native video ad's detail page. It borrows the player and controller from
 * DetailVideoHolder, sizes the video area to the video's ratio, and fills title, description and
 * button text from the ad's card. While open, it swaps its own listener onto the controller and
 * plays or pauses with its lifecycle. The views must be in the holder before the page starts;
 * onDestroy moves them back and restores the ad's listener.
 */
package com.tencent.klevin.ads.nativ.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.R;
import com.tencent.klevin.ads.bean.AdICardInfo;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.widget.FixedTextureVideoView;
import com.tencent.klevin.ads.widget.video.KlevinAdTextureVideoView;
import com.tencent.klevin.ads.widget.video.KlevinVideoControllerView;
import com.tencent.klevin.core.click.AdClickHandler;
import com.tencent.klevin.util.NetworkUtils;

/**
 * A native video ad's detail page, opened by a click on the video: it takes the ad's player out of
 * DetailVideoHolder and shows it over the ad's card, with an action button that opens the landing
 * page or downloads the app. Closing gives the player back to the ad's media view, clears the
 * holder and sends ACTION_CLOSE, on which the ad reports onAdDetailClosed.
 */
public class NativeAdDetailActivity extends Activity {
    /**
     * Sent through LocalBroadcastManager, so only receivers in this app process get it; it carries
     * no extras.
     */
    public static final String ACTION_CLOSE = "com.tencent.klevin.ads.nativ.view.NativeAdDetailActivity.ACTION_CLOSE";

    private AdInfo adInfo;
    private FrameLayout videoContainer;
    private View videoView;
    private KlevinVideoControllerView controllerView;
    private ImageView soundButton;
    private boolean mute;

    /**
     * Set on the shared controller only while the page is open; onDestroy puts the ad's own
     * listener back from the holder.
     */
    private final KlevinVideoControllerView.ControllerListener detailControllerListener =
            new KlevinVideoControllerView.ControllerListener() {
                @Override
                public void onPlayClick() {
                    play();
                }

                @Override
                public void onReplayClick() {
                    // Only players that implement MediaPlayerControl can be rewound; for any other
                    // view, play also does nothing.
                    if (videoView instanceof MediaController.MediaPlayerControl) {
                        ((MediaController.MediaPlayerControl) videoView).seekTo(0);
                    }
                    play();
                }

                @Override
                public void onActionClick() {
                    // Passes only the ad info; the other two arguments are null.
                    AdClickHandler.handleClick(adInfo, null, null);
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ad info comes in the intent, but the views come only through the static holder.
        adInfo = getIntent().getParcelableExtra("adInfo");
        videoView = DetailVideoHolder.getVideoView();
        controllerView = DetailVideoHolder.getControllerView();
        // Without any of the three there is nothing to show, so the page closes at once;
        // videoContainer then stays null, which tells onDestroy to skip handing the player back.
        if (adInfo == null || videoView == null || controllerView == null) {
            finish();
            return;
        }
        setContentView(R.layout.klevin_activity_native_ad_detail);
        videoContainer = (FrameLayout) findViewById(R.id.klevin_native_detail_video);
        int width = getResources().getDisplayMetrics().widthPixels;
        int videoWidth = DetailVideoHolder.getVideoWidth();
        int videoHeight = DetailVideoHolder.getVideoHeight();
        // Keeps the video's ratio at full screen width. A 1280x720 video on a 1080 px screen gives
        // 1080*720/1280 = 607. If either size is zero, 1080*9/16 = 607 as well.
        int height = videoWidth > 0 && videoHeight > 0 ? width * videoHeight / videoWidth : width * 9 / 16;
        videoContainer.getLayoutParams().height = height;
        // The video goes first and the controller right after it, so the controller draws over the
        // video.
        videoContainer.addView(videoView, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoContainer.addView(controllerView, 1, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        controllerView.setControllerListener(detailControllerListener);

        AdICardInfo card = adInfo.getICardInfo();
        ((TextView) findViewById(R.id.klevin_native_detail_title)).setText(
                card != null ? card.getTitle() : adInfo.getAppName());
        ((TextView) findViewById(R.id.klevin_native_detail_desc)).setText(card != null ? card.getDesc() : "");
        TextView action = (TextView) findViewById(R.id.klevin_native_detail_action);
        // An empty button label on the card falls back to the default action string.
        action.setText(card != null && !TextUtils.isEmpty(card.getBtnLabel())
                ? card.getBtnLabel() : getString(R.string.klevin_video_action));
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailControllerListener.onActionClick();
            }
        });
        findViewById(R.id.klevin_native_detail_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        soundButton = (ImageView) findViewById(R.id.klevin_native_detail_sound);
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMute(!mute);
            }
        });
        // Starts with the ad's own mute state, which also sets the button icon.
        setMute(DetailVideoHolder.isMute());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The ad's auto-play policy carries on here: 1 always, 0 on Wi-Fi only, 2 never.
        int policy = DetailVideoHolder.getAutoPlayPolicy();
        if (policy == 1 || (policy == 0 && NetworkUtils.getNetworkIntType(this) == 1)) {
            play();
        } else if (controllerView != null) {
            controllerView.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses when the page leaves the foreground; onResume decides again whether to play.
        if (videoView instanceof MediaController.MediaPlayerControl) {
            ((MediaController.MediaPlayerControl) videoView).pause();
        }
    }

    private void play() {
        if (videoView instanceof MediaController.MediaPlayerControl) {
            ((MediaController.MediaPlayerControl) videoView).start();
            // Cover and controls are hidden only when start was actually called.
            controllerView.hideCover();
            controllerView.hideControls();
        }
    }

    private void setMute(boolean value) {
        mute = value;
        // The two player types take different mute calls; any other view only updates the flag and
        // the icon.
        if (videoView instanceof FixedTextureVideoView) {
            if (value) {
                ((FixedTextureVideoView) videoView).mute();
            } else {
                ((FixedTextureVideoView) videoView).unMute();
            }
        } else if (videoView instanceof KlevinAdTextureVideoView) {
            if (value) {
                ((KlevinAdTextureVideoView) videoView).disableSound();
            } else {
                ((KlevinAdTextureVideoView) videoView).enableSound();
            }
        }
        soundButton.setImageResource(value ? R.mipmap.klevin_mute_on : R.mipmap.klevin_mute_off);
    }

    @Override
    protected void onDestroy() {
        // Errors while moving views are reported and swallowed, so super.onDestroy always runs.
        try {
            if (videoContainer != null) {
                // The player goes back under the ad's media view, below its controller.
                videoContainer.removeView(videoView);
                // Both views must leave this container before another parent can take them.
                videoContainer.removeView(controllerView);
                // Restores the ad's listener, so controller clicks go to the ad again.
                controllerView.setControllerListener(DetailVideoHolder.getControllerListener());
                NativeMediaView mediaView = DetailVideoHolder.getMediaView();
                // With no media view in the holder, the views stay detached, but the holder is
                // still cleared.
                if (mediaView != null) {
                    mediaView.addView(videoView, 0, new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    // Without an index, the controller lands last, on top of the video and any
                    // other child.
                    mediaView.addView(controllerView, new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                // Ends the state that isInDetail reports; it must come after the holder's media
                // view has been read.
                DetailVideoHolder.clear();
                // Sent only when the page opened fully; a page that finished early in onCreate
                // sends nothing.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_CLOSE));
            }
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
        super.onDestroy();
    }
}
