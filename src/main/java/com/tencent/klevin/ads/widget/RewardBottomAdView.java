/*
 * Shows an ad card in a bottom popup over a reward video. The constructor inflates the popup
 * layout, looks up the title, description, download bar and logo views, and fills them from the
 * ad's card info. It then attaches the click handler either to the download bar alone or to the
 * whole popup, depending on the click_area config. A click is throttled, forwarded as onAdClick to
 * the reward listener on the main thread, and then handled by the download bar itself. update
 * refreshes the bar, and updateLayout picks the popup size by template id.
 */
package com.tencent.klevin.ads.widget;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.R;
import com.tencent.klevin.ads.ad.RewardAd;
import com.tencent.klevin.ads.bean.AdICardInfo;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.config.AdConfig;
import com.tencent.klevin.component.image.CachePolicy;
import com.tencent.klevin.component.image.ImageLoader;
import com.tencent.klevin.utils.ClickThrottle;
import com.tencent.klevin.utils.DisplayUtils;
import com.tencent.klevin.utils.MainThreadHandler;

/**
 * Reward video pop-up window implementation class.
 */
public class RewardBottomAdView extends BasePopWindow implements View.OnClickListener {

    private static String TAG = "KLEVINSDK_adPopWindow";
    /**
     * Receives onAdClick; may be null, in which case clicks still reach the download bar.
     */
    private RewardAd.RewardAdListener listener;
    private TextView titleView;
    private TextView descView;
    private LinearProgressBar downloadBar;
    private ImageView logoView;
    /**
     * Ad bound to the popup; may be null, in which case bindAdInfo leaves every view as inflated.
     */
    private AdInfo adInfo;

    /**
     * The popup content layout must be set before initViews, since the views are looked up in
     * container.
     */
    public RewardBottomAdView(View v, AdInfo adInfo, RewardAd.RewardAdListener adListener) {
        super(v, false, null);
        setContentLayout(R.layout.klevin_reward_dialog_bottom_ad);

        this.listener = adListener;

        initViews();
        bindAdInfo(adInfo);
        // Runs after bindAdInfo because it reads the template id from the adInfo that bindAdInfo
        // has just stored.
        setClickListeners();

    }


    private void setClickListeners() {
        // When no AdConfig service is registered, the else branch applies and the whole popup
        // becomes clickable.
        AdConfig adConfig = ServiceRouter.getInstance().getService(AdConfig.class);
        // click_area 为 0 时只有下载按钮可点击，否则整个弹窗可点击
        if (adConfig != null && adConfig.getInt("click_area", adInfo.getTemplate()) == 0) {
            downloadBar.setOnClickListener(this);
        } else {
            container.setOnClickListener(this);
        }
    }

    private void initViews() {
        titleView = container.findViewById(R.id.klevin_tv_ad_title);
        descView = container.findViewById(R.id.klevin_tv_ad_description);
        downloadBar = container.findViewById(R.id.klevin_btn_download);
        logoView = container.findViewById(R.id.klevin_iv_ad_logo);
    }

    /**
     * May be called again to rebind. The download bar gets the full AdInfo, while text and icon
     * come from its card info. A missing card info leaves title, description, label and icon
     * untouched. Exceptions are logged instead of thrown so a malformed ad does not abort
     * construction.
     */
    public void bindAdInfo(AdInfo adInfo) {
        try {
            this.adInfo = adInfo;
            if (adInfo == null) {
                return;
            }
            downloadBar.setAdInfo(adInfo);
            AdICardInfo adICardInfo = adInfo.getICardInfo();
            if (adICardInfo != null) {
                //Set title
                titleView.setText(adICardInfo.getTitle());
                //Set desc
                descView.setText(adICardInfo.getDesc());


                String adButtonText = adICardInfo.getBtnLabel();
                // An empty or null label keeps the download bar's own default text.
                if (!TextUtils.isEmpty(adButtonText)) {
                    downloadBar.setDefaultStatus(adButtonText);

                }

                String adImageUrl = adICardInfo.getIconUrl();

                if (!TextUtils.isEmpty(adImageUrl)) {
                    // Loads the icon without reading from or writing to the memory cache, decoded
                    // as RGB_565, which uses 2 bytes per pixel instead of the 4 used by ARGB_8888.
                    ImageLoader.get()
                            .load(adImageUrl)
                            .memoryPolicy(CachePolicy.NO_CACHE, CachePolicy.NO_STORE)
                            .config(Bitmap.Config.RGB_565)
                            .into(logoView);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            ARMLog.e(TAG, "adsPop init fail");
        }

    }

    @Override
    public void update() {
        // The null check covers calls that arrive before initViews has assigned the bar.
        if (downloadBar != null) {
            downloadBar.refresh();
        }
    }

    public void updateLayout(long templateId) {
        // Template 102 gets a width of the screen minus 40dp and a height of 90dp. For example, if
        // dipToPx(40) gives 120 on a 1080-pixel-wide screen, the width is 960. Every other id gets
        // a fixed 335dp by 70dp.
        if (templateId == 102) {
            showWithSize(DisplayUtils.getScreenWidth(context) - DisplayUtils.dipToPx(context, 40), DisplayUtils.dipToPx(context, 90), DisplayUtils.dipToPx(context, 20), DisplayUtils.dipToPx(context, 20));
        } else {
            showWithSize(DisplayUtils.dipToPx(context, 335), DisplayUtils.dipToPx(context, 70), DisplayUtils.dipToPx(context, 20), DisplayUtils.dipToPx(context, 20));
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Clicks that ClickThrottle reports as too fast are dropped before any callback or
            // download handling.
            if (ClickThrottle.isFastClick()) {
                return;
            }
            ARMLog.i(TAG, "ad click");
            // The listener call is posted and wrapped in its own try, so a listener exception is
            // reported separately and does not stop handleClick below.
            MainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (listener != null) {
                            listener.onAdClick();
                        }
                    } catch (Throwable e) {
                        KlevinManager.reportException(e);
                    }
                }
            });
            // Runs whichever view received the click, so with a nonzero click_area a tap anywhere
            // on the popup acts like tapping the button.
            downloadBar.handleClick();
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }

    }
}
