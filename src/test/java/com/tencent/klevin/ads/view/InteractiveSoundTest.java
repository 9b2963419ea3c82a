/*
 * Checks the sound button's round trip with the page. A tap evaluates a mute or unmute script on
 * the WebView, and the icon changes only when the page calls back onMute or onUnmute through its
 * InteractiveCallbacks interface. The test ends by destroying the screen and waiting for the
 * unpacked 2002-playable folder to disappear.
 */
package com.tencent.klevin.ads.view;

import static com.tencent.klevin.Testing.await;
import static com.tencent.klevin.Testing.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.klevin.R;
import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.ads.ad.RewardAd;

import java.io.File;

import org.junit.Test;

/**
 * The playable's sound button follows the page: it asks the page to mute or unmute and shows what
 * the page answers; the unpacked bundle is deleted with the screen.
 */
public class InteractiveSoundTest extends LaterScreenTesting {
    private static void call(WebView webView, String method) throws Exception {
        Object page = shadowOf(webView).getJavascriptInterface("InteractiveCallbacks");
        page.getClass().getMethod(method).invoke(page);
        idle(10);
    }

    @Test
    public void soundButtonFollowsWhatThePageReports() throws Exception {
        RewardAd ad = loadReward(2002);
        ad.show();
        InteractiveActivity screen = startNext(InteractiveActivity.class);
        WebView webView = (WebView) ((FrameLayout) screen.findViewById(R.id.fl_interactive_container)).getChildAt(0);
        // The page is finished by hand first, so the screen is in its loaded state before the
        // button is used.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        ImageView sound = screen.findViewById(R.id.klevin_iv_sound);

        // With sound: the button asks the page to mute, the page answers that it is muted.
        sound.performClick();
        // The tap itself leaves the icon as it was; only the script call is checked here.
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().endsWith(".mute()"));
        call(webView, "onMute");
        assertEquals(R.mipmap.klevin_mute_on, shadowOf(sound.getDrawable()).getCreatedFromResId());
        // Muted: the next tap asks for the sound back.
        idle(600);
        // The 600 ms idle before keeps this second tap from counting as a repeat of the first.
        sound.performClick();
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().endsWith(".unmute()"));
        call(webView, "onUnmute");
        assertEquals(R.mipmap.klevin_mute_off, shadowOf(sound.getDrawable()).getCreatedFromResId());

        // The unpacked bundle goes with the screen.
        File unpacked = new File(SdkEnvironment.getInstance().getInteractiveDir(), "2002-playable");
        assertTrue(unpacked.isDirectory());
        // this.screen is the controller kept by startNext; the folder is removed off the test
        // thread, so its absence is polled.
        this.screen.pause().stop().destroy();
        await(() -> !unpacked.exists());
        assertFalse(unpacked.exists());
    }
}
