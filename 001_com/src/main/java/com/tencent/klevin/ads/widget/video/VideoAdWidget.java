package com.tencent.klevin.ads.widget.video;

import android.content.Context;
import android.view.View;

import com.tencent.klevin.ads.widget.FixedTextureVideoView;

/**
 * The video player widget of the ad screens: makes the view an ad video plays in.
 */
public class VideoAdWidget {
    public View createView(Context context) {
        return new FixedTextureVideoView(context);
    }
}
