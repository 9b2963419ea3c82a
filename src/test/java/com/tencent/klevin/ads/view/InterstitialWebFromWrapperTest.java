/*
 * Runs the interstitial with interstitial_web_enable on, by overriding cloudConfig so the server
 * serves the edited JSON for both config versions. The screen is then InterstitialWebAdActivity.
 * The test waits for the template data, finishes the page by hand and checks that show fires only
 * after that. It then taps the page and presses the button laid over it.
 */
package com.tencent.klevin.ads.view;

import static com.tencent.klevin.Testing.await;
import static com.tencent.klevin.Testing.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.tencent.klevin.Testing.RecordingListener;
import com.tencent.klevin.ads.ad.InterstitialAd;

import org.junit.Test;

/**
 * With interstitial_web_enable, the interstitial from its wrapper is its web template, filled
 * from the ad, shown once rendered; a tap on it is the click, its button closes it.
 */
public class InterstitialWebFromWrapperTest extends LaterScreenTesting {
    @Override
    String cloudConfig() throws Exception {
        // The plain text replace needs this exact spacing in the JSON; if it does not match,
        // nothing changes and startNext fails on the wrong activity.
        return super.cloudConfig().replace("\"interstitial_web_enable\": 0", "\"interstitial_web_enable\": 1");
    }

    @Test
    public void webInterstitialShowsItsFilledTemplateAndReportsClickAndClose() {
        InterstitialAd ad = loadInterstitial(3001);
        ad.setListener(new RecordingListener(events));
        ad.show();
        InterstitialWebAdActivity screen = startNext(InterstitialWebAdActivity.class);
        // The web view and the close button are the first and second children of the content
        // view's root.
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        WebView web = (WebView) root.getChildAt(0);
        await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("<h2>Advertised</h2>") && page.contains("/klevin/ad/3001-image.png\""));
        assertEquals("[]", events.toString());
        shadowOf(web).getWebViewClient().onPageFinished(web, null);
        assertEquals("[show]", events.toString());
        await(() -> !queries("/track/3001/0/imp").isEmpty());

        idle(600);
        // A down and an up at the same point make a tap, which the page takes as the click.
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        await(() -> !queries("/track/3001/0/click").isEmpty());
        ((ImageView) root.getChildAt(1)).performClick();
        assertEquals("[show, click, closed]", events.toString());
        await(() -> !queries("/track/3001/0/close").isEmpty());
        // The close query starts with e=1 and carries more parameters after it.
        assertTrue(queries("/track/3001/0/close").get(0).startsWith("e=1&"));
        assertTrue(screen.isFinishing());
    }
}
