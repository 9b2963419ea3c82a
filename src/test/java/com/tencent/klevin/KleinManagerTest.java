/*
 * Robolectric tests that drive KleinManager end to end against a local AdPlatform HTTP server.
 * They cover init, loading and showing splash, reward and interstitial ads, the tracking pings
 * each ad sends, the download and install of an ad's app, and the callback's error codes. Each
 * test first resets the process-wide singletons, then records every callback in order in Events.
 * Results are checked against the server's recorded hits or the SDK's log. Asynchronous work is
 * awaited by polling the main looper through Testing.await, and timed behaviour is driven by
 * advancing the looper clock with Testing.idle.
 */
package com.tencent.klevin;

import static com.tencent.klevin.Testing.await;
import static com.tencent.klevin.Testing.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.tencent.klevin.ad.receiver.DownloadBroadcastReceiver;
import com.tencent.klevin.ad.view.InterstitialAdActivity;
import com.tencent.klevin.ad.view.RewardAdActivity;
import com.tencent.klevin.ad.view.SplashAdActivity;
import com.tencent.klevin.base.callback.KleinResponseCallback;
import com.tencent.klevin.base.config.Configs;
import com.tencent.klevin.lifecycle.AppLifecycleObserver;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;
import com.tencent.klevin.util.ReportManager;
import com.tencent.klevin.utils.ClickThrottle;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVideoView;

import stubs.adplatform.AdPlatform;

/** The oldest generation's entry, KleinManager, against the stand-in ad platform. */
@RunWith(RobolectricTestRunner.class)
public class KleinManagerTest {
    /**
     * The plain config most tests use; network_type 1 appears only in the test of the Wi-Fi-only
     * download prompt.
     */
    private static final String APP_CONFIG = "{\"app_id\":\"10001\",\"network_type\":0}";
    private final Application app = RuntimeEnvironment.getApplication();
    private final Events events = new Events();
    private AdPlatform platform;
    private KleinManager manager;

    @Before
    public void setUp() throws Exception {
        // A new server for each test, so its lists of hits start empty; tearDown stops it.
        platform = AdPlatform.start(0).install();
        // Process-wide singletons: each test starts as a fresh process would.
        KleinManager.mInstance = null;
        ReportManager.reportManager = null;
        set(ClickThrottle.class, null, "lastClickTime", 0L);
        // The click throttle's time has just been zeroed. This observer is a singleton the resets
        // above do not replace, so its registration flag and counters are cleared by reflection.
        AppLifecycleObserver observer = AppLifecycleObserver.getInstance();
        set(AppLifecycleObserver.class, observer, "registered", false);
        set(AppLifecycleObserver.class, observer, "startedActivities", 0);
        set(AppLifecycleObserver.class, observer, "foreground", false);
        // Taken after the reset, so this builds a new manager that is not yet initialized.
        manager = KleinManager.getInstance();
    }

    @After
    public void tearDown() {
        platform.stop();
    }

    @Test
    public void initOnceThenRepeat() {
        manager.initKleinAdSDK(app, APP_CONFIG, events);
        // 800 is init's success code.
        assertEquals(List.of("success 800"), events.all());
        assertEquals("10001", Configs.APP_ID);
        assertEquals(app.getPackageName(), Configs.APP_BUNDLE);
        // Init has registered DownloadBroadcastReceiver for the download-complete broadcast, which
        // the download test relies on.
        assertTrue(hearsDownloads());

        // A repeat reports success without reading its config again.
        manager.initKleinAdSDK(app, "{\"app_id\":\"20002\"}", events);
        assertEquals(List.of("success 800", "success 800"), events.all());
        assertEquals("10001", Configs.APP_ID);
    }

    @Test
    public void initWithBrokenConfigFails() {
        // An unparseable config is answered with 801, and the manager stays not ready.
        manager.initKleinAdSDK(app, "not json", events);
        assertEquals(List.of("fail 801"), events.all());
        assertFalse(manager.initReady);
    }

