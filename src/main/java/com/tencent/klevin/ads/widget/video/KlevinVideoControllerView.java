/*
 * Builds its whole overlay in code as stacked children of one frame. In draw order these are the
 * placeholder, the cover, the spinner, the play, load and error texts, the completion row with
 * replay and action, and the progress bar at the bottom. Callers switch states through visibility.
 * initController and reset clear the transient views; showLoading, showFailedState, onVideoReady,
 * showDownloadButton and showCompleteState set single states; show, hideControls and startAutoHide
 * manage the controls. Button taps go to the ControllerListener.
 */
package com.tencent.klevin.ads.widget.video;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.R;
import com.tencent.klevin.component.image.ImageLoader;

/**
 * The layer over a native video: cover image, loading spinner, play / replay / action / load
 * buttons, error text and a progress bar. The ad drives its states; taps on its buttons go to the
 * ControllerListener. In control mode 0 taps elsewhere pass through to the media view below
 * (the ad's click); in other modes the layer takes them and shows its controls.
 */
public class KlevinVideoControllerView extends FrameLayout {
    /**
     * The controls hide this many ms after startAutoHide, unless it is rescheduled or cancelled.
     */
    private static final long AUTO_HIDE_DELAY = 3000;

    /**
     * The buttons' taps. Each ad overrides the ones its layer offers.
     */
    public abstract static class ControllerListener {
        public void onPlayClick() {
        }

        public void onReplayClick() {
        }

        public void onActionClick() {
        }
    }

    private final View placeholderView;
    private final ImageView coverView;
    private final ProgressBar loadingView;
    private final TextView playButton;
    private final TextView downloadButton;
    private final TextView errorView;
    private final LinearLayout completeLayout;
    private final ProgressBar progressBar;
    private ControllerListener controllerListener;
    private boolean showCoverWhenLoading = true;
    private boolean hasCover;

    /**
     * Posted by startAutoHide. reset, show, hideControls, showCompleteState and startAutoHide
     * itself remove it first, so at most one is pending.
     */
    private final Runnable autoHideTask = new Runnable() {
        @Override
        public void run() {
            try {
                hideControls();
            } catch (Throwable e) {
                KlevinManager.reportException(e);
            }
        }
    };

