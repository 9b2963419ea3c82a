package com.tencent.klevin.ads.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The horizontal bar behind the download button's text (klevin_dialog_bottom_ad), filled to the
 * download's percentage.
 */
public class LinearProgressBar extends ProgressBar {
    public LinearProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }
}