    @Test
    public void splashLoadsAndShowsItselfThenCountsDown() throws Exception {
        manager.initKleinAdSDK(app, APP_CONFIG, events);
        // A 10-second load timeout. With true, the SDK starts the splash activity itself once
        // loaded; the next test passes false and must call showAD.
        manager.prepareAD(app, placements(1001), 10000, true, events);
        // The load succeeds with 2000, and the events 907 and 908 are checked only for presence,
        // not for order.
        await(() -> events.has("success 2000"));
        assertTrue(events.all().toString(), events.all().containsAll(List.of("event 907", "event 908")));

        // The Wire request as the platform read it.
        Sspservice.SspRequestComp request = Sspservice.SspRequestComp.parseFrom(platform.hits("/v2/ssp/get/ads").get(0).body);
        // The placement's pos_id, sent as a string in the JSON, reaches the request as a number,
        // with one ad asked for.
        assertEquals(1001, request.position[0].posId);
        assertEquals(1, request.position[0].adCount);
        assertEquals(10001, request.app.appId);
        assertEquals(app.getPackageName(), request.app.appPkg);
        assertEquals("2.0.0.21", request.app.sdkVer);

        // The activity start is posted, so the looper is run until it appears.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashAdActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(100L, shown.getLongExtra("type", 0));
        // The image path handed to the activity holds the server's file byte for byte, so the
        // image was fetched to local storage before the show.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/image.png")),
                Files.readAllBytes(Paths.get(shown.getStringExtra("path"))));

        // By the time setup returns, the show event 3000 is the last event and the impression ping
        // has been logged.
        ActivityController<SplashAdActivity> splash = Robolectric.buildActivity(SplashAdActivity.class, shown).setup();
        assertEquals("event 3000", events.last());
        assertTrue(sent("/track/1001/0/imp?net="));
        // The countdown text ends in 3, which matches the 3000 ms the next step needs to finish
        // the splash.
        assertEquals("跳过 3", splash.get().mCountDownText.getText().toString());

