/*
 * Hosts an express ad's video. The constructor builds a NativeVideoAdController on the ad's data,
 * lays out its view at the video's reported size, adds it to fill this frame and wraps it in the
 * VideoController that callers get back.
 */
package com.tencent.klevin.ads.widget.nativevideo;

import android.content.Context;
import android.widget.FrameLayout;

import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.bean.AdVideoInfo;

/**
 * Where an express video ad's video plays: it builds the ad's native video layer
 * (NativeVideoAdController) and holds its view at the video's aspect ratio over the ad's page.
 */
public class VideoContainer extends FrameLayout {
    private final VideoController controller;
    private final int videoWidth;
    private final int videoHeight;

    public VideoContainer(Context context, AdInfo adInfo) {
        super(context);
        AdVideoInfo videoInfo = adInfo.getVideoInfo();
        // A missing video info leaves both sides at 0, which turns off the aspect-ratio sizing in
        // onMeasure.
        videoWidth = videoInfo != null ? videoInfo.getWidth() : 0;
        videoHeight = videoInfo != null ? videoInfo.getHeight() : 0;
        NativeVideoAdController nativeVideo = new NativeVideoAdController();
        nativeVideo.setAdData(context, adInfo, this);
        nativeVideo.setReportModule("NativeExpressAD");
        nativeVideo.buildVideoView(0, 0, videoWidth, videoHeight);
        addView(nativeVideo.getView(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        controller = new VideoController(nativeVideo);
    }

    public VideoController getController() {
        return controller;
    }

    /**
     * Opens the ad's detail page with the video in it; true when it opened.
     */
    public boolean isDetailOpened() {
        return controller.openDetailPage();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced only when the size is known and the width is bounded. For example,
        // 720 px wide for a 1280x720 video gives 720*720/1280 = 405.
        if (videoWidth > 0 && videoHeight > 0
                && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The long product keeps width times height from overflowing int before the division.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) ((long) width * videoHeight / videoWidth),
                    MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
