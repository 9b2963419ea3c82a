/*
 * Displays an image interstitial ad using the data BaseActivity loaded from the intent. onCreate
 * locks portrait except on API 26, inflates the layout and picks the listener, then runs
 * findViews, showAd and bindClickListeners in that order, because the latter two use the views
 * findViews assigns. Showing notifies the listener and sends impression reports; a click reports
 * and starts the APK download; close reports and finishes with a fade. Destroying the activity
 * trims old files in the interstitial cache directory.
 */
package com.tencent.klevin.ads.view;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.klevin.KlevinManager2;
import com.tencent.klevin.R;
import com.tencent.klevin.ad.show.AdType;
import com.tencent.klevin.ad.show.InterstitialAdImpl;
import com.tencent.klevin.ad.wrapper.InterstitialAdWrapper;
import com.tencent.klevin.ads.ad.InterstitialAd;
import com.tencent.klevin.logreport.LogReporter;
import com.tencent.klevin.utils.BitmapLoader;
import com.tencent.klevin.utils.ApkDownloader;
import com.tencent.klevin.utils.ClickThrottle;
import com.tencent.klevin.utils.DeviceInfo;
import com.tencent.klevin.utils.FileUtils;
import com.tencent.klevin.util.ReportManager;

import java.util.Arrays;

public class InterstitialAdActivity extends BaseActivity {

    /**
     * The listener may be null, so every callback is guarded.
     */
    private InterstitialAd.InterstitialAdListener adListener;
    private ImageView interstitialImage;
    private ImageView closeButton;

    private void bindClickListeners() {
        interstitialImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fast repeated taps are dropped before any callback, report or download.
                if (ClickThrottle.isFastClick()) return;

                if (adListener != null)
                    adListener.onAdClick();
                ReportManager.getInstance().report(adBean.getClick_track_urls(), "ad_click", "{CLICK_EVENT_TYPE}");
                // Starts the download of the ad's download URL, with this activity as the context.
                ApkDownloader.startDownload(InterstitialAdActivity.this, adBean.getDownload_url(), adBean);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adListener != null)
                    adListener.onAdClosed();
                // The three values are paired with the three placeholders in order: "1" for
                // {SKIP_EVENT_TYPE}, "2" for {AD_SKIP_ACT} and "0" for {AD_VIDEO_REMAIN}.
                if (adBean != null)
                    ReportManager.getInstance().report(
                            adBean.getClose_track_urls(),
                            Arrays.asList("1", "2", "0"),
                            Arrays.asList("{SKIP_EVENT_TYPE}", "{AD_SKIP_ACT}", "{AD_VIDEO_REMAIN}"));
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
    }

    private void findViews() {
        interstitialImage = findViewById(R.id.klevin_iv_interstitial);
        closeButton = findViewById(R.id.klevin_iv_close);
    }

    private void showAd() {
        RelativeLayout.LayoutParams closeLayoutParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        // With no creative path no image is set, but the layout changes, callback and reports
        // below still run.
        if (!TextUtils.isEmpty(filePath)) {
            // 方形广告图与其他广告图使用不同的加载参数
            int maxMemoryScale = adBean.isSquare() ? 23 : 25;
            interstitialImage.setImageBitmap(BitmapLoader.loadBitmap(filePath, maxMemoryScale));
        }
        // On devices that are not all-screen, the image fills the width with no side margins, and
        // close sits at the image's top edge for non-square ads or above it for square ones.
        // All-screen devices always put close above the image.
        if (!DeviceInfo.isAllScreenDevice(this)) {
            RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) interstitialImage.getLayoutParams();
            imageLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            imageLayoutParams.leftMargin = 0;
            imageLayoutParams.rightMargin = 0;
            if (!adBean.isSquare()) {
                closeLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.klevin_iv_interstitial);
            } else {
                closeLayoutParams.addRule(RelativeLayout.ABOVE, R.id.klevin_iv_interstitial);
            }
        } else {
            closeLayoutParams.addRule(RelativeLayout.ABOVE, R.id.klevin_iv_interstitial);
        }
        // Show callbacks and reports run once per onCreate, after the image and layout are set.
        if (adListener != null)
            adListener.onAdShow();
        LogReporter.reportRealTime("InterstitialAD", adBean.getRequestId(),
                "show_success", 0, "",
                "", 0, "",
                "success", position, 0);
        ReportManager.getInstance().report(adBean.getImp_track_urls(), "ad_imp", "{IMP_EVENT_TYPE}");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every API level other than 26 is locked to portrait; API 26 keeps the manifest or
        // default orientation.
        if (Build.VERSION.SDK_INT != 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.klevin_activity_ad_interstitial);
        // adInfo is already set by BaseActivity.onCreate through super, so this choice must come
        // after that call: the wrapper's active listener for AdInfo launches, the impl's pending
        // listener otherwise.
        adListener = adInfo != null ? InterstitialAdWrapper.getActiveListener() : InterstitialAdImpl.getPendingListener();
        findViews();
        showAd();
        bindClickListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, whether the ad was closed or the activity ended another way.
        FileUtils.trimOldFiles(KlevinManager2.getInstance().getCachePath(AdType.INTERSTITIAL_AD));
    }
}
