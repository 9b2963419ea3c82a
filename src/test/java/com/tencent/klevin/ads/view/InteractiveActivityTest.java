/*
 * Plays the playable reward from load to close by calling the page's bridge object the way the
 * page script would. Each call goes through reflection on the interface the WebView registered as
 * InteractiveCallbacks, with every argument typed as String. It then idles 10 ms so posted work
 * runs before the next assertion. The test checks the page URL and its bytes first, then the order
 * of show, reward, click, skip and closed in the app listener's log.
 */
package com.tencent.klevin.ads.view;

import static com.tencent.klevin.Testing.await;
import static com.tencent.klevin.Testing.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.klevin.R;
import com.tencent.klevin.Testing.RecordingListener;
import com.tencent.klevin.ads.ad.RewardAd;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;

/**
 * The playable reward: loaded through AdLoaderManager (its bundle checked against its MD5 and
 * unpacked), shown by the wrapper in InteractiveActivity, the page read through the FileProvider,
 * and the page's events reaching the wrapper's listener; the reward only once.
 */
public class InteractiveActivityTest extends LaterScreenTesting {
    /** The page's side of the bridge, as the playable's script calls it. */
    private static Object page(WebView webView) {
        return shadowOf(webView).getJavascriptInterface("InteractiveCallbacks");
    }

    private static void call(Object page, String method, Object... args) throws Exception {
        // The method is looked up by name and argument count with all-String parameters, so a
        // wrong count throws NoSuchMethodException.
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        page.getClass().getMethod(method, types).invoke(page, args);
        idle(10);
    }

    @Test
    public void playableRewardsOnceFromThePageAndClosesWithoutAsking() throws Exception {
        RewardAd ad = loadReward(2002);
        ad.setListener(new RecordingListener(events));
        ad.show();
        InteractiveActivity screen = startNext(InteractiveActivity.class);
        WebView webView = (WebView) ((FrameLayout) screen.findViewById(R.id.fl_interactive_container)).getChildAt(0);

        // The unpacked page, through the FileProvider, told it starts with sound, upright.
        Uri page = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertEquals("content", page.getScheme());
        assertEquals("0", page.getQueryParameter("mute"));
        assertEquals("vertical", page.getQueryParameter("orientation"));
        byte[] html;
        // The query is cleared so that only the file part is opened through the content resolver;
        // its bytes must equal the bundle's index.html exactly.
        try (InputStream in = app.getContentResolver().openInputStream(page.buildUpon().clearQuery().build())) {
            html = in.readAllBytes();
        }
        assertTrue(Arrays.equals(Files.readAllBytes(Paths.get("stubs/playable/index.html")), html));

        Object bridge = page(webView);
        // The page reports its state and hides the loading view before play starts; onPlayStart is
        // the call the show callback and the impression follow.
        call(bridge, "onPageState", "prePage");
        call(bridge, "hideLoading");
        assertEquals(View.GONE, screen.findViewById(R.id.ll_waiting).getVisibility());
        call(bridge, "onPlayStart");
        assertEquals("[show]", events.toString());
        await(() -> !queries("/track/2002/0/imp").isEmpty());
        // The playable's impression query ends with trigger=5 after the event name.
        assertTrue(queries("/track/2002/0/imp").get(0).endsWith("&e=ad_imp&trigger=5"));

        // The page's reward event, sent twice: one reward.
        call(bridge, "onRewardEvent");
        // The second reward event must add nothing to the log.
        call(bridge, "onRewardEvent");
        assertEquals("[show, reward]", events.toString());
        // Once rewarded, the close tip shows its fixed text for a granted reward.
        assertEquals("激励已发放", ((TextView) screen.findViewById(R.id.tv_close_tip)).getText().toString());
        await(() -> !queries("/track/2002/0/play").isEmpty());
        // The extra 500 ms gives a second play ping time to arrive, so the single-entry list
        // proves there was only one.
        idle(500);
        assertEquals(Arrays.asList("e=ad_apk_play_reward"), queries("/track/2002/0/play"));

        // Its call to action: the click, tracked.
        call(bridge, "onClickEvent");
        assertEquals("[show, reward, click]", events.toString());
        await(() -> !queries("/track/2002/0/click").isEmpty());

        // Rewarded: the close button closes at once.
        idle(600);
        // A 600 ms idle comes first so this tap is not taken as a repeat of the click just before;
        // the log then ends with skip and closed.
        screen.findViewById(R.id.klevin_ad_iv_close).performClick();
        idle(10);
        assertEquals("[show, reward, click, skip, closed]", events.toString());
        assertTrue(screen.isFinishing());
    }
}
