/*
 * Base class for full-screen ad activities. In onCreate it reads the ad from the launching intent,
 * either as an AdBean under "ads" or, when that is absent, from an AdInfo under "adInfo", and
 * fills the protected fields that subclasses use after calling super.onCreate. Back presses are
 * ignored, and hideSystemBars switches to full-screen mode according to the API level.
 */
package com.tencent.klevin.ads.view;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.tencent.klevin.ads.bean.AdBean;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.protocol.sspservice.v1.nano.Sspservice;
import com.tencent.klevin.utils.ImpressionTracker;

public class BaseActivity extends Activity {
    /**
     * Describes a single-ad request: adCount is always set to 1, and posId comes from the intent
     * or from the AdInfo.
     */
    protected Sspservice.Position position = new Sspservice.Position();
    protected AdBean adBean;
    protected String filePath;
    protected long adType;
    protected long template;
    /**
     * The later generation's ad, as its wrapper hands it over ("adInfo"), with its impression.
     */
    protected AdInfo adInfo;
    protected ImpressionTracker exposureTracker;
    protected Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Intent defaults: type 101 and posId -1 when their extras are missing. The "ads" bean takes
     * precedence; AdInfo values fill the fields only when no bean came in.
     */
    private void loadIntentExtras() {
        adBean = getIntent().getParcelableExtra("ads");
        if (null != adBean && adBean.getAdm() != null) {
            Sspservice.Adm adm = adBean.getAdm();
            template = adm.template;
        }
        filePath = getIntent().getStringExtra("path");
        adType = getIntent().getLongExtra("type", 101L);
        position.adCount = 1;
        position.posId = getIntent().getLongExtra("posId", -1L);
        adInfo = getIntent().getParcelableExtra("adInfo");
        // A later-generation wrapper hands over only its ad: the bean, creative file, template
        // and position come from it.
        if (adBean == null && adInfo != null) {
            adBean = new AdBean(adInfo.getRequestId(), adInfo.getAd());
            template = adInfo.getTemplate();
            filePath = adInfo.getCreativeLocalFile();
            position.posId = adInfo.getPosId();
        }
        // Created even when adInfo is null, which happens on the "ads" path.
        exposureTracker = new ImpressionTracker(adInfo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadIntentExtras();
    }

    /**
     * An empty override, so the system back action never closes the ad.
     */
    @Override
    public void onBackPressed() {
        // 广告页屏蔽返回键
    }

    protected void hideSystemBars() {
        // API 12–18 passes View.GONE as the visibility value. API 19 and later hide the navigation
        // and status bars with sticky immersive mode, so a swipe shows them only briefly. API 11
        // and below change nothing.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            View v = getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }
}
