/*
 * Loads the ad's background image from its URL, blurs it with an argument of 25, then posts
 * RewardAdActivity$7$1 to the UI thread to display it, so the loading and blurring stay off the UI
 * thread.
 */
package com.tencent.klevin.ads.view;

import android.graphics.Bitmap;

import com.tencent.klevin.utils.BitmapLoader;

class RewardAdActivity$7 implements Runnable {
    final RewardAdActivity activity;

    RewardAdActivity$7(RewardAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Loading and blurring run on whichever thread runs this Runnable; only the view update is
        // handed to the UI thread.
        Bitmap bitmap = BitmapLoader.blurBitmap(this.activity.getApplicationContext(), BitmapLoader.loadBitmap(this.activity.adBean.getBackgroundImage_urls()), 25);
        this.activity.runOnUiThread(new RewardAdActivity$7$1(this, bitmap));
    }
}
