/*
 * Gets the VideoCacheService that the SDK init registers through ServiceRouter and binds a
 * KlevinAdTextureVideoView to the platform's video URL. It then reads the MediaDataSource the view
 * received, from start to end, and compares the result with the video file on disk. The view
 * subclass records every data source passed to setDataSource before handing it on.
 */
package com.tencent.klevin.videocache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.media.MediaDataSource;

import com.tencent.klevin.ads.widget.video.KlevinAdTextureVideoView;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.nativevideo.NativeTesting;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.adplatform.AdPlatform;

/**
 * The video cache service the init registers binds a video view to a URL: the view's player
 * reads the stand-in's video through the cache while it is fetched.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCacheServiceTest {
    private AdPlatform platform;
    private Application app;

    @Before
    public void setUp() throws Exception {
        platform = AdPlatform.start(0).install();
        app = RuntimeEnvironment.getApplication();
        NativeTesting.initSdk(app, platform);
        // The device's media player (a host) knows any video.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @After
    public void tearDown() {
        platform.stop();
    }

    @Test
    public void boundViewPlaysTheVideoReadThroughTheCache() throws Exception {
        List<MediaDataSource> played = new ArrayList<>();
        KlevinAdTextureVideoView view = new KlevinAdTextureVideoView(app) {
            @Override
            public void setDataSource(MediaDataSource source) {
                played.add(source);
                super.setDataSource(source);
            }
        };
        ServiceRouter.getInstance().getService(VideoCacheService.class)
                .bindVideoView(view, platform.baseUrl() + "/data/video.mp4");
        // Binding passes a data source to the view before returning, exactly once.
        assertEquals(1, played.size());

        File file = new File("stubs/data/video.mp4");
        // The relative path depends on the working directory, either the module or its parent, so
        // both are tried.
        byte[] video = Files.readAllBytes(file.exists() ? file.toPath() : Paths.get("..", "stubs/data/video.mp4"));
        MediaDataSource source = played.get(0);
        // The size is the full file length, even while the fetch may still be running.
        assertEquals(video.length, source.getSize());
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        byte[] buffer = new byte[700];
        for (long position = 0; ; ) {
            // Reads in chunks of up to 700 bytes until a negative count; a 1500-byte file would
            // give 700, 700 and 100, then -1.
            int n = source.readAt(position, buffer, 0, buffer.length);
            if (n < 0) {
                break;
            }
            read.write(buffer, 0, n);
            position += n;
        }
        assertArrayEquals(video, read.toByteArray());
        // Releases the view's player once reading is done.
        view.release();
    }
}
