/*
 * Shared helpers for the Robolectric tests. They advance the main looper's clock, poll a condition
 * while the looper and real worker threads make progress, and make Wi-Fi the active network. A
 * listener for the splash, reward and interstitial ad classes records each callback as a string.
 */
package com.tencent.klevin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.tencent.klevin.ads.ad.InterstitialAd;
import com.tencent.klevin.ads.ad.RewardAd;
import com.tencent.klevin.ads.ad.SplashAd;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowNetworkCapabilities;

/** What tests of many packages share: running the main looper, the device on Wi-Fi, an app's ad listener. */
public final class Testing {
    private Testing() {
    }

    /** Runs the main looper's clock on by some milliseconds. */
    public static void idle(long ms) {
        // idleFor moves the looper clock forward and runs every task that falls due within that
        // span, in order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper and lets the SDK's worker threads run until the condition holds; fails after 20 s. */
    public static void await(String what, BooleanSupplier condition) {
        // The deadline uses wall-clock time, not looper time, because worker threads and the
        // server run in real time.
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            // The looper is idled before each check so that posted callbacks land first, and the
            // condition is always tested at least once before the deadline can fail.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            try {
                // A short real sleep gives other threads time to run between polls.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interruption ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
    }

    /** The same, for a condition that needs no name. */
    public static void await(BooleanSupplier condition) {
        await("the condition", condition);
    }

    /** The active network is Wi-Fi with internet access. */
    public static void connectToWifi(Application app) {
        // Only the capabilities of the current active network change; its NetworkInfo stays as it
        // was, unlike KleinManagerTest's setNetwork.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
    }

    /** An app's listener of splash, reward and interstitial ads: notes each callback in the list. */
    public static class RecordingListener implements SplashAd.SplashAdListener, RewardAd.RewardAdListener,
            InterstitialAd.InterstitialAdListener {
        /**
         * The list belongs to the caller, which must make it thread-safe if callbacks come from
         * other threads.
         */
        private final List<String> events;

        public RecordingListener(List<String> events) {
            this.events = events;
        }

        @Override
        public void onAdShow() {
            events.add("show");
        }

        @Override
        public void onAdClick() {
            events.add("click");
        }

        @Override
        public void onAdClosed() {
            events.add("closed");
        }

        @Override
        public void onAdError(int code, String message) {
            events.add("error " + code);
        }

        @Override
        public void onAdDetailClosed(int interactionType) {
            // The interaction type is kept in the string, so tests can check which one was
            // reported.
            events.add("detail closed " + interactionType);
        }

        @Override
        public void onAdSkip() {
            events.add("skip");
        }

        @Override
        public void onReward() {
            events.add("reward");
        }

        @Override
        public void onVideoComplete() {
            events.add("complete");
        }
    }
}
