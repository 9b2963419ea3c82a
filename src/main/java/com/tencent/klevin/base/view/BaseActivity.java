package com.tencent.klevin.base.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.klevin.KleinManager;
import com.tencent.klevin.ad.bean.AdBean;
import com.tencent.klevin.base.callback.KleinResponseCallback;

/**
 * The ad screens of KleinManager.showAD: reads the ad and its material from the intent before the
 * screen builds its views, and passes the screen's events to the caller's callback.
 */
public class BaseActivity extends Activity {
    // The SspResponse of the ad (extra "ads", JSON).
    public AdBean adBean;
    // The downloaded creative (extra "path").
    public String filePath;
    // Filled into the {AD_REWARD_TRIGGER} macro of the impression report.
    public int adRewardTrigger;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        adBean = new AdBean(intent.getStringExtra("ads"));
        filePath = intent.getStringExtra("path");
        adRewardTrigger = intent.getIntExtra("adRewardTrigger", 5);
    }

    /**
     * 3000 shown, 3001 played to the end, 3002 closed, 3003 skipped, 3004 clicked, 909 reward
     * reached, 903 video error: to the callback of the last KleinManager call.
     */
    public void onEventCallback(int event) {
        KleinResponseCallback callback = KleinManager.getInstance().getCallBack();
        if (null != callback) {
            callback.onEvent(event);
        }
    }
}
