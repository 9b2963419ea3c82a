/*
 * Runnable posted to the UI thread by RewardAdActivity$7 to put the blurred bitmap into the
 * activity's background image view, since views may only be touched there.
 */
package com.tencent.klevin.ads.view;

import android.graphics.Bitmap;

class RewardAdActivity$7$1 implements Runnable {
    final RewardAdActivity$7 outer;
    final Bitmap bitmap;

    RewardAdActivity$7$1(RewardAdActivity$7 outer, Bitmap bitmap) {
        this.outer = outer;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        this.outer.activity.bgImage.setImageBitmap(this.bitmap);
    }
}
