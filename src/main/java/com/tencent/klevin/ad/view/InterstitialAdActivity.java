/*
 * Shows an ad image loaded from filePath with a close button, and reports its impression, click
 * and close to tracking URLs. onCreate inflates the layout and then runs initView, handleView and
 * initListener. The order matters because the later two use the views that initView sets. Tapping
 * the image reports the click and starts an APK download, and tapping close reports, finishes and
 * fades the activity out.
 */
package com.tencent.klevin.ad.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.klevin.KleinManager;
import com.tencent.klevin.R;
import com.tencent.klevin.base.view.BaseActivity;
import com.tencent.klevin.utils.BitmapLoader;
import com.tencent.klevin.utils.DeviceInfo;
import com.tencent.klevin.util.DownloadUtil;
import com.tencent.klevin.utils.FileUtils;
import com.tencent.klevin.utils.ClickThrottle;
import com.tencent.klevin.util.ReportManager;

import java.util.Arrays;

public class InterstitialAdActivity extends BaseActivity {

    public ImageView mIvInterstitial;

    public ImageView mIvCloe;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.klevin_activity_ad_interstitial);
        initView();
        handleView();
        initListener();
    }

    private void initView(){
        mIvInterstitial = findViewById(R.id.klevin_iv_interstitial);
        mIvCloe = findViewById(R.id.klevin_iv_close);
    }

    /**
     * Runs before the first layout pass, so the rules added to the close button's LayoutParams
     * take effect without a requestLayout. With an empty filePath no bitmap is loaded, but
     * placement and reporting still run.
     */
    private void handleView(){
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mIvCloe.getLayoutParams();
        if (!TextUtils.isEmpty(filePath)){
            int radius;
            // The radius passed to BitmapLoader.loadBitmap is 23 for square ads and 25 for all
            // others.
            if (adBean.isSquare()){
                radius = 23;
            }else {
                radius = 25;
            }
            Bitmap bitmap = BitmapLoader.loadBitmap(filePath, radius);
            mIvInterstitial.setImageBitmap(bitmap);
        }

        // On all-screen devices the close button always sits above the image. Otherwise the image
        // is stretched to full width with no side margins, and the button's position depends on
        // the ad's shape.
        if (DeviceInfo.isAllScreenDevice(this)){
            lp.addRule(RelativeLayout.ABOVE, R.id.klevin_iv_interstitial);
        }else {
            RelativeLayout.LayoutParams interstitialLp = (RelativeLayout.LayoutParams) mIvInterstitial.getLayoutParams();
            interstitialLp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            interstitialLp.leftMargin = 0;
            interstitialLp.rightMargin = 0;
            //竖版top 方版bottom
            if (!adBean.isSquare()){
                lp.addRule(RelativeLayout.ALIGN_TOP, R.id.klevin_iv_interstitial);
            }else {
                lp.addRule(RelativeLayout.ABOVE, R.id.klevin_iv_interstitial);
            }
        }
        //上报曝光
        ReportManager.getInstance().report(adBean.getImp_track_urls(),adRewardTrigger+"","{AD_REWARD_TRIGGER}");
        onEventCallback(3000);
    }

    private void initListener(){
        mIvInterstitial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap that ClickThrottle flags returns before any callback, report or download,
                // so it starts no second download.
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                onEventCallback(3004);
                ReportManager.getInstance().report(adBean.getClick_track_urls());
                DownloadUtil.downApk(InterstitialAdActivity.this, adBean.getDownload_url(), null);
            }
        });


        mIvCloe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEventCallback(3003);
                // The values pair by position with the tokens: 1 for {SKIP_EVENT_TYPE}, 2 for
                // {AD_SKIP_ACT} and 0 for {AD_VIDEO_REMAIN}.
                if(adBean!=null)
                   ReportManager.getInstance().report(adBean.getClose_track_urls(),Arrays.asList("1","2","0"), Arrays.asList("{SKIP_EVENT_TYPE}","{AD_SKIP_ACT}","{AD_VIDEO_REMAIN}"));
                // finish only schedules teardown, so the 3002 callback and the fade still run;
                // overridePendingTransition must come after finish to replace the exit animation.
                finish();
                onEventCallback(3002);
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Calls FileUtils.deleteFileByPath on the interstitial path under KleinManager.LOCAL when the
        // activity is destroyed.
        FileUtils.deleteFileByPath(KleinManager.LOCAL + "interstitial");
    }

}
