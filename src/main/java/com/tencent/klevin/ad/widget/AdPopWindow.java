/*
 * Shows an ad card in a pop-up window built on BasePopWindow. The constructor sets the card layout
 * and binds its views. initData fills title, description and logo from a JSON card and stores the
 * download and tracking URLs. show sizes the window by placement id. A tap on the download view
 * uses the URLs that initData stored, so initData should run before the card is shown.
 */
package com.tencent.klevin.ad.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tencent.klevin.KleinManager;
import com.tencent.klevin.R;
import com.tencent.klevin.ads.widget.BasePopWindow;
import com.tencent.klevin.utils.BitmapLoader;
import com.tencent.klevin.utils.DeviceInfo;
import com.tencent.klevin.util.DownloadUtil;
import com.tencent.klevin.utils.ClickThrottle;
import com.tencent.klevin.util.ReportManager;
import com.tencent.klevin.util.ThreadPoolUtil;

import java.util.List;

public class AdPopWindow extends BasePopWindow {
    public static String TAG = "KLEINSDK_AdPopWindow";

    public TextView mTitle;
    public TextView mDescription;
    // A View: the shared layout's download area need not be a Button.
    public View mDownload;
    public ImageView mLogo;
    /**
     * downUrl and both tracking lists stay null until initData sets them, and the click handler
     * passes whatever they hold at tap time.
     */
    public String downUrl;
    public List<String> clickTrackUrl;
    public List<String> downTrackUrl;


    public AdPopWindow(View view) {
        super(view, false, null);
        // The layout must be set before initView, which looks up views in container. initListener
        // must follow initView because it uses mDownload.
        setContentLayout(R.layout.klevin_dialog_bottom_ad);
        initView();
        initListener();
    }

    private void initListener() {
        mDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that ClickThrottle counts as repeats return early, so a fast double
                // tap cannot report the click or start the download twice.
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                // With no callback registered, only the event is skipped; click reporting and the
                // download still run.
                if (null != KleinManager.getInstance().getCallBack()) {
                    KleinManager.getInstance().getCallBack().onEvent(3004);
                }
                ReportManager.getInstance().report(clickTrackUrl);
                // The anchor view's context must be an Activity, or this cast throws
                // ClassCastException inside the click handler.
                DownloadUtil.downApk((Activity)anchorView.getContext(), downUrl, downTrackUrl);
            }
        });
    }

    /**
     * findViewById returns null for an id missing from the layout, and later calls on that field
     * then fail.
     */
    private void initView() {
        mTitle = container.findViewById(R.id.klevin_tv_ad_title);
        mDescription = container.findViewById(R.id.klevin_tv_ad_description);
        mDownload = container.findViewById(R.id.klevin_btn_download);
        mLogo = container.findViewById(R.id.klevin_iv_ad_logo);
    }

    public void initData(final JsonObject iCard, String downUrl, List<String> clickTrackUrl, List<String> downTrackUrl) {
        try {
            // The URLs are stored before any JSON is read, so if reading the title or description
            // throws, a later click still has them.
            this.clickTrackUrl = clickTrackUrl;
            this.downTrackUrl = downTrackUrl;
            this.downUrl = downUrl;
            // A missing key shows a fixed placeholder, while a present value that getAsString
            // cannot convert throws and is logged below.
            mTitle.setText((iCard.has("title") ? iCard.get("title").getAsString() : "消息卡标题"));
            mDescription.setText((iCard.has("desc") ? iCard.get("desc").getAsString() : "消息卡描述"));
            ThreadPoolUtil.getInstance().executeRunnable(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = BitmapLoader.loadBitmap(iCard.has("icon") ? iCard.get("icon").getAsString() : null);
                    // View.post queues the image update on the UI thread, where views must be
                    // changed.
                    mLogo.post(new Runnable() {
                        @Override
                        public void run() {
                            mLogo.setImageBitmap(bitmap);
                        }
                    });
                }
            });
        } catch (Exception ex) {
            ex.getMessage();
            Log.e(TAG, "adsPop init fail");
        }
    }

    public void show(long posId) {
        // For position 102 the width is screen width minus 40dp: on a 1080px screen where 40dp is
        // 120px, that gives 960px.
        if(posId == 102L) {
            showWithSize(DeviceInfo.getRealScreenWidth(context) - DeviceInfo.dpToPx(context, 40), DeviceInfo.dpToPx(context, 90), DeviceInfo.dpToPx(context, 20), DeviceInfo.dpToPx(context, 20));
        } else {
            // The third argument is screen width minus 355dp, which is the 335dp width plus 20dp;
            // on a screen narrower than 355dp it goes negative.
            showWithSize(DeviceInfo.dpToPx(context, 335), DeviceInfo.dpToPx(context, 70), DeviceInfo.getRealScreenWidth(context) - DeviceInfo.dpToPx(context, 355), DeviceInfo.dpToPx(context, 20));
        }
    }
}
