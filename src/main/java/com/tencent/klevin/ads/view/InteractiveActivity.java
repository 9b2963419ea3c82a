/*
 * Runs a rewarded interactive ad full screen: it reads the ad data and launch extras, finds an
 * unpacked local HTML page, loads it into an InteractiveAdView, and turns that view's callbacks
 * into listener events and tracking reports. Listener calls are posted through handler, while
 * tracking runs on the calling thread. The rewarded flag decides whether the close button skips at
 * once or asks first, and it stops a second reward. A WebView for the privacy and permission pages
 * takes the ad container's place and pauses the ad. On destroy the view is released, the unpacked
 * creative folder is deleted in the background, and the receiver and download listener are
 * removed.
 */
package com.tencent.klevin.ads.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.R;
import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.ad.wrapper.RewardAdWrapper;
import com.tencent.klevin.ads.ad.RewardAd;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.widget.ConfirmDialog;
import com.tencent.klevin.ads.widget.interactive.InteractiveAdView;
import com.tencent.klevin.ads.widget.interactive.InteractiveCallbacks;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.download.apkdownloader.DownloadListener;
import com.tencent.klevin.download.apkdownloader.DownloadManager;
import com.tencent.klevin.download.apkdownloader.DownloadStatus;
import com.tencent.klevin.download.apkdownloader.DownloadTask;
import com.tencent.klevin.report.log.LogReporter;
import com.tencent.klevin.utils.ApkFileUtils;
import com.tencent.klevin.utils.ClickThrottle;
import com.tencent.klevin.utils.DisplayUtils;
import androidx.core.content.FileProvider;
import com.tencent.klevin.utils.FileUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.tencent.klevin.util.ThreadPoolUtil;

import java.io.File;
import java.util.HashMap;

/**
 * Acts on both sides: as InteractiveCallbacks.Callback it receives events from the ad view (play
 * start, click, reward, mute, page state), and as RewardAd.RewardAdListener it forwards them to
 * the listener taken from RewardAdWrapper. adInfo, handler and exposureTracker are not declared
 * here, so they come from BaseActivity.
 */
public class InteractiveActivity extends BaseActivity implements RewardAd.RewardAdListener, InteractiveCallbacks.Callback {
    private ImageView closeButton;
    private ImageView soundButton;
    private TextView closeTipText;
    private LinearLayout waitingLayout;
    private RelativeLayout complianceLayout;
    private RelativeLayout exitMuteLayout;
    private FrameLayout interactiveContainer;
    private FrameLayout privacyPermissionContainer;
    private ConfirmDialog exitDialog;
    /**
     * Starts at 5, and initData overwrites it from the "adRewardTrigger" extra with the same
     * fallback; it is sent as {AD_REWARD_TRIGGER} with the impression event.
     */
    protected int rewardTrigger;
    private RewardAd.RewardAdListener listener;
    private WebView webView;
    private String muteState; // "1" when started muted, "0" otherwise
    /**
     * Set only by onReward. Once true, the close button skips without the dialog and onRewardEvent
     * grants nothing more.
     */
    private boolean rewarded;
    private String creativeName;
    /**
     * Holds the page name last reported by onPageState and is sent as {SCENE_ID} when the ad is
     * skipped; it stays null if no page state has arrived.
     */
    private String sceneId;
    private InteractiveAdView adView;
    private BroadcastReceiver closeReceiver;
    /**
     * Makes the name/version row rewrite in the global layout listener happen at most once, even
     * though the listener is never removed.
     */
    private boolean infoCollapsed;
    /**
     * Defaults to 302, which means portrait and "vertical"; it keeps this value when adInfo is
     * null, because initData then skips adInfo.getTemplate().
     */
    private long template = 302L;

    public InteractiveActivity() {
        rewardTrigger = 5;
        muteState = "0";
    }

