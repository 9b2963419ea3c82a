package com.tencent.klevin.ads.widget;

import android.content.Context;
import android.widget.VideoView;

/**
 * The ad screens' video player: a VideoView whose surface can be fixed to the size the screen
 * gives it once the video is prepared.
 */
public class FixedTextureVideoView extends VideoView {

    public FixedTextureVideoView(Context context) {
        super(context);
    }

    public void resizeVideo(int width, int height) {
        if (width > 0 && height > 0) {
            getHolder().setFixedSize(width, height);
            requestLayout();
        }
    }

    public void stopVideo() {
        pause();
    }

    public void releaseVideo() {
        stopPlayback();
    }
}
