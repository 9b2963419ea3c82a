/*
 * Shows a native ad whose creative is a single image, and tracks when it is seen. getAdView builds
 * a media view with a loading panel under an ImageView, then loads the image from the local file
 * if it exists, else from its URL; handleAdLoaded can supply that file path later. After the image
 * loads or interaction views are registered, a repeating main-thread check waits for the
 * registered view to be visible enough, reports exposure once, then hands over to a second
 * repeating check that finishes the impression when visibility drops. destroy stops both checks
 * and drops the view references.
 */
package com.tencent.klevin.nativevideo;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.ads.ad.NativeAd;
import com.tencent.klevin.ads.ad.NativeAdRequest;
import com.tencent.klevin.ads.ad.NativeImage;
import com.tencent.klevin.ads.bean.AdImageInfo;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.nativ.view.NativeMediaView;
import com.tencent.klevin.ads.widget.LoadingPanel;
import com.tencent.klevin.ads.widget.video.ViewStatusListener;
import com.tencent.klevin.component.image.CachePolicy;
import com.tencent.klevin.component.image.ImageLoadCallback;
import com.tencent.klevin.component.image.ImageLoader;
import com.tencent.klevin.report.log.LogReporter;
import com.tencent.klevin.ad.show.AdErrorCode;
import com.tencent.klevin.utils.MainThreadHandler;
import com.tencent.klevin.utils.ExposureChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeImageAd extends NativeAdBase {

    private ImageLoadCallback imageLoadListener = new ImageLoadCallback() {
        @Override
        public void onError(Exception e) {
            // A failed load stops visibility polling and reports the error with the request id and
            // position; a later registerAdInteractionViews can still start polling again.
            stopShowCheck();
            LogReporter.report("NativeAD", adInfo.getRequestId(),
                    "show_pic_error",
                    AdErrorCode.AD_IMG_SHOW_ERROR.code,
                    e.getMessage(), "", 0, "", "error", position, 0);
        }

        @Override
        public void onSuccess() {
            picLoaded = true;
            if (loadingPanel != null) {
                loadingPanel.setVisibility(View.GONE);
            }
            // Polling also starts from registerAdInteractionViews; startShowCheck ignores the
            // second start. destroy clears imageView, so no polling starts after it.
            if (imageView != null) {
                startShowCheck();
            }
        }
    };
    private ImageView imageView;
    private NativeMediaView mediaView;
    private LoadingPanel loadingPanel;
    private String imageUrl;
    private String localFilePath;
    private List<NativeImage> imageList;
    private int imageWidth;
    private int imageHeight;
    private boolean imageLoaded;
    private boolean picLoaded;
    private boolean exposed;

    private boolean showTimerRunning;
    private View adView;
    /**
     * The task reposts itself before calling checkShow, so one failing check does not end polling.
     * Because the repost happens first, a stopShowCheck made inside checkShow removes the run that
     * was just queued.
     */
    private final Runnable showCheckTask = new Runnable() {
        @Override
        public void run() {
            try {
                MainThreadHandler.postDelayed(showCheckTask, checkIntervalMs);
                checkShow();
            } catch (Throwable e) {
                KlevinManager.reportException(e);
            }
        }
    };

    /**
     * Uses the same repost-then-check order as showCheckTask, so stopExposureCheck inside
     * onExposureTimeout cancels the next run.
     */
    private final Runnable exposureCheckTask = new Runnable() {
        @Override
        public void run() {
            try {
                MainThreadHandler.postDelayed(exposureCheckTask, checkIntervalMs);
                onExposureTimeout();
            } catch (Throwable e) {
                KlevinManager.reportException(e);
            }
        }
    };

    /**
     * The image list always holds exactly one entry, built from the ad's image info. localFilePath
     * may not be usable yet; handleAdLoaded can replace it before any load happens.
     */
    public NativeImageAd(NativeAdRequest request, AdInfo adInfo) {
        super(request, adInfo);
        imageList = new ArrayList<>();
        AdImageInfo imageInfo = this.adInfo.getImageInfo();
        imageWidth = imageInfo.getWidth();
        imageHeight = imageInfo.getHeight();
        imageUrl = imageInfo.getUrl();
        localFilePath = adInfo.getCreativeLocalFile();
        NativeImage nativeImage = new NativeImage(imageWidth, imageHeight, imageUrl);
        imageList.add(nativeImage);
    }

    /**
     * Synchronized so the imageLoaded test and set happen together when calls overlap. Both
     * branches decode as RGB_565 and neither read nor store the memory cache, so each load decodes
     * afresh. The URL is used only when the file at localFilePath does not exist.
     */
    private synchronized void loadImage() {
        if (!imageLoaded) {
            File file = new File(localFilePath);
            if (file.exists()) {
                ImageLoader.get().load(file)
                        .memoryPolicy(CachePolicy.NO_CACHE, CachePolicy.NO_STORE)
                        .config(Bitmap.Config.RGB_565)
                        .into(imageView, imageLoadListener);
            } else {
                ImageLoader.get().load(imageUrl)
                        .memoryPolicy(CachePolicy.NO_CACHE, CachePolicy.NO_STORE)
                        .config(Bitmap.Config.RGB_565)
                        .into(imageView, imageLoadListener);
            }
        }
        // Set even when nothing was loaded, so only the first call ever starts a load; a later
        // handleAdLoaded will not replace the image.
        imageLoaded = true;
    }

    /**
     * The check on mediaView makes this run once per ad until destroy clears mediaView. The
     * loading panel is added first, so the ImageView, added after it, is drawn above it, and the
     * panel is hidden once loading succeeds.
     */
    private void initView() {
        if (mediaView != null) {
            return;
        }
        imageView = new ImageView(context);
        loadingPanel = new LoadingPanel(context);
        mediaView = new NativeMediaView(context);
        mediaView.addView(loadingPanel, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mediaView.addView(imageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mediaView.setMediaSize(imageWidth, imageHeight);
        mediaView.setViewStatusListener(new ViewStatusListener() {
            @Override
            public void onWindowFocusChanged(boolean focused) {
                // Only loss of focus is reported, and the position is always 0 because
                // getPlayPosition returns 0 for an image.
                if (!focused) {
                    playReporter.reportImpressionEnd(0L, getPlayPosition());
                }
            }

            @Override
            public void onAttachedToWindow() {

            }

            @Override
            public void onDetachedFromWindow() {

            }

            @Override
            public void onVisibilityChanged(int status) {

            }

            @Override
            public void onTouchEvent(MotionEvent ev) {

            }

        });
    }

    private void startShowCheck() {
        // Without this flag, a second start would queue a second self-reposting chain, and a
        // single removeCallbacks could not be relied on to stop both.
        if (showTimerRunning) {
            return;
        }
        showTimerRunning = true;
        MainThreadHandler.postDelayed(showCheckTask, checkIntervalMs);
    }


    private void stopShowCheck() {
        MainThreadHandler.removeCallbacks(showCheckTask);
        showTimerRunning = false;
    }

    private void checkShow() {
        if (exposed) {
            stopShowCheck();
            return;
        }
        // Before registerAdInteractionViews there is no view to measure, so polling keeps running
        // and tries again on the next tick.
        if (adView == null)
            return;
        if (ExposureChecker.isViewVisible(context, adView, visibleMinPercent, visibleMinRatio, true)) {
            onExposed(adView.getWidth(), adView.getHeight());
            // exposed is set before the exposure check starts, so onExposed is reported at most
            // once and the exposure task is started only once.
            exposed = true;
            stopShowCheck();
            startExposureCheck();
        }
    }

    /**
     * Unlike the show check, this has no running flag; it is started only from checkShow after
     * exposed is set.
     */
    private void startExposureCheck() {
        MainThreadHandler.postDelayed(exposureCheckTask, checkIntervalMs);
    }

    private void stopExposureCheck() {
        MainThreadHandler.removeCallbacks(exposureCheckTask);
    }

    // Ends exposure tracking once the ad view is no longer visible enough.
    private void onExposureTimeout() {
        if (!ExposureChecker.isViewVisible(context, adView, visibleMinPercent, visibleMinRatio, true)) {
            playReporter.finishImpression();
            stopExposureCheck();
        }
    }

    @Override
    public boolean checkAutoDownload(NativeAdRequest request) {
        return true;
    }

    @Override
    public void handleAdLoadError(int code, String message) {

    }

    @Override
    protected int getErrorCode(long errorCode) {
        // Example: an error code of 203 maps to 1003, while 500 or any other value maps to 1001.
        if (errorCode == 203L) {
            return 1003;
        }
        return 1001;
    }

    @Override
    public void reportVideoSkip() {
        Map<String, Object> keyValues = new HashMap<>(3);
        // The close event carries a single key with value 1; the map is sized for three entries
        // but only one is put.
        keyValues.put("{SKIP_EVENT_TYPE}", 1);
        adInfo.trackingEvent(AdInfo.SspTracking.EVENT_TRACKING_CLOSE, keyValues);
    }

    @Override
    public long getPlayPosition() {
        return 0;
    }

    @Override
    public List<NativeImage> getImageList() {
        return imageList;
    }

    @Override
    public View getAdView() {
        initView();
        // Without a local path, loading waits for handleAdLoaded.
        if (!TextUtils.isEmpty(localFilePath)) {
            loadImage();
        }
        return mediaView;
    }

    @Override
    public void registerAdInteractionViews(View adView, List<View> clickViewList,
                                           NativeAd.AdInteractionListener interactionListener) {
        super.registerAdInteractionViews(adView, clickViewList, interactionListener);
        // adView is stored before polling starts, so the first checkShow tick can already measure
        // it.
        this.adView = adView;
        startShowCheck();
    }

    @Override
    public void registerAdInteractionViews(View adView, List<View> clickViews, List<View> creativeViews, NativeAd.AdInteractionListener interactionListener) {
        // Both lists are merged into one click list for the three-argument overload; a null list
        // adds nothing, and the same view given in both lists appears twice.
        List<View> views = new ArrayList<>();
        if (clickViews != null) {
            views.addAll(clickViews);
        }
        if (creativeViews != null) {
            views.addAll(creativeViews);
        }
        registerAdInteractionViews(adView, views, interactionListener);
    }

    @Override
    public int getAdViewWidth() {
        return imageWidth;
    }

    @Override
    public int getAdViewHeight() {
        return imageHeight;
    }

    @Override
    public void setMute(boolean mute) {

    }

    @Override
    public boolean isMute() {
        // Always reports muted, and setMute does nothing, so the value never changes.
        return true;
    }

    @Override
    public void setAutoPlayPolicy(int policy) {

    }

    @Override
    public void destroy() {
        super.destroy();
        // The show check is stopped before the views are cleared. The impression is finished
        // before the exposure check is removed; whichever way exposure ended, no polling stays
        // queued after destroy.
        stopShowCheck();
        imageView = null;
        adView = null;
        mediaView = null;
        playReporter.finishImpression();
        stopExposureCheck();
    }

    @Override
    public void handleVideoUrl(String url) {

    }

    @Override
    public void handleAdLoaded(String localFilePath) {
        // The path is stored even if views are not built yet; getAdView then loads it. If the
        // image was already loaded, loadImage ignores the new path.
        this.localFilePath = localFilePath;
        if (imageView != null) {
            loadImage();
        }
    }

    @Override
    public void setVideoAdListener(NativeAd.VideoAdListener videoAdListener) {

    }

}