    /**
     * The listener must be fetched before initViews, because the ad view can fire callbacks once
     * it loads. initData must run before initViews, because initViews reads template, muteState
     * and creativeName. Any throwable is reported to KlevinManager instead of being rethrown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.klevin_reward_activity_ad_interactive);
            listener = RewardAdWrapper.getActiveListener();
            initData();
            initViews();
        } catch (Throwable throwable) {
            KlevinManager.reportException(throwable);
        }
    }

    @Override
    public boolean isImmersive() {
        return true;
    }

    /**
     * Also registers downloadListener with the routed DownloadManager; onDestroy removes it again.
     */
    private void initData() {
        Intent intent = getIntent();
        rewardTrigger = intent.getIntExtra("adRewardTrigger", 5);
        if (adInfo != null) {
            template = adInfo.getTemplate();
            DownloadManager downloadManager = ServiceRouter.getInstance().getService(DownloadManager.class);
            if (downloadManager != null) {
                downloadManager.addListener(downloadListener);
            }
        }
        muteState = intent.getBooleanExtra("autoMute", false) ? "1" : "0";
        // Takes the base name of the local creative file, so ".../game.zip" gives "game". That
        // name is the folder findLocalPage searches and the folder onDestroy deletes.
        creativeName = stripExtension(new File(adInfo.getCreativeLocalFile()).getName());
    }

    /**
     * Cuts the name only at the last dot: "a.b.zip" becomes "a.b", "game" with no dot is returned
     * as it is, and ".zip" becomes "". Null or empty input returns null.
     */
    private String stripExtension(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        int dotIndex = fileName.lastIndexOf('.');
        return dotIndex < 0 ? fileName : fileName.substring(0, dotIndex);
    }

