/*
 * Turns a click on an ad into one action, tried in a fixed order, and reports through a callback
 * whether the user left the ad. handleClick and checkClick share the private helpers: openDeepLink
 * fires a VIEW intent and tracks the jump, openLandingPage starts the in-SDK page, and download
 * hands a request to the DownloadManager service taken from the ServiceRouter. Every input comes
 * from the AdInfo and the SDK environment's context, and nothing is kept between calls.
 */
package com.tencent.klevin.core.click;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.view.LandingPageActivity;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.download.apkdownloader.ApkDownloadInfo;
import com.tencent.klevin.download.apkdownloader.DownloadManager;
import com.tencent.klevin.utils.AppInfoCache;

import java.util.HashMap;
import java.util.Map;

/**
 * What a click on an ad does, first that works: open its deep link in the app that takes it (the
 * jump result is tracked either way), open its landing page in LandingPageActivity, download its
 * app through the APK download service.
 */
public final class AdClickHandler {
    private static final String TAG = "KLEVINSDK_adClick";

    private AdClickHandler() {
    }

    public interface AdClickCallback {
        /**
         * The click took the user away from the ad (another app, the download): the ad closes.
         */
        void onClose();

        /**
         * The click opened the landing page, or had nothing to open; the ad stays (the landing
         * page's ACTION_CLOSE tells it when the page is left).
         */
        void onHandled();
    }

    /**
     * @param clickedView the view clicked, where the caller has one (not needed to act)
     */
    public static void handleClick(AdInfo adInfo, Object clickedView, AdClickCallback callback) {
        Context context = SdkEnvironment.getInstance().getContext();
        // Short-circuit order decides the action: a deep link that opens ends it, otherwise a
        // landing page is opened if present, and download runs only when there is no landing page.
        // left is true only for an opened deep link or a started download; a null AdInfo or
        // context gives false, so the callback hears onHandled.
        boolean left = adInfo != null && context != null
                && (openDeepLink(context, adInfo) || (!openLandingPage(context, adInfo) && download(adInfo)));
        // The action has already run at this point; a null callback only skips the report.
        if (callback == null) {
            return;
        }
        if (left) {
            callback.onClose();
        } else {
            callback.onHandled();
        }
    }

    /**
     * For an ad with its own detail page (the native video): true when the deep link or, for an ad
     * without a landing page, the APK download took the click; false leaves it to the caller's page.
     */
    public static boolean checkClick(Context context, AdInfo adInfo) {
        // Unlike handleClick, a landing page is never opened here. With one present, only a
        // working deep link returns true. Example: no deep link, landing page set, download URL
        // set gives false and nothing is downloaded.
        return adInfo != null && context != null
                && (openDeepLink(context, adInfo) || (TextUtils.isEmpty(adInfo.getLandingPage()) && download(adInfo)));
    }

    private static boolean openDeepLink(Context context, AdInfo adInfo) {
        String deepLink = adInfo.getDeepLinkUrl();
        // No deep link means no jump event is tracked and the caller moves on to the next action.
        if (TextUtils.isEmpty(deepLink)) {
            return false;
        }
        boolean opened = startView(context, deepLink);
        // The jump result macro is 1 when startView resolved and started an activity, 0 when
        // nothing could take the link.
        Map<String, Object> params = new HashMap<>(2);
        params.put(AdInfo.SspTracking.MACRO_JUMP_RESULT, opened ? 1 : 0);
        params.put(AdInfo.SspTracking.MACRO_JUMP_DELIVERY_TYPE, adInfo.getDeliveryType());
        adInfo.trackingEvent(AdInfo.SspTracking.EVENT_TRACKING_JUMP, params);
        return opened;
    }

    private static boolean openLandingPage(Context context, AdInfo adInfo) {
        String landingPage = adInfo.getLandingPage();
        if (TextUtils.isEmpty(landingPage)) {
            return false;
        }
        Intent intent = new Intent(context, LandingPageActivity.class);
        // Without FLAG_ACTIVITY_NEW_TASK, startActivity from a context that is not an Activity
        // throws, and the SDK context is not known to be one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", landingPage);
        context.startActivity(intent);
        return true;
    }

    /**
     * Starts the download of the ad's app through the APK download service; false without a
     * service or a download URL.
     */
    public static boolean download(AdInfo adInfo) {
        DownloadManager downloadManager = ServiceRouter.getInstance().getService(DownloadManager.class);
        // Checked before recording app info, so an ad without a download URL leaves no record
        // behind.
        if (downloadManager == null || TextUtils.isEmpty(adInfo.getDownloadUrl())) {
            return false;
        }
        // Install and installed tracking find the ad's URLs by its package name.
        AppInfoCache.recordAppInfo(adInfo);
        // The ad's request id becomes the download's unique id, and the file goes into the SDK's
        // APK directory under the ad's file name.
        downloadManager.download(new ApkDownloadInfo.Builder(adInfo.getDownloadUrl())
                .setFileName(adInfo.getDownloadFileName())
                .setFolderPath(SdkEnvironment.getInstance().getApkDir().getAbsolutePath())
                .setUniqueId(adInfo.getRequestId())
                .setAppPackageName(adInfo.getAppPackageName())
                .setAppName(adInfo.getAppName())
                .setAppIconUrl(adInfo.getAppIconUrl())
                .setPermissionDescUrl(adInfo.getPermissionDescUrl())
                .setPrivacyPolicyUrl(adInfo.getPrivacyPolicyUrl())
                .setDeveloper(adInfo.getDeveloper())
                .setAppVersion(adInfo.getAppVersion())
                .setAppUpdatetime(adInfo.getAppUpdateTime())
                .build());
        return true;
    }

    private static boolean startView(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A null from resolveActivity means no installed app handles the URI; checking first
        // avoids the ActivityNotFoundException startActivity would throw and lets the caller fall
        // through.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            ARMLog.w(TAG, "nothing opens " + url);
            return false;
        }
        context.startActivity(intent);
        return true;
    }
}
