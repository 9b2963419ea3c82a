/*
 * Drives DownloadManager.getInstance().start against the AdPlatform server and records each
 * callback as a string in events. Each test then checks three things: the order of those events,
 * the bytes written under the SDK's ad directory, and the request headers EngineNetwork recorded
 * per path. Setup runs in a fixed order: start the platform, start the SDK with no network limit,
 * install EngineNetwork, and only then read the ad directory from SdkEnvironment. Tests wait on a
 * recorded event with await instead of assuming the download finished when start returned.
 */
package com.tencent.klevin.report.download;

import static com.tencent.klevin.Testing.await;
import static com.tencent.klevin.download.DownloadTesting.startSdk;
import static com.tencent.klevin.download.DownloadTesting.stubFile;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.tencent.klevin.KlevinConfig;
import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.download.DownloadError;
import com.tencent.klevin.download.EngineNetwork;
import com.tencent.klevin.download.apkdownloader.DownloadStatus;
import com.tencent.klevin.download.downloader.TkdDownloaderFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.adplatform.AdPlatform;

/**
 * An ad's material fetched as AdInfo fetches it (report.download on the APK engine): into
 * its file with its headers; a missing one fails with the server's status; a video that may not
 * resume starts over.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A CopyOnWriteArrayList, because the callback appends from download threads while the test
     * thread polls and reads it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final DownloadCallback callback = new DownloadCallback() {
        @Override
        public void onStarted() {
            events.add("started");
        }

        @Override
        public void onCompleted(boolean isPendingTaskCalled) {
            // The isPendingTaskCalled flag is part of the string, so a wait can match exactly
            // "completed false".
            events.add("completed " + isPendingTaskCalled);
        }

        @Override
        public void onFailed(DownloadError error, boolean isPendingTaskCalled) {
            // Only the error code is kept, so a missing file is recorded as "failed 404".
            events.add("failed " + error.getCode());
        }

        @Override
        public void onProgress(long soFar, long total, int bytesPerSecond) {
            // bytesPerSecond is left out, so a progress entry depends only on byte counts, in the
            // form "progress soFar/total".
            events.add("progress " + soFar + "/" + total);
        }
    };
    private AdPlatform platform;
    private EngineNetwork network;
    private File dir;

    @Before
    public void start() throws Exception {
        platform = AdPlatform.start(0).install();
        startSdk(app, platform, KlevinConfig.NETWORK_NOTLIMIT);
        network = EngineNetwork.install();
        dir = SdkEnvironment.getInstance().getAdDir();
    }

    @After
    public void stop() {
        platform.stop();
    }

    @Test
    public void materialIsFetchedIntoItsFileWithItsHeaders() throws Exception {
        String url = platform.baseUrl() + "/data/image.png";
        DownloadRequest request = new DownloadRequest.Builder().url(url).fileName("creative.png").dir(dir)
                .headers(Collections.singletonMap("Accept", "image/webp")).build();

        DownloadManager.getInstance().start(request, url, callback);

        // After the wait, the first and last entries show that "started" came before everything
        // else and that nothing followed completion.
        await("the material", () -> events.contains("completed false"));
        assertEquals("started", events.get(0));
        assertEquals("completed false", events.get(events.size() - 1));
        assertArrayEquals(stubFile("image.png"), Files.readAllBytes(new File(dir, "creative.png").toPath()));
        // The list holds one value per request to that path, so a singleton list also proves the
        // file was fetched once.
        assertEquals(Collections.singletonList("image/webp"), network.headers("/data/image.png", "Accept"));
    }

    @Test
    public void missingMaterialFailsWithTheServersStatus() {
        String url = platform.baseUrl() + "/data/missing.png";
        DownloadRequest request = new DownloadRequest.Builder().url(url).fileName("missing.png").dir(dir).build();

        DownloadManager.getInstance().start(request, url, callback);

        // The wait ends on any "failed" entry, so an unexpected code still stops the wait and the
        // next assert shows which code it was.
        await("the failure", () -> !events.isEmpty() && events.get(events.size() - 1).startsWith("failed"));
        assertEquals("failed 404", events.get(events.size() - 1));
    }

    @Test
    public void pausedVideoThatMayNotResumeStartsOver() throws Exception {
        String url = platform.baseUrl() + "/data/video.mp4";
        DownloadRequest request = new DownloadRequest.Builder().url(url).fileName("creative.mp4").dir(dir)
                .enableResume(false).build();
        // The transfer is held after 1000 bytes, and network::holding turns true once that point
        // is reached, so the pause below lands mid-download.
        network.holdAfter(1000);
        DownloadManager.getInstance().start(request, url, callback);
        await("1000 bytes", network::holding);
        DownloadManager.getInstance().pause(url);
        // The pause is awaited through the engine's own task state; restarting before the state
        // reads PAUSE could meet a task that is still running.
        await("the pause", () -> TkdDownloaderFactory.getDownloader().getTaskInfo(url).state == DownloadStatus.PAUSE);

        DownloadManager.getInstance().start(request, url, callback);

        await("the video", () -> events.contains("completed false"));
        List<String> ranges = network.headers("/data/video.mp4", "Range");
        // Two requests, each with a null Range header: with enableResume(false) the second start
        // fetches from byte 0 instead of resuming at byte 1000.
        assertEquals(Arrays.asList(null, null), ranges);
        assertArrayEquals(stubFile("video.mp4"), Files.readAllBytes(new File(dir, "creative.mp4").toPath()));
    }
}
