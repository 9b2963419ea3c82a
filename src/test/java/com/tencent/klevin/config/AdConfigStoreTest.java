/*
 * Feeds JSON strings straight to AdConfigStore.parseConfig and checks its getters. Per-template
 * skip and click values come from the ad_strategy entry that lists the template, and out-of-range
 * or unknown ones give the defaults. The tests also cover the latched downloader flag and the
 * refusal of broken input. Each test gets a fresh singleton from the reflection reset in
 * freshStore, because the store keeps state across parses.
 */
package com.tencent.klevin.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cloud-config rules that the ad loads, screens and the downloader read. */
@RunWith(RobolectricTestRunner.class)
public class AdConfigStoreTest {
    private AdConfigStore store;

    @Before
    public void freshStore() throws Exception {
        // sInstance is cleared before getInstance so each test builds a new store; the
        // downloader-flag test relies on starting unlatched.
        Field instance = AdConfigStore.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        store = AdConfigStore.getInstance();
    }

    @Test
    public void skipTimesFollowTheTemplatesStrategy() {
        assertTrue(store.parseConfig("{\"ad_strategy\":["
                + "{\"teamplate\":[100,101],\"skip_time\":4,\"skip_show_time\":0,\"click_area\":2},"
                + "{\"teamplate\":[102],\"skip_time\":0,\"skip_show_time\":-1,\"click_area\":7}]}"));
        assertEquals(4, store.getSkipTime(101));
        assertEquals(0, store.getSkipShowTime(100));
        assertEquals(2, store.getClickArea(100));
        // Out-of-range values fall back to the defaults, as does an unknown template.
        assertEquals(5, store.getSkipTime(102));
        assertEquals(3, store.getSkipShowTime(102));
        assertEquals(1, store.getClickArea(102));
        assertEquals(5, store.getSkipTime(999));

        // A config without strategies drops the earlier ones.
        assertTrue(store.parseConfig("{}"));
        assertEquals(5, store.getSkipTime(101));
        assertEquals(86400, store.getRequestInterval());
    }

    @Test
    public void downloaderFlagIsLatchedByTheFirstConfig() {
        assertTrue(store.parseConfig("{\"klevinsdk\":{\"ad_apk_downloader\":0}}"));
        assertTrue(store.isDownloaderDisabled());
        // A later value of 1 does not re-enable the downloader: the first config's value holds.
        assertTrue(store.parseConfig("{\"klevinsdk\":{\"ad_apk_downloader\":1}}"));
        assertTrue(store.isDownloaderDisabled());
    }

    @Test
    public void brokenConfigIsRefused() {
        assertFalse(store.parseConfig("not json"));
        // The refusal comes from the string in teamplate, yet request_interval from the same input
        // reads 60 afterwards.
        assertFalse(store.parseConfig("{\"request_interval\":60,\"ad_strategy\":[{\"teamplate\":[\"x\"]}]}"));
        assertEquals(60, store.getRequestInterval());
    }
}
