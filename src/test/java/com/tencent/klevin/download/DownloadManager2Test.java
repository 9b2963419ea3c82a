/*
 * Exercises DownloadManager2 under downloads started by ApkDownloader: pause and resume from the
 * notification, a broken transfer retried, cancel through the notification's dialog, and an
 * unresolvable host. Every request goes through HeldNetwork, one static instance passed to the
 * engine in each setup. Each test calls holdAfter or breakAfter before starting, which reset its
 * recorded ranges and flags. Teardown deletes the "app.apk" task and waits for it to go, because
 * tasks persist across tests in the engine.
 */
package com.tencent.klevin.download;

import static com.tencent.klevin.Testing.await;
import static com.tencent.klevin.Testing.idle;
import static com.tencent.klevin.download.DownloadTesting.fetchAd;
import static com.tencent.klevin.download.DownloadTesting.startSdk;
import static com.tencent.klevin.download.DownloadTesting.stubFile;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;

import com.tencent.klevin.KlevinConfig;
import com.tencent.klevin.R;
import com.tencent.klevin.ads.bean.AdBean;
import com.tencent.klevin.ads.view.AlertDialogActivity;
import com.tencent.klevin.download.network.ConnectionFactory;
import com.tencent.klevin.download.network.DefaultConnectionFactory;
import com.tencent.klevin.download.network.HttpRequest;
import com.tencent.klevin.download.apkdownloader.DownloadStatus;
import com.tencent.klevin.utils.ApkDownloader;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.adplatform.AdPlatform;

