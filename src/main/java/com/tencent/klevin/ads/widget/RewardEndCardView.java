/*
 * Native end card shown after a reward video, built from views already present in the host
 * activity's layout. loadAd stores the ad, looks the views up by id, and fills name, description,
 * button label and icon from the ad's card info. It then attaches the download click handler and
 * reports onReady before returning. show, hide and isShowing toggle the root container's
 * visibility, and they do nothing or report false until loadAd has found that container.
 */
package com.tencent.klevin.ads.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.R;
import com.tencent.klevin.ads.bean.AdICardInfo;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.component.image.CachePolicy;
import com.tencent.klevin.component.image.ImageLoader;

public class RewardEndCardView implements EndCard {

    private AdInfo adInfo;
    private EndCardListener listener;
    private final Activity activity;
    private RelativeLayout container;
    private ImageView appIconView;
    private TextView appNameView;
    private TextView appDescView;
    private Button downloadButton;

    /**
     * Only keeps the activity; no views are looked up until loadAd.
     */
    public RewardEndCardView(Activity activity) {
        this.activity = activity;
    }

    private void initViews() {
        // Uses activity.findViewById, so the activity's content view must already contain these
        // ids; an id that is absent leaves its field null.
        container = activity.findViewById(R.id.klevin_reward_endcard_root);
        appIconView = activity.findViewById(R.id.klevin_reward_endcard_appicon);
        appNameView = activity.findViewById(R.id.klevin_reward_endcard_appname);
        appDescView = activity.findViewById(R.id.klevin_reward_endcard_appdesc);
        downloadButton = activity.findViewById(R.id.klevin_reward_endcard_download_btn);
    }

    private void bindData() {
        // Without an ad, nothing is bound and the views keep their layout defaults.
        if (adInfo == null) {
            return;
        }
        try {
            AdICardInfo adICardInfo = adInfo.getICardInfo();
            if (adICardInfo != null) {
                appNameView.setText(adICardInfo.getTitle());
                appDescView.setText(adICardInfo.getDesc());

                String adButtonText = adICardInfo.getBtnLabel();
                if (!TextUtils.isEmpty(adButtonText)) {
                    downloadButton.setText(adButtonText);
                }

                String adImageUrl = adICardInfo.getIconUrl();

                // Same icon load as the bottom popup: the memory cache is skipped in both
                // directions and the image is decoded as RGB_565.
                if (!TextUtils.isEmpty(adImageUrl)) {
                    ImageLoader.get()
                            .load(adImageUrl)
                            .memoryPolicy(CachePolicy.NO_CACHE, CachePolicy.NO_STORE)
                            .config(Bitmap.Config.RGB_565)
                            .into(appIconView);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Always returns true; readiness is signalled synchronously, whereas the web end card reports
     * it later.
     */
    public boolean loadAd(AdInfo adInfo) {
        this.adInfo = adInfo;
        initViews();
        bindData();
        // Re-applies the stored listener so the click handler is attached now that downloadButton
        // has been found.
        setListener(listener);
        if (listener != null) {
            listener.onReady(this);
        }
        return true;
    }

    /**
     * The click handler is attached only if loadAd already found the button; calling this before
     * loadAd leaves it to loadAd.
     */
    @Override
    public void setListener(EndCardListener listener) {
        this.listener = listener;
        if (downloadButton != null) {
            // The anonymous handler reads the parameter listener, which shadows the field, so each
            // call installs a new handler bound to the listener given at that call.
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (listener != null) {
                            listener.onDownload();
                        }
                    } catch (Throwable e) {
                        KlevinManager.reportException(e);
                    }
                }
            });
        }
    }

    @Override
    public void show() {
        if (container != null) {
            container.setVisibility(View.VISIBLE);
            // bringToFront makes the container draw above its siblings in the parent.
            container.bringToFront();
        }

    }

    @Override
    public boolean isShowing() {
        if (container != null) {
            return container.getVisibility() == View.VISIBLE;
        }
        return false;

    }

    @Override
    public void hide() {
        if (container != null) {
            // GONE also gives up the card's layout space; the web end card uses INVISIBLE instead.
            container.setVisibility(View.GONE);
        }

    }

    @Override
    public void destroy() {

    }
}