    public KlevinVideoControllerView(Context context) {
        super(context);
        // Children are added back to front, so later ones draw above: the placeholder and cover
        // sit under the buttons, and the bar is on top.
        placeholderView = new View(context);
        placeholderView.setBackgroundResource(R.color.klevin_ad_background);
        addView(placeholderView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        loadingView = new ProgressBar(context);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        playButton = addButton(R.string.klevin_video_play, this, Gravity.CENTER);
        downloadButton = addButton(R.string.klevin_video_load, this, Gravity.CENTER);
        // The error text is built like a button but gets no click listener.
        errorView = addButton(R.string.klevin_video_error, this, Gravity.CENTER);
        completeLayout = new LinearLayout(context);
        completeLayout.setGravity(Gravity.CENTER);
        addView(completeLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView replayButton = addButton(R.string.klevin_video_replay, completeLayout, Gravity.CENTER);
        TextView actionButton = addButton(R.string.klevin_video_action, completeLayout, Gravity.CENTER);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // setProgress therefore takes values from 0 to 100.
        progressBar.setMax(100);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        OnClickListener play = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controllerListener != null) {
                    controllerListener.onPlayClick();
                }
            }
        };
        playButton.setOnClickListener(play);
        // The load button shares the play handler, so the ad sees both taps as onPlayClick.
        downloadButton.setOnClickListener(play);
        replayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controllerListener != null) {
                    controllerListener.onReplayClick();
                }
            }
        });
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controllerListener != null) {
                    controllerListener.onActionClick();
                }
            }
        });
        // Starts in the initial state. No cover url is set yet, so only the spinner shows.
        initController();
    }

    private TextView addButton(int text, android.view.ViewGroup parent, int gravity) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(getResources().getColor(R.color.klevin_ad_text));
        button.setBackgroundResource(R.color.klevin_ad_text_background);
        // 8 dp of padding converted to pixels; for example, density 3 gives 24 px.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        // Only children of this frame get the gravity; buttons in the completion row take the
        // row's default layout.
        if (parent == this) {
            addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        } else {
            parent.addView(button);
        }
        return button;
    }

    public void setControllerListener(ControllerListener listener) {
        controllerListener = listener;
    }

    public void setControlMode(int mode) {
        // Mode 0 leaves taps outside the buttons to the views below.
        setOnClickListener(mode == 0 ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                show();
                startAutoHide();
            }
        });
        // Not clickable in mode 0, so taps fall through to the view below.
        setClickable(mode != 0);
    }

    public void setCoverUrl(String url) {
        // With an empty url, later states keep the cover hidden; an image loaded earlier stays in
        // the view.
        hasCover = !TextUtils.isEmpty(url);
        if (hasCover) {
            ImageLoader.get().load(url).into(coverView);
        }
    }

    public void setShowCoverWhenLoading(boolean show) {
        showCoverWhenLoading = show;
    }

    /**
     * The state before anything is known of the video: cover (if any) and spinner.
     */
    public void initController() {
        reset();
        // The placeholder is hidden and the bar rewound to 0; the cover shows only if a url was
        // set.
        placeholderView.setVisibility(GONE);
        coverView.setVisibility(hasCover ? VISIBLE : GONE);
        loadingView.setVisibility(VISIBLE);
        progressBar.setProgress(0);
    }

    /**
     * Takes every transient state off: spinner, error, completion, load and play buttons.
     */
    public void reset() {
        // Cancels any pending auto-hide; the cover, placeholder and progress bar are left as they
        // are.
        removeCallbacks(autoHideTask);
        loadingView.setVisibility(GONE);
        errorView.setVisibility(GONE);
        completeLayout.setVisibility(GONE);
        downloadButton.setVisibility(GONE);
        playButton.setVisibility(GONE);
    }

    public void showLoading() {
        loadingView.setVisibility(VISIBLE);
        errorView.setVisibility(GONE);
        // Without showCoverWhenLoading or a cover, the cover keeps its current visibility.
        coverView.setVisibility(showCoverWhenLoading && hasCover ? VISIBLE : coverView.getVisibility());
    }

    public void hideLoading() {
        loadingView.setVisibility(GONE);
    }

    public void showPlaceholder() {
        placeholderView.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
    }

    public void showFailedState() {
        loadingView.setVisibility(GONE);
        // The play button goes, and show() won't bring it back while the error is visible.
        playButton.setVisibility(GONE);
        errorView.setVisibility(VISIBLE);
    }

    /**
     * The video file is there: the spinner goes and the cover waits for the play.
     */
    public void onVideoReady() {
        placeholderView.setVisibility(GONE);
        loadingView.setVisibility(GONE);
        errorView.setVisibility(GONE);
        downloadButton.setVisibility(GONE);
    }

    /**
     * Offers to load the video, for an ad that doesn't download it on its own.
     */
    public void showDownloadButton() {
        loadingView.setVisibility(GONE);
        downloadButton.setVisibility(VISIBLE);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void showCompleteState() {
        // Auto-hide is cancelled, and startAutoHide won't schedule it while the completion row
        // shows, so replay and action stay up.
        removeCallbacks(autoHideTask);
        playButton.setVisibility(GONE);
        completeLayout.setVisibility(VISIBLE);
        coverView.setVisibility(hasCover ? VISIBLE : GONE);
    }

    /**
     * Shows the controls: the play button (unless the video is over) and the progress bar.
     */
    public void show() {
        removeCallbacks(autoHideTask);
        // The play button stays hidden over a completed or failed video; the progress bar is shown
        // in every case.
        if (completeLayout.getVisibility() != VISIBLE && errorView.getVisibility() != VISIBLE) {
            playButton.setVisibility(VISIBLE);
        }
        progressBar.setVisibility(VISIBLE);
    }

    public void hideControls() {
        removeCallbacks(autoHideTask);
        // The progress bar is left visible here.
        playButton.setVisibility(GONE);
        completeLayout.setVisibility(GONE);
    }

    public void startAutoHide() {
        removeCallbacks(autoHideTask);
        if (completeLayout.getVisibility() != VISIBLE) {
            postDelayed(autoHideTask, AUTO_HIDE_DELAY);
        }
    }

    public void showCover() {
        coverView.setVisibility(hasCover ? VISIBLE : GONE);
    }

    public void hideCover() {
        // The placeholder goes with the cover, so the video underneath shows.
        coverView.setVisibility(GONE);
        placeholderView.setVisibility(GONE);
    }
}
