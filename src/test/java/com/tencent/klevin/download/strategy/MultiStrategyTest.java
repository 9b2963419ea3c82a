package com.tencent.klevin.download.strategy;

import static com.tencent.klevin.Testing.await;
import static com.tencent.klevin.download.DownloadTesting.stubFile;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.tencent.klevin.core.download.DownloadConfig;
import com.tencent.klevin.core.download.DownloadInfo;
import com.tencent.klevin.core.download.FileInfo;
import com.tencent.klevin.core.download.cache.ThreadInfoCache;
import com.tencent.klevin.download.DownloadError;
import com.tencent.klevin.download.task.DownloadTask;

import java.io.File;
import java.nio.file.Files;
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
 * A10: the thread-strategy downloader splits a file over 1 MiB between its threads, each fetching
 * its Range into the same file.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiStrategyTest {
    private final List<DownloadError> completions = new CopyOnWriteArrayList<>();
    private final DownloadTask.DownloadListener listener = new DownloadTask.DownloadListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(long currentOffset, long contentLength) {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onComplete(DownloadError error) {
            completions.add(error == null ? new DownloadError(0, "ok") : error);
        }
    };
    private AdPlatform platform;

    @Before
    public void start() throws Exception {
        platform = AdPlatform.start(0);
    }

    @After
    public void stop() {
        platform.stop();
    }

    @Test
    public void largeFileComesInOnTwoThreads() throws Exception {
        byte[] expected = stubFile("large.bin");
        String url = platform.baseUrl() + "/data/large.bin";
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "large.bin");
        DownloadInfo info = new DownloadInfo(file.getPath(), expected.length);

        List<DownloadTask> tasks = new MultiStrategy(info, new ThreadInfoCache(), listener,
                new FileInfo(url, 0), new DownloadConfig(2)).buildTasks();
        for (DownloadTask task : tasks) {
            task.start();
        }

        await("the file", () -> !completions.isEmpty());
        assertEquals(2, tasks.size());
        assertEquals(1, completions.size());
        assertEquals(0, completions.get(0).getCode());
        assertEquals(2, platform.hits("/data/large.bin").size());
        assertEquals(expected.length, info.getDownloadedLength());
        assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
    }
}