    private void initViews() {
        closeButton = findViewById(R.id.klevin_ad_iv_close);
        soundButton = findViewById(R.id.klevin_iv_sound);
        closeTipText = findViewById(R.id.tv_close_tip);
        complianceLayout = findViewById(R.id.rl_compliance);
        exitMuteLayout = findViewById(R.id.rl_exit_mute);
        privacyPermissionContainer = findViewById(R.id.fl_privacy_permission_container);

        // The icon reflects the starting state from the "autoMute" extra. Later changes come
        // through onMute and onUnmute.
        if ("1".equals(muteState)) {
            soundButton.setImageResource(R.mipmap.klevin_mute_on);
        } else {
            soundButton.setImageResource(R.mipmap.klevin_mute_off);
        }
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (ClickThrottle.isFastClick()) {
                        return;
                    }

                    // Passes the current state. toggleMute only asks the ad view to switch;
                    // muteState and the icon change when the view calls back.
                    toggleMute(muteState);
                } catch (Throwable throwable) {
                    KlevinManager.reportException(throwable);
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (ClickThrottle.isFastClick()) {
                        return;
                    }

                    // After the reward has been granted, closing has nothing to lose, so it skips
                    // at once. Before that, the confirmation dialog lets the user keep playing.
                    if (rewarded) {
                        skipAd();
                    } else {
                        showExitDialog();
                    }
                } catch (Throwable throwable) {
                    KlevinManager.reportException(throwable);
                }
            }
        });

        waitingLayout = findViewById(R.id.ll_waiting);

        // Template 302 locks to portrait and shows the compliance block right away. Any other
        // template locks to landscape with wider side padding and leaves the compliance block's
        // visibility to the layout and to onPageState.
        if (template == 302L) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            complianceLayout.setVisibility(View.VISIBLE);
            complianceLayout.setPadding(DisplayUtils.dipToPx(this, 24), DisplayUtils.dipToPx(this, 30),
                    DisplayUtils.dipToPx(this, 30), DisplayUtils.dipToPx(this, 20));
            exitMuteLayout.setPadding(DisplayUtils.dipToPx(this, 22), DisplayUtils.dipToPx(this, 12),
                    DisplayUtils.dipToPx(this, 22), DisplayUtils.dipToPx(this, 0));
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            complianceLayout.setPadding(DisplayUtils.dipToPx(this, 54), DisplayUtils.dipToPx(this, 8),
                    DisplayUtils.dipToPx(this, 54), DisplayUtils.dipToPx(this, 8));
            exitMuteLayout.setPadding(DisplayUtils.dipToPx(this, 52), DisplayUtils.dipToPx(this, 10),
                    DisplayUtils.dipToPx(this, 52), DisplayUtils.dipToPx(this, 0));
        }

        final TextView appNameText = findViewById(R.id.tv_app_name);
        appNameText.setText(adInfo.getAppName());
        final TextView appVersionText = findViewById(R.id.tv_app_version_desc);
        appVersionText.setText(adInfo.getAppVersion());
        final TextView appDeveloperText = findViewById(R.id.tv_app_developer);
        appDeveloperText.setText(adInfo.getDeveloper());
        View permissionDescText = findViewById(R.id.tv_permission_desc);
        permissionDescText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showPermissionDesc();
                } catch (Throwable throwable) {
                    KlevinManager.reportException(throwable);
                }
            }
        });
        View privacyPolicyText = findViewById(R.id.tv_privacy_policy);
        privacyPolicyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showPrivacyPolicy();
                } catch (Throwable throwable) {
                    KlevinManager.reportException(throwable);
                }
            }
        });

        final LinearLayout appNameLayout = findViewById(R.id.ll_app_name);
        final TextView appNameTitle = findViewById(R.id.tv_app_name_title);
        final TextView splitText = findViewById(R.id.tv_split);
        final TextView appVersionTitle = findViewById(R.id.tv_app_version_title);
        final LinearLayout appDescLayout = findViewById(R.id.ll_app_desc);
        final TextView appVersionSpare = findViewById(R.id.tv_app_version_desc_spare);
        // Move the version to its own row when the name row gets too wide
        appNameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Adds up the widths of every piece of the name/version row and compares the sum
                // with 90% of the row. Integer division runs first, so a row 1005 px wide gives
                // 1005/10*9 = 900. A total of 950 then hides the separator and the inline version,
                // and shows the version on the spare row instead.
                int textWidth = appNameTitle.getWidth() + appNameText.getWidth() + splitText.getWidth() +
                        appVersionTitle.getWidth() + appVersionText.getWidth();
                if (!infoCollapsed && textWidth > appNameLayout.getWidth() / 10 * 9) {
                    splitText.setVisibility(View.GONE);
                    appVersionTitle.setVisibility(View.GONE);
                    appVersionText.setVisibility(View.GONE);
                    appDescLayout.setVisibility(View.VISIBLE);
                    appVersionSpare.setText(adInfo.getAppVersion());
                    infoCollapsed = true;
                }
            }
        });

        interactiveContainer = findViewById(R.id.fl_interactive_container);
        // The orientation string sent to the page follows the same template check as the requested
        // screen orientation.
        adView = new InteractiveAdView(this, adInfo, muteState,
                template == 302L ? "vertical" : "horizontal");
        adView.setCallbacks(this);
        interactiveContainer.addView(adView.getView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // findLocalPage returns "" when no index.html is found. In that case nothing is loaded,
        // only a warning is logged, and the waiting layout stays until hideLoading is called.
        String uri = findLocalPage(this, creativeName);
        if (!TextUtils.isEmpty(uri)) {
            adView.loadUrl(uri);
        } else {
            ARMLog.w("KLEVINSDK_interactive", "uri is empty");
        }
    }

    /**
     * First looks for index.html directly inside interactiveDir/zipName. If it is not there, it
     * checks each direct child for its own index.html and returns the first match in listFiles
     * order, which Java does not define. Returns "" when neither level has one or the folder
     * cannot be listed. The authority is the package name plus ".klevin.fileProvider".
     */
    private String findLocalPage(Context context, String zipName) {
        File interactiveDir = SdkEnvironment.getInstance().getInteractiveDir();
        File interactiveFile = new File(interactiveDir, zipName);
        File indexFile = new File(interactiveFile, "index.html");
        if (indexFile.exists()) {
            return getPageUri(context, ApkFileUtils.getPackageName(context) + ".klevin.fileProvider", indexFile).toString();
        }

        if (interactiveFile.exists() && interactiveFile.isDirectory()) {
            File[] fileList = interactiveFile.listFiles();
            if (fileList == null) {
                return "";
            }

            for (File file : fileList) {
                indexFile = new File(file, "index.html");
                if (indexFile.exists()) {
                    return getPageUri(context, ApkFileUtils.getPackageName(context) + ".klevin.fileProvider", indexFile).toString();
                }
            }
        }

        return "";
    }

    private Uri getPageUri(Context context, String authority, File file) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, authority, file);
        } else {
            uri = Uri.fromFile(file);
        }

        return uri;
    }

    /**
     * Builds the dialog once and reuses it. The negative button gives up the reward through
     * skipAd; the positive button resumes the ad. The ad is paused while the dialog is shown, and
     * onPause/onResume leave it alone while the dialog is showing, so only a button brings it
     * back.
     */
    private void showExitDialog() {
        if (exitDialog == null) {
            ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
            builder.setTitle("确认退出");
            builder.setMessage("完成试玩即可获得奖励\n确定要退出吗?\n");
            builder.setNegativeButton("放弃奖励退出", new ConfirmDialog.NegativeListener() {
                @Override
                public void onNegativeClick() {
                    skipAd();
                }
            });
            builder.setPositiveButton("继续试玩", new ConfirmDialog.PositiveListener() {
                @Override
                public void onPositiveClick() {
                    adView.resume();
                }
            });

            exitDialog = builder.build();
        }

        exitDialog.show();
        adView.pause();
    }

    /**
     * Order matters: the ad view stops first, the skip event and its tracking are sent next, and
     * the closed event comes last before finish.
     */
    private void skipAd() {
        adView.stop();
        onAdSkip();
        finishWithClose();
    }

    /**
     * onAdClosed is called before finish so the listener hears about the close in every exit path
     * that goes through here: skip, give-up and error.
     */
    private void finishWithClose() {
        onAdClosed();
        finish();
    }

    /**
     * Works from the state it is passed, not the field: "1" unmutes and anything else mutes.
     */
    private void toggleMute(String muteState) {
        if ("1".equals(muteState)) {
            adView.unmute();
        } else {
            adView.mute();
        }
    }

    private void showPrivacyPolicy() {
        showWebContainer();
        webView.loadUrl(adInfo.getPrivacyPolicyUrl());
    }

    private void showPermissionDesc() {
        showWebContainer();
        webView.loadUrl(adInfo.getPermissionDescUrl());
    }

    /**
     * A single WebView is created on first use and then reused. removeAllViews runs before addView
     * because adding a view that already has a parent throws IllegalStateException. Exposure
     * tracking stops and the ad pauses while the web page covers it. onBackPressed switches the
     * containers back.
     */
    private void showWebContainer() {
        if (webView == null) {
            webView = new WebView(this);
            webView.setInitialScale(100);
            webView.getSettings().setUseWideViewPort(true);
        }
        interactiveContainer.setVisibility(View.GONE);
        privacyPermissionContainer.setVisibility(View.VISIBLE);
        privacyPermissionContainer.removeAllViews();
        privacyPermissionContainer.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        exposureTracker.stopTracking();
        adView.pause();
    }

    /**
     * Registers on the first ad click only; later clicks return early because the field is already
     * set. A local broadcast with the landing-page close action is reported as
     * onAdDetailClosed(1).
     */
    private void registerCloseReceiver() {
        if (closeReceiver != null) {
            return;
        }

        closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    onAdDetailClosed(1);
                } catch (Throwable throwable) {
                    KlevinManager.reportException(throwable);
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver,
                new IntentFilter("com.tencent.klevin.ads.view.LandingPageActivity.ACTION_CLOSE"));
    }

    private void unregisterCloseReceiver() {
        if (closeReceiver == null) {
            return;
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStart() {
        try {
            super.onStart();
        } catch (Throwable throwable) {
            KlevinManager.reportException(throwable);
        }
    }

    /**
     * Pauses only while the ad container is on screen. The web page and the exit dialog have
     * already paused the ad, and pausing again is not needed.
     */
    @Override
    protected void onPause() {
        try {
            super.onPause();
            if (privacyPermissionContainer.getVisibility() == View.GONE) {
                if (exitDialog != null && exitDialog.isShowing()) {
                    return;
                }
                adView.pause();
            }
        } catch (Throwable throwable) {
            KlevinManager.reportException(throwable);
        }
    }

    /**
     * Mirrors onPause: coming back under the web page or the open dialog leaves the ad paused
     * until the user leaves that page or picks a dialog button.
     */
    @Override
    protected void onResume() {
        try {
            super.onResume();
            if (privacyPermissionContainer.getVisibility() == View.GONE) {
                if (exitDialog != null && exitDialog.isShowing()) {
                    return;
                }
                adView.resume();
            }
        } catch (Throwable throwable) {
            KlevinManager.reportException(throwable);
        }
    }

    @Override
    protected void onStop() {
        try {
            super.onStop();
            // Stops exposure counting whenever the activity is no longer visible. onAdShow starts
            // it again.
            exposureTracker.stopTracking();
        } catch (Throwable throwable) {
            KlevinManager.reportException(throwable);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            // Clears the shared listener so events after this point are not delivered to it.
            RewardAdWrapper.clearActiveListener();
            adView.release();
            if (webView != null) {
                webView.destroy();
            }
            // The unpacked creative folder, named by creativeName under the interactive directory,
            // is deleted on a pool thread so the file I/O runs off the thread calling onDestroy.
            // If creativeName is null or empty, only a message is logged.
            ThreadPoolUtil.getInstance().executeRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!TextUtils.isEmpty(creativeName)) {
                            FileUtils.deleteFile(new File(SdkEnvironment.getInstance().getInteractiveDir(), creativeName));
                        } else {
                            ARMLog.i("KLEVINSDK_interactive", "delete interactive file fail");
                        }
                    } catch (Throwable throwable) {
                        KlevinManager.reportException(throwable);
                    }
                }
            });
            unregisterCloseReceiver();
            DownloadManager downloadManager = ServiceRouter.getInstance().getService(DownloadManager.class);
            if (downloadManager != null) {
                downloadManager.removeListener(downloadListener);
            }
            ARMLog.i("KLEVINSDK_interactive", "广告关闭");
        } catch (Throwable throwable) {
            KlevinManager.reportException(throwable);
        }
    }

    /**
     * The listener call is posted, and the close tracking event is sent right away with skip type
     * 1 and the last page name from onPageState.
     */
    @Override
    public void onAdSkip() {
        ARMLog.i("KLEVINSDK_interactive", "ad skip");
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (listener != null) {
                        listener.onAdSkip();
                    }
                } catch (Throwable throwable) {
                    KlevinManager.reportException(throwable);
                }
            }
        });
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("{SKIP_EVENT_TYPE}", 1);
        params.put("{SCENE_ID}", sceneId);
        adInfo.trackingEvent(AdInfo.SspTracking.EVENT_TRACKING_CLOSE, params);
    }

    @Override
    public void onReward() {
        ARMLog.i("KLEVINSDK_interactive", "send reward");
        // Set before anything is posted, so a close tap right after a reward already goes straight
        // to skipAd.
        rewarded = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (listener != null) {
                        listener.onReward();
                    }
                    // Runs in the same posted task as the listener call, so the close tip changes
                    // only after the listener has been told about the reward.
                    closeTipText.setText("激励已发放");
                } catch (Throwable throwable) {
                    KlevinManager.reportException(throwable);
                }
            }
        });
        HashMap<String, Object> params = new HashMap<>(1);
        params.put("{PLAY_EVENT_TYPE}", "ad_apk_play_reward");
        adInfo.trackingEvent(AdInfo.SspTracking.EVENT_TRACKING_PLAY, params);
    }

    @Override
    public void onVideoComplete() {
    }

    /**
     * Called through onPlayStart. The impression tracking, the log report and the start of
     * exposure tracking sit in their own try block, so a failure there is only logged and does not
     * undo the listener call already posted.
     */
    @Override
    public void onAdShow() {
        ARMLog.i("KLEVINSDK_interactive", "ad show");
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (listener != null) {
                        listener.onAdShow();
                    }
                } catch (Throwable throwable) {
                    KlevinManager.reportException(throwable);
                }
            }
        });
        // 统计广告数据
        try {
            HashMap<String, Object> params = new HashMap<>(4);
            params.put("{IMP_EVENT_TYPE}", "ad_imp");
            params.put("{AD_REWARD_TRIGGER}", rewardTrigger);
            adInfo.trackingEvent(AdInfo.SspTracking.EVENT_TRACKING_IMP, params);

            LogReporter.report("EncourageAD", adInfo.getRequestId(), "show_success", 0, "", "", 0, "",
                    "success", adInfo.getPosition(), 0);
            exposureTracker.startTracking();
        } catch (Exception e) {
            ARMLog.e("KLEVINSDK_interactive", "ad show:" + e.getMessage());
        }
    }

    /**
     * Called through onClickEvent. Click tracking failures are logged and do not affect the posted
     * listener call.
     */
    @Override
    public void onAdClick() {
        ARMLog.i("KLEVINSDK_interactive", "ad click");
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (listener != null) {
                        listener.onAdClick();
                    }
                } catch (Throwable throwable) {
                    KlevinManager.reportException(throwable);
                }
            }
        });
        // 统计广告数据
        try {
            HashMap<String, Object> params = new HashMap<>(2);
            params.put("{CLICK_EVENT_TYPE}", "ad_click");
            adInfo.trackingEvent(AdInfo.SspTracking.EVENT_TRACKING_CLICK, params);

            LogReporter.report("EncourageAD", adInfo.getRequestId(), "click_ad", 0, "", "",
                    0, "", "success", adInfo.getPosition(), 0);
        } catch (Exception e) {
            ARMLog.e("KLEVINSDK_interactive", "ad click:" + e.getMessage());
        }
    }

    /**
     * Reached from the close receiver with interaction type 1 and passed to the listener
     * unchanged.
     */
    @Override
    public void onAdDetailClosed(final int interactionType) {
        ARMLog.i("KLEVINSDK_interactive", "ad detail close, interaction type: " + interactionType);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (listener != null) {
                        listener.onAdDetailClosed(interactionType);
                    }
                } catch (Throwable throwable) {
                    KlevinManager.reportException(throwable);
                }
            }
        });
    }

    @Override
    public void onAdClosed() {
        ARMLog.i("KLEVINSDK_interactive", "ad close");
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (listener != null) {
                        listener.onAdClosed();
                    }
                } catch (Throwable throwable) {
                    KlevinManager.reportException(throwable);
                }
            }
        });
    }

    /**
     * The error and the closed event are posted in that order, so the listener gets onAdError
     * before onAdClosed, and then the activity finishes.
     */
    @Override
    public void onAdError(final int adErrorCode, final String message) {
        ARMLog.i("KLEVINSDK_interactive", "ad error: " + adErrorCode + ", " + message);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (listener != null) {
                        listener.onAdError(adErrorCode, message);
                    }
                } catch (Throwable throwable) {
                    KlevinManager.reportException(throwable);
                }
            }
        });
        finishWithClose();
    }

    @Override
    public void onBackPressed() {
        try {
            // The web container becomes visible only through showWebContainer, which creates
            // webView first, so webView is set here. Back steps through the page history, and when
            // there is no history left it returns to the ad and resumes it.
            if (privacyPermissionContainer.getVisibility() == View.VISIBLE) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    interactiveContainer.setVisibility(View.VISIBLE);
                    privacyPermissionContainer.setVisibility(View.GONE);
                    adView.resume();
                }
            } else if (adView.canExit()) {
                adView.showExitTip();
            } else {
                onAdClosed();
                super.onBackPressed();
            }
        } catch (Throwable throwable) {
            KlevinManager.reportException(throwable);
        }
    }

    @Override
    public void onPageState(String page) {
        // Every page name is saved for skip tracking. For template 301 the "prePage" hides the
        // compliance block, and "resultPage" shows it for any template; other pages leave it as it
        // is.
        sceneId = page;
        if (template == 301L && "prePage".equals(page)) {
            if (complianceLayout.getVisibility() == View.VISIBLE) {
                complianceLayout.setVisibility(View.GONE);
            }
        } else if ("resultPage".equals(page)) {
            if (complianceLayout.getVisibility() == View.GONE) {
                complianceLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPlayStart() {
        onAdShow();
    }

    /**
     * The close receiver is registered here because a click is what opens the landing page whose
     * close it listens for.
     */
    @Override
    public void onClickEvent() {
        onAdClick();
        registerCloseReceiver();
    }

    @Override
    public void onRewardEvent() {
        // The page may report the reward more than once; only the first report reaches onReward.
        if (!rewarded) {
            onReward();
        }
    }

    @Override
    public void onMute() {
        soundButton.setImageResource(R.mipmap.klevin_mute_on);
        // Keeps muteState in step with what the ad view reports, so the next toggleMute picks the
        // opposite action.
        muteState = "1";
    }

    @Override
    public void onUnmute() {
        soundButton.setImageResource(R.mipmap.klevin_mute_off);
        muteState = "0";
    }

    @Override
    public void hideLoading() {
        waitingLayout.setVisibility(View.GONE);
    }

    /**
     * Receives events for every download task, so it filters by this ad's download URL and tracks
     * only the NONE state, reported as the download start.
     */
    private final DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadEvent(DownloadTask task) {
            if (task.url.equals(adInfo.getDownloadUrl())) {
                if (task.state == DownloadStatus.NONE) {
                    HashMap<String, Object> params = new HashMap<>(2);
                    params.put("{DOWNLOAD_EVENT_TYPE}", "ad_apk_download_start");
                    params.put("{DOWNLOAD_SCENE_TYPE}", "ad_download");
                    adInfo.trackingEvent(AdInfo.SspTracking.EVENT_TRACKING_DOWNLOAD, params);
                }
            }
        }
    };
}