/**
 * The engine under an APK download: pause and continue, a broken transfer tried again,
 * cancel from the notification, HTTP-DNS when a host does not resolve.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManager2Test {
    /** The engine is set up once per process, with this connection factory (DownloadConfig). */
    private static final HeldNetwork NETWORK = new HeldNetwork();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Failures arrive on engine threads while the test thread reads them, so the list is
     * copy-on-write.
     */
    private final List<DownloadTaskInfo> failures = new CopyOnWriteArrayList<>();
    /**
     * Only FAILED states are kept, so an empty list at the end means the download never failed
     * along the way.
     */
    private final DownloadListener2 failureListener = (state, task) -> {
        if (state == DownloadStatus.FAILED) {
            failures.add(task);
        }
    };
    private AdPlatform platform;
    private AdBean ad;
    private Activity activity;

    @Before
    public void start() throws Exception {
        platform = AdPlatform.start(0).install();
        DownloadConfig config = new DownloadConfig();
        config.connectionFactory = NETWORK;
        // The engine is initialised with the held network before the SDK starts, so every
        // connection it opens goes through HeldNetwork.
        DownloadManager2.getInstance().init(app, config);
        startSdk(app, platform, KlevinConfig.NETWORK_NOTLIMIT);
        DownloadManager2.getInstance().addListener(failureListener);
        // A live activity is passed to ApkDownloader.startDownload as its context.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ad = fetchAd(platform, 3001);
    }

    @After
    public void stop() {
        // Removing the listener keeps this test's list from collecting failures caused by later
        // tests.
        DownloadManager2.getInstance().removeListener(failureListener);
        // The engine's tasks outlive a test: forget this one.
        DownloadManager2.getInstance().deleteDownload(ad.getDownload_url(), "app.apk");
        // Waiting for the deletion stops the next test from finding this task still registered
        // under the same URL and file name.
        await("the task deleted", () -> DownloadManager2.getInstance().getTaskInfo(ad.getDownload_url(), "app.apk") == null);
        platform.stop();
    }

    @Test
    public void pausedDownloadContinuesFromTheSavedRange() throws Exception {
        // The hold is armed before the download starts, so it applies to the first connection the
        // engine opens.
        NETWORK.holdAfter(200);
        ApkDownloader.startDownload(activity, ad.getDownload_url(), ad);
        // Once holding() is true, exactly 200 bytes have been handed to the engine and its read is
        // blocked.
        await("200 bytes", NETWORK::holding);

        // Pause from the notification's button.
        DownloadTaskInfo task = DownloadManager2.getInstance().getTaskInfo(ad.getDownload_url(), "app.apk");
        tapNotificationButton(task.id);
        await("the pause", () -> stateOf("app.apk") == DownloadStatus.PAUSE);
        DownloadTaskInfo paused = DownloadManager2.getInstance().getTaskInfo(ad.getDownload_url(), "app.apk");
        assertEquals(200, paused.downloadedSize);

        // Continue from the same button, now "restart": only the rest is asked for.
        await("the paused notification", () -> hasButton(task.id));
        tapNotificationButton(task.id);
        await("the end", () -> stateOf("app.apk") == DownloadStatus.COMPLETE);

        // ranges() only records requests that carry a Range, so a single entry means the first
        // request had none and the resume asked for bytes 200 through 553.
        assertEquals(Collections.singletonList("bytes=200-553"), NETWORK.ranges());
        // Two hits on the platform: the held first request and the resumed one.
        assertEquals(2, platform.hits("/data/app.apk").size());
        File apk = new File(task.dirPath, task.fileName);
        assertArrayEquals(stubFile("app.apk"), Files.readAllBytes(apk.toPath()));
        assertEquals(0, failures.size());
    }

    @Test
    public void hostThatDoesNotResolveIsAskedOfHttpDnsAndFails() throws Exception {
        // Names under .invalid never resolve, which forces the HTTP-DNS lookup.
        String url = "http://nohost.invalid/data/unresolved.apk";

        ApkDownloader.startDownload(activity, url, ad);

        await("the failure", () -> !failures.isEmpty());
        DownloadTaskInfo failed = failures.get(0);
        // The task's file name matches the URL's last path segment.
        assertEquals("unresolved.apk", failed.fileName);
        assertEquals(-100300, failed.error.code);
        List<String> lookups = new ArrayList<>();
        // Only requests to exactly /d count as lookups; any other hit the query returns is
        // skipped.
        for (AdPlatform.Hit hit : platform.hits("/d")) {
            if (hit.path.equals("/d")) {
                lookups.add(hit.query);
            }
        }
        assertEquals(Collections.singletonList("dn=nohost.invalid"), lookups);
    }

    @Test
    public void brokenTransferIsFetchedAgainFromWhereItStopped() throws Exception {
        // Unlike a hold, the break throws at 200 bytes without waiting, so the engine's own retry
        // resumes the download.
        NETWORK.breakAfter(200);

        ApkDownloader.startDownload(activity, ad.getDownload_url(), ad);

        // The worker waits the retry policy's first delay (2 s), then asks for the rest.
        await("the end", () -> stateOf("app.apk") == DownloadStatus.COMPLETE);
        // The retry asks only for the missing range, and no failure is reported because the retry
        // succeeds.
        assertEquals(Collections.singletonList("bytes=200-553"), NETWORK.ranges());
        DownloadTaskInfo task = DownloadManager2.getInstance().getTaskInfo(ad.getDownload_url(), "app.apk");
        assertArrayEquals(stubFile("app.apk"), Files.readAllBytes(new File(task.dirPath, task.fileName).toPath()));
        assertEquals(0, failures.size());
    }

    @Test
    public void cancelFromTheNotificationDeletesTheDownload() throws Exception {
        NETWORK.holdAfter(200);
        ApkDownloader.startDownload(activity, ad.getDownload_url(), ad);
        await("200 bytes", NETWORK::holding);
        DownloadTaskInfo task = DownloadManager2.getInstance().getTaskInfo(ad.getDownload_url(), "app.apk");
        File apk = new File(task.dirPath, task.fileName);
        // The partial file is on disk at this point, so its removal below shows the cancel deleted
        // it.
        assertTrue(apk.exists());

        // Tapping the notification asks whether to cancel; "取消下载" does.
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The notification's tap opens AlertDialogActivity with this intent, which is built
        // directly so the dialog can be read.
        Intent ask = shadowOf(shadowOf(notifications).getNotification(task.id).contentIntent).getSavedIntent();
        Robolectric.buildActivity(AlertDialogActivity.class, ask).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.klevin_apknotification_delete_task, "Advertised"),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        await("the task deleted", () -> DownloadManager2.getInstance().getTaskInfo(ad.getDownload_url(), "app.apk") == null);
        // The notification is removed after the task is, so the run loop is given time before the
        // notification is checked.
        idle(300);
        assertNull(shadowOf(notifications).getNotification(task.id));
        assertFalse(apk.exists());
    }

    private DownloadStatus stateOf(String fileName) {
        DownloadTaskInfo task = DownloadManager2.getInstance().getTaskInfo(ad.getDownload_url(), fileName);
        // null when the engine holds no task for the URL and file name, such as before it
        // registers one.
        return task == null ? null : task.state;
    }

    private boolean hasButton(int notificationId) {
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(notificationId);
        // The content view is checked as well as the notification, because tapNotificationButton
        // inflates it.
        return notification != null && notification.contentView != null;
    }

    /** Taps the pause/continue button of the download's notification. */
    private void tapNotificationButton(int notificationId) {
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(notificationId);
        assertNotNull(notification);
        // The control is found in the normal content view here, whereas the APK-service tests use
        // the expanded one.
        View view = notification.contentView.apply(app, null);
        view.findViewById(R.id.klevin_notify_pause_restart).performClick();
    }

    /**
     * The real connections to the stand-in, which can hold one transfer after some bytes (a slow
     * network, so that a pause lands mid-transfer) and note the Range of every request.
     */
    static final class HeldNetwork implements ConnectionFactory {
        /**
         * Range values of requests that carried one, in the order the requests executed.
         */
        private final List<String> ranges = new CopyOnWriteArrayList<>();
        /**
         * -1 means no limit; a value of 0 or more applies only to the next request that executes,
         * which then resets it.
         */
        private volatile int holdAfter = -1;
        /**
         * Read only when a limit applies: true throws at the limit at once, false waits there
         * until disconnect.
         */
        private volatile boolean breaks;
        /**
         * Set by the engine's reading thread and read by the test's await, hence volatile.
         */
        private volatile boolean holding;

        /** The next transfer stops after some bytes until its connection is closed. */
        void holdAfter(int bytes) {
            // NETWORK is shared by all tests, so arming it also clears the previous test's ranges
            // and flags.
            ranges.clear();
            holding = false;
            breaks = false;
            holdAfter = bytes;
        }

        /** The next transfer breaks off after some bytes. */
        void breakAfter(int bytes) {
            holdAfter(bytes);
            // breaks is set after holdAfter because holdAfter clears it.
            breaks = true;
        }

        boolean holding() {
            return holding;
        }

        List<String> ranges() {
            return ranges;
        }

        @Override
        public HttpRequest create() {
            // Each created request wraps a fresh real one and gets its own latch, so disconnect
            // only releases that request's held read.
            final HttpRequest real = new DefaultConnectionFactory().create();
            final CountDownLatch closed = new CountDownLatch(1);
            return new HttpRequest() {
                @Override
                public HttpResponse execute() {
                    // The Range header is read before execute, from the headers the engine has
                    // already added.
                    String range = real.getRequestHeaders().get("Range");
                    if (range != null) {
                        ranges.add(range);
                    }
                    final HttpResponse response = real.execute();
                    final int limit = holdAfter;
                    final boolean breakOff = breaks;
                    // Capturing the limit and then resetting it to -1 means only one request is
                    // held. After holdAfter(200), the first execute keeps 200 and the resumed
                    // request sees -1 and gets the raw response.
                    holdAfter = -1;
                    if (limit < 0) {
                        return response;
                    }
                    return new HttpResponse() {
                        @Override
                        public int getStatusCode() {
                            return response.getStatusCode();
                        }

                        @Override
                        public InputStream getInputStream() {
                            return new FilterInputStream(response.getInputStream()) {
                                private int delivered;

                                @Override
                                public int read(byte[] buffer, int off, int len) throws IOException {
                                    // In break mode, reaching the limit throws at once, like a
                                    // dropped connection.
                                    if (delivered >= limit && breakOff) {
                                        throw new IOException("connection reset");
                                    }
                                    if (delivered >= limit) {
                                        // Marking holding before blocking is what lets the test
                                        // know the engine has received exactly the limit.
                                        holding = true;
                                        try {
                                            // Blocks until this request's disconnect counts the
                                            // latch down, then reports the connection as closed.
                                            closed.await();
                                        } catch (InterruptedException e) {
                                            // The interrupt flag is restored so the caller can
                                            // still see that the thread was interrupted.
                                            Thread.currentThread().interrupt();
                                        }
                                        throw new IOException("connection closed");
                                    }
                                    // Reads are capped at the bytes left before the limit: with a
                                    // limit of 200 and an 8192-byte buffer, at most 200 are asked
                                    // for.
                                    int read = super.read(buffer, off, Math.min(len, limit - delivered));
                                    // A -1 at end of stream is not added to the count.
                                    delivered += Math.max(read, 0);
                                    return read;
                                }
                            };
                        }

                        @Override
                        public Map<String, List<String>> getHeaders() {
                            return response.getHeaders();
                        }

                        @Override
                        public String getHeader(String header) {
                            return response.getHeader(header);
                        }

                        @Override
                        public String getRedirectUrl() {
                            return response.getRedirectUrl();
                        }
                    };
                }

                @Override
                public void disconnect() {
                    // Counting down before the real disconnect releases a held read, so a pause or
                    // cancel closing the connection ends the block.
                    closed.countDown();
                    real.disconnect();
                }

                @Override
                public void setUrl(String url) {
                    real.setUrl(url);
                }

                @Override
                public void addHeader(String name, String value) {
                    real.addHeader(name, value);
                }

                @Override
                public void removeHeader(String name) {
                    real.removeHeader(name);
                }

                @Override
                public Map<String, String> getRequestHeaders() {
                    return real.getRequestHeaders();
                }

                @Override
                public void setCookie(String cookie) {
                    real.setCookie(cookie);
                }

                @Override
                public String getCookie() {
                    return real.getCookie();
                }

                @Override
                public void setReferer(String referer) {
                    real.setReferer(referer);
                }

                @Override
                public void setConnectTimeout(int connectTimeout) {
                    real.setConnectTimeout(connectTimeout);
                }

                @Override
                public void setReadTimeout(int readTimeout) {
                    real.setReadTimeout(readTimeout);
                }

                @Override
                public void setMethod(String method) {
                    real.setMethod(method);
                }

                @Override
                public void setBody(String body) {
                    real.setBody(body);
                }
            };
        }
    }
}