        // Moving the looper clock 3000 ms runs the countdown out: 3002 follows and the activity
        // finishes.
        idle(3000);
        assertEquals("event 3002", events.last());
        assertTrue(splash.get().isFinishing());
        // Shown to the end: a close that is no skip.
        assertEquals("e=0&remain=0", awaitHit("/track/1001/0/close").query);
        // The timeout was for the load: it ended with the load.
        idle(10000);
        assertFalse(events.has("fail 905"));
    }

    @Test
    public void splashVideoSkipsOrOpensItsLandingPage() {
        manager.initKleinAdSDK(app, APP_CONFIG, events);
        // Integer.MAX_VALUE keeps the load timeout from firing during the test, and false leaves
        // the start of the activity to showAD.
        manager.prepareAD(app, placements(1002), Integer.MAX_VALUE, false, events);
        await(() -> events.has("success 2000"));
        assertNull(shadowOf(app).getNextStartedActivity());
        // In this class, showAD's type 1 is the splash, 2 the reward and 3 the interstitial.
        manager.showAD(app, 1, events);
        Intent shown = shadowOf(app).getNextStartedActivity();

        // The same intent builds two separate activities, one for the skip and one for the click.
        SplashAdActivity skipped = Robolectric.buildActivity(SplashAdActivity.class, shown).setup().get();
        VideoView video = (VideoView) skipped.mVideoContainer.getChildAt(0);
        assertTrue(shadowOf(video).getVideoURIString().endsWith("-video.mp4"));
        // The shadow VideoView never prepares by itself, so the test fires onPrepared; the show
        // event 3000 comes from it.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals("event 3000", events.last());
        awaitHit("/track/1002/0/video/start");
        idle(1000);
        // The skip comes one second into a 3-second countdown, so the close ping reports remain=2
        // with e=1.
        skipped.mCountDownText.performClick();
        assertEquals(List.of("event 3003", "event 3002"), events.all().subList(events.all().size() - 2, events.all().size()));
        assertEquals("e=1&remain=2", awaitHit("/track/1002/0/close").query);
        assertTrue(skipped.isFinishing());

        // The second activity's click comes a full second of looper time after the skip click.
        idle(1000);
        SplashAdActivity clicked = Robolectric.buildActivity(SplashAdActivity.class, shown).setup().get();
        // A click on the video gives 3004 then 3002, opens the landing page in a VIEW intent, and
        // finishes the activity as the skip did.
        clicked.mVideoContainer.performClick();
        assertEquals(List.of("event 3004", "event 3002"), events.all().subList(events.all().size() - 2, events.all().size()));
        assertTrue(sent("/track/1002/0/click"));
        Intent landing = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, landing.getAction());
        assertEquals(platform.baseUrl() + "/data/landing.html", landing.getDataString());
        assertTrue(clicked.isFinishing());
    }

    @Test
    public void splashLoadPastItsTimeoutFails() {
        manager.initKleinAdSDK(app, APP_CONFIG, events);
        // The timeout is 500 ms and the clock moves exactly that far, so 905 is expected whether
        // or not the server has answered.
        manager.prepareAD(app, placements(1001), 500, true, events);
        idle(500);
        assertTrue(events.all().toString(), events.has("fail 905"));
        // The cancelled request may still report its own failure: the show's 903 is looked for.
        manager.showAD(app, 1, events);
        // 903 is the show's answer when no ad is ready, the same code as a show with nothing
        // loaded in callbackGetsTheErrorCodes.
        assertTrue(events.all().toString(), events.has("fail 903"));
        assertFalse(events.has("success 2000"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void rewardShowsPaysAtItsDurationAndTracks() throws Exception {
        manager.initKleinAdSDK(app, APP_CONFIG, events);
        // ad_reward_duration 2 sets when the reward comes, and ad_reward_trigger 3 is carried into
        // the request as adRewardTrigger.
        manager.loadEncourageAD(app, "{\"placements\":[{\"pos_id\":\"2001\"}],\"ad_reward_duration\":2,"
                + "\"ad_reward_trigger\":3}", events);
        await(() -> events.has("success 2000"));
        Sspservice.SspRequestComp request = Sspservice.SspRequestComp.parseFrom(platform.hits("/v2/ssp/get/ads").get(0).body);
        assertEquals(3, request.position[0].adRewardTrigger);

        manager.showAD(app, 2, events);
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(RewardAdActivity.class.getName(), shown.getComponent().getClassName());
        // The reward duration reaches the activity as an int extra.
        assertEquals(2, shown.getIntExtra("adRewardDuration", 0));
        RewardAdActivity reward = Robolectric.buildActivity(RewardAdActivity.class, shown).setup().get();
        // The activity puts its VideoView as the first child of the video container.
        VideoView video = (VideoView) ((FrameLayout) reward.findViewById(R.id.klevin_vv_video_container)).getChildAt(0);
        assertTrue(shadowOf(video).getVideoURIString().endsWith("-video.mp4"));

        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals("event 3000", events.last());
        assertTrue(sent("/track/2001/0/imp?net="));
        awaitHit("/track/2001/0/video/start");
        // The bottom card abPopUp is up as soon as play starts, titled with the ad's title.
        assertTrue(reward.abPopUp.isShowing());
        assertEquals("Advertised", reward.abPopUp.mTitle.getText().toString());
        // 909 is the reward event; none has come yet.
        assertFalse(events.has("event 909"));

        // The reward comes within its 2 seconds, before the 3-second video ends, and once.
        idle(2000);
        assertEquals("event 909", events.last());
        assertEquals("奖励已发放", reward.mTip.getText().toString());
        assertTrue(sent("/track/2001/0/video/reward"));
        // The play ping is sent in the background, so the test waits for the one whose query is
        // e=ad_apk_play_reward.
        await(() -> platform.hits("/track/2001/0/play").stream().anyMatch(h -> h.query.equals("e=ad_apk_play_reward")));
        // One more second passes so that a repeated 909 would show up in the count.
        idle(1000);
        assertEquals(1, events.all().stream().filter("event 909"::equals).count());

        // Completion is fired by hand as well, and 3001 marks it.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals("event 3001", events.last());
        awaitHit("/track/2001/0/video/complete");
        // Rewarded: closing asks nothing.
        reward.mClose.performClick();
        assertEquals(List.of("event 3003", "event 3002"), events.all().subList(events.all().size() - 2, events.all().size()));
        // remain=0 because the whole reward time has been watched.
        assertEquals("e=1&remain=0", awaitHit("/track/2001/0/close").query);
        assertTrue(reward.isFinishing());
    }

    @Test
    public void rewardClosedEarlyAsksThenGivesUpWithoutReward() {
        manager.initKleinAdSDK(app, APP_CONFIG, events);
        // No reward duration is given here, yet mRewardTime is still positive below.
        manager.loadEncourageAD(app, placements(2001), events);
        await(() -> events.has("success 2000"));
        manager.showAD(app, 2, events);
        RewardAdActivity reward = Robolectric.buildActivity(RewardAdActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        VideoView video = (VideoView) ((FrameLayout) reward.findViewById(R.id.klevin_vv_video_container)).getChildAt(0);
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());

        // A close before the reward opens a confirmation dialog, pauses the video and sends a
        // pause ping.
        reward.mClose.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
        await(() -> platform.hits("/track/2001/0/play").stream().anyMatch(h -> h.query.equals("e=ad_apk_play_pause")));
        // Paused: the reward does not come while the user decides.
        idle(5000);
        assertFalse(events.has("event 909"));

        // Read after 5 s of pause. Because the pause stopped the count, this is the time still
        // left to watch when the user gives up.
        int toWatch = reward.mRewardTime;
        assertTrue(toWatch > 0);
        ((Button) dialog.findViewById(R.id.klevin_close_negativeButton)).performClick();
        // The negative button gives up: the skip and close events follow, remain equals the
        // unwatched time, and 909 never comes.
        assertEquals(List.of("event 3003", "event 3002"), events.all().subList(events.all().size() - 2, events.all().size()));
        assertEquals("e=1&remain=" + toWatch, awaitHit("/track/2001/0/close").query);
        assertFalse(events.has("event 909"));
    }

    @Test
    public void interstitialShowsAndCloses() {
        manager.initKleinAdSDK(app, APP_CONFIG, events);
        manager.loadInterstitialAD(app, placements(3001), events);
        await(() -> events.has("success 2000"));
        manager.showAD(app, 3, events);
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(InterstitialAdActivity.class.getName(), shown.getComponent().getClassName());
        InterstitialAdActivity interstitial = Robolectric.buildActivity(InterstitialAdActivity.class, shown).setup().get();
        assertEquals("event 3000", events.last());
        // The interstitial image is set by the time setup returns.
        assertNotNull(interstitial.mIvInterstitial.getDrawable());
        assertTrue(sent("/track/3001/0/imp?net="));

        // Closing gives the same 3003 then 3002 as the reward, with remain=0.
        interstitial.mIvCloe.performClick();
        assertEquals(List.of("event 3003", "event 3002"), events.all().subList(events.all().size() - 2, events.all().size()));
        assertEquals("e=1&remain=0", awaitHit("/track/3001/0/close").query);
        assertTrue(interstitial.isFinishing());
    }

    @Test
    public void bottomCardDownloadsWhenAgreedOffWifiThenInstalls() throws Exception {
        // Wi-Fi only, and the device is on a mobile network: the user is asked first.
        manager.initKleinAdSDK(app, "{\"app_id\":\"10001\",\"network_type\":1}", events);
        // A connected LTE mobile network becomes the active one, so the Wi-Fi-only setting
        // applies.
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        manager.loadEncourageAD(app, placements(2001), events);
        await(() -> events.has("success 2000"));
        manager.showAD(app, 2, events);
        ActivityController<RewardAdActivity> screen = Robolectric.buildActivity(RewardAdActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        VideoView video = (VideoView) ((FrameLayout) screen.get().findViewById(R.id.klevin_vv_video_container)).getChildAt(0);
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());

        // The bottom card's download button counts as an ad click, giving 3004 and the click ping.
        screen.get().abPopUp.mDownload.performClick();
        assertEquals("event 3004", events.last());
        assertTrue(sent("/track/2001/0/click"));
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadowDownloads = shadowOf(downloads);
        // Nothing is queued until the user agrees in the dialog.
        assertEquals(0, shadowDownloads.getRequestCount());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The enqueue runs from the main looper, so it happens only once the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowDownloads.getRequestCount());

        String apkUrl = platform.baseUrl() + "/data/app.apk";
        // getDownloadId maps the APK URL to the id the DownloadManager returned, and the queued
        // request is looked up by that id.
        long id = manager.getDownloadId(apkUrl);
        DownloadManager.Request enqueued = shadowDownloads.getRequest(id);
        assertEquals(apkUrl, shadowOf(enqueued).getUri().toString());
        assertEquals("application/vnd.android.package-archive", shadowOf(enqueued).getMimeType());
        awaitHit("/track/2001/0/download");

        // The system DownloadManager's part: the file, then the broadcast.
        Uri destination = shadowOf(enqueued).getDestination();
        byte[] apk = Files.readAllBytes(Paths.get("stubs/data/app.apk"));
        // The shadow DownloadManager writes no file, so the test puts the APK at the request's
        // destination itself.
        Files.write(Paths.get(destination.getPath()), apk);
        // An installer activity that accepts VIEW of content URIs of the APK MIME type is
        // registered, so the install intent has somewhere to resolve.
        ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        filter.addDataType("application/vnd.android.package-archive");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, filter);
        // The broadcast carries the download id, and DownloadBroadcastReceiver handles it when the
        // looper is idled.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer gets a content URI with read permission granted, not the file path.
        assertEquals("content://com.tencent.klevin.klein.fileProvider/klein_download/app.apk", install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The provider hands the downloaded file out under that URI.
        try (Cursor file = app.getContentResolver().query(install.getData(), null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals("app.apk", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(apk.length, file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
        assertEquals("e=ad_apk_install", awaitHit("/track/2001/0/install").query);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // While the activity is in the foreground, the installer starts directly and no
        // notification is posted.
        assertEquals(0, shadowOf(notifications).size());

        // With the app in the background the installer is offered as a full-screen notification.
        screen.pause().stop().destroy();
        // The same download's broadcast again, now after the activity has been destroyed.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(notifications).size());
        // The notification's full-screen intent carries the same install URI.
        assertEquals(install.getData(), shadowOf(shadowOf(notifications).getAllNotifications().get(0).fullScreenIntent)
                .getSavedIntent().getData());
    }

    @Test
    public void callbackGetsTheErrorCodes() {
        // Before init, every entry point answers 802, show included.
        manager.prepareAD(app, placements(1001), 5000, false, events);
        manager.loadEncourageAD(app, placements(2001), events);
        manager.loadInterstitialAD(app, placements(3001), events);
        manager.showAD(app, 1, events);
        assertEquals(List.of("fail 802", "fail 802", "fail 802", "fail 802"), events.all());

        manager.initKleinAdSDK(app, APP_CONFIG, events);
        // Nothing loaded yet.
        manager.showAD(app, 2, events);
        assertEquals("fail 903", events.last());

        // With no active network, the load fails at once with 902 and never reaches the server.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        manager.loadEncourageAD(app, placements(2001), events);
        assertEquals("fail 902", events.last());
        assertTrue(platform.hits("/v2/ssp/get/ads").isEmpty());

        // A position the platform does not know: the whole answer is an error.
        setNetwork(ConnectivityManager.TYPE_WIFI);
        // A position the server has no ad for.
        manager.loadInterstitialAD(app, placements(9999), events);
        await(() -> events.has("fail 904"));
        // 908 is still sent for a load that ends in 904.
        assertTrue(events.has("event 908"));
        assertFalse(events.has("success 2000"));

        // The same for a splash with a timeout: its 904 ends the load, and no 905 follows.
        manager.prepareAD(app, placements(9999), 1000, false, events);
        // Counting two 904s tells this load's failure apart from the earlier one.
        await(() -> events.all().stream().filter("fail 904"::equals).count() == 2);
        // Running the clock past the 1000 ms timeout shows that no late 905 comes.
        idle(1000);
        assertFalse(events.has("fail 905"));
    }

    /**
     * The one-placement JSON the load calls take, with pos_id as a string; 2001 gives
     * {"placements":[{"pos_id":"2001"}]}.
     */
    private static String placements(long posId) {
        return "{\"placements\":[{\"pos_id\":\"" + posId + "\"}]}";
    }

    /**
     * A tracking ping the SDK sent. The pings whose URL keeps a macro this generation does not fill
     * ({IMP_EVENT_TYPE}, {CLICK_EVENT_TYPE}, a reward's {AD_REWARD_TRIGGER}), which the JDK server
     * of the stand-in refuses, are read from the SDK's log.
     */
    private boolean sent(String path) {
        // A match needs the message to start with sendRequest: followed by the full URL up to the
        // given path, so the text after that prefix can be anything.
        return ShadowLog.getLogsForTag("KLEINSDK_ReportManager").stream()
                .anyMatch(log -> log.msg.startsWith("sendRequest:" + platform.baseUrl() + path));
    }

    private boolean hearsDownloads() {
        // True when some registered receiver is a DownloadBroadcastReceiver whose filter has the
        // download-complete action.
        return shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver instanceof DownloadBroadcastReceiver
                && w.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    private void setNetwork(int type) {
        // Replaces the active network info with a connected, available network of the given type
        // and LTE subtype.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type,
                        TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
    }

    private AdPlatform.Hit awaitHit(String path) {
        // Waits within Testing.await's limit, then returns the first hit on the path, so a later
        // repeat of the ping is not the one checked.
        await(() -> !platform.hits(path).isEmpty());
        return platform.hits(path).get(0);
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        // The field must be declared on the given class itself, not inherited, and a null target
        // sets a static field.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** What the SDK told the app, in order. */
    private static final class Events implements KleinResponseCallback {
        /**
         * Synchronized because callbacks can arrive on SDK threads while the test thread reads the
         * list.
         */
        private final List<String> list = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void onSuccess(int code) {
            list.add("success " + code);
        }

        @Override
        public void onFail(int code) {
            list.add("fail " + code);
        }

        @Override
        public void onEvent(int event) {
            list.add("event " + event);
        }

        List<String> all() {
            synchronized (list) {
                // Iterating a synchronized list must hold its lock, so the copy is made under it
                // and callers get a snapshot.
                return new ArrayList<>(list);
            }
        }

        boolean has(String event) {
            return all().contains(event);
        }

        String last() {
            List<String> all = all();
            // null when nothing has been recorded yet.
            return all.isEmpty() ? null : all.get(all.size() - 1);
        }
    }
}
