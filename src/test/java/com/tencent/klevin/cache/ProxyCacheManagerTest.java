/*
 * Reads a video through the CacheMediaDataSource that ProxyCacheManager creates, served by the
 * AdPlatform server, and compares the bytes with the same file read straight from the stubs
 * directory. The play helper reads out of order, as a seeking player does, so the source has to
 * serve ranges it has not cached yet. Afterwards the tests inspect the cache directory and the
 * server hit count: the finished file, the missing .download file, a resumed part file and
 * eviction of older files. A path the server lacks must fail the read.
 */
package com.tencent.klevin.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.tencent.klevin.base.cache.file.LruCacheEvictor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.adplatform.AdPlatform;

/**
 * A video read through ProxyCacheManager's data source as the video cache service builds it
 * (a config on the ad directory), against the stand-in's /data/video.mp4.
 */
@RunWith(RobolectricTestRunner.class)
public class ProxyCacheManagerTest {
    private static final String PATH = "/data/video.mp4";

    private AdPlatform platform;
    private Application app;
    private File dir;
    private String url;
    /**
     * The expected bytes, loaded in setUp from the same file the server serves.
     */
    private byte[] video;

    @Before
    public void setUp() throws Exception {
        platform = AdPlatform.start(0).install();
        app = RuntimeEnvironment.getApplication();
        dir = new File(app.getCacheDir(), "klevin/ad");
        url = platform.baseUrl() + PATH;
        File file = new File("stubs" + PATH);
        // The file is looked up from the working directory first and then one level up, so the
        // test runs from the module or from the project root.
        video = Files.readAllBytes(file.exists() ? file.toPath() : Paths.get("..", "stubs" + PATH));
    }

    @After
    public void tearDown() {
        platform.stop();
    }

    /** Reads the whole video as a player does: the size, a middle part, the tail, the head, past the end. */
    private byte[] play(ProxyCacheManager manager) throws IOException {
        CacheMediaDataSource source = manager.createDataSource(url);
        // The size is checked before any read, so the source must know the full length up front,
        // both when fetching and when serving from disk.
        assertEquals(video.length, source.getSize());
        byte[] out = new byte[video.length];
        // With a 10000-byte file, middle is 5000 and the reads cover 5000..5599, 5600..9999 and
        // then 0..4999, so every byte is read exactly once and the head comes last.
        int middle = video.length / 2;
        readFully(source, out, middle, 600);
        readFully(source, out, middle + 600, video.length - middle - 600);
        readFully(source, out, 0, middle);
        // A read starting exactly at the length must return -1, the end-of-stream value.
        assertEquals(-1, source.readAt(video.length, new byte[16], 0, 16));
        source.close();
        return out;
    }

    /**
     * Loops because readAt may return fewer bytes than asked; each chunk lands at the same offset
     * in out as its file position, and a zero or negative result fails the test instead of looping
     * forever.
     */
    private static void readFully(CacheMediaDataSource source, byte[] out, int position, int size) throws IOException {
        for (int done = 0; done < size; ) {
            int read = source.readAt(position + done, out, position + done, size - done);
            assertTrue("read " + read + " at " + (position + done), read > 0);
            done += read;
        }
    }

    @Test
    public void videoIsServedWhileCachedThenFromDisk() throws Exception {
        CacheConfig config = new CacheConfig.Builder(app).setDirectory(dir).build();
        ProxyCacheManager manager = new ProxyCacheManager(config);

        assertArrayEquals(video, play(manager));
        // The check asks for at least one fetch rather than exactly one, since separate range
        // reads may each reach the server.
        int fetched = platform.hits(PATH).size();
        assertTrue(fetched >= 1);
        assertArrayEquals(video, Files.readAllBytes(config.getCacheFile(url).toPath()));
        // Once the full file is in place, its .download part file no longer exists.
        assertFalse(new File(dir, config.getCacheFile(url).getName() + ".download").exists());

        assertArrayEquals(video, play(manager));
        // The second play adds no server hit, so it was served from disk.
        assertEquals(fetched, platform.hits(PATH).size());
    }

    /**
     * A file broken off is kept and only the rest is fetched (its own first bytes, marked here, come
     * back as they were); once complete, the evictor brings the directory within its limit by
     * deleting the least recently used other files.
     */
    @Test
    public void partFileIsResumedAndEvictorKeepsTheLimit() throws Exception {
        // The limit is the video length plus 1500 bytes: the video and one 1200-byte file fit
        // (video + 1200), but the video and both files (video + 2400) do not.
        CacheConfig config = new CacheConfig.Builder(app).setDirectory(dir)
                .setEvictor(new LruCacheEvictor(video.length + 1500)).build();
        dir.mkdirs();
        byte[] part = Arrays.copyOf(video, 1000);
        // XOR with 0x55 changes the first byte, so the result shows whether these 1000 bytes were
        // reused or fetched again.
        part[0] ^= 0x55;
        Files.write(new File(dir, config.getCacheFile(url).getName() + ".download").toPath(), part);
        File oldest = new File(dir, "old.png");
        Files.write(oldest.toPath(), new byte[1200]);
        // Dated a day back, this file is the least recently used one and is evicted, while recent,
        // an hour old, is kept.
        oldest.setLastModified(System.currentTimeMillis() - 86_400_000L);
        File recent = new File(dir, "recent.png");
        Files.write(recent.toPath(), new byte[1200]);
        recent.setLastModified(System.currentTimeMillis() - 3_600_000L);

        byte[] expected = video.clone();
        expected[0] ^= 0x55;
        // The expected bytes carry the same altered first byte, which proves the head came from
        // the kept part and only the rest was fetched.
        assertArrayEquals(expected, play(new ProxyCacheManager(config)));

        assertTrue(config.getCacheFile(url).exists());
        assertFalse(oldest.exists());
        assertTrue(recent.exists());
    }

    @Test
    public void videoThatCannotBeFetchedFailsTheRead() throws Exception {
        // The server has no file at this path, so the fetch fails.
        url = platform.baseUrl() + "/data/missing.mp4";
        CacheMediaDataSource source = new ProxyCacheManager(
                new CacheConfig.Builder(app).setDirectory(dir).build()).createDataSource(url);
        try {
            source.readAt(0, new byte[16], 0, 16);
            fail("read of a missing video succeeded");
        } catch (IOException expected) {
            // The failure surfaces from readAt as an IOException whose message starts with this
            // prefix.
            assertTrue(expected.getMessage(), expected.getMessage().startsWith("read video error"));
        }
        source.close();
    }
}
