/*
 * A FrameLayout holding one default ProgressBar, wrapped to its own size and centered by gravity,
 * so the spinner stays in the middle at whatever size the panel is laid out.
 */
package com.tencent.klevin.ads.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * What a native ad shows where its image will be until the image has loaded: a spinner in the
 * middle of the space.
 */
public class LoadingPanel extends FrameLayout {

    public LoadingPanel(Context context) {
        super(context);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
