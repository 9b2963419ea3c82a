/*
 * Checks WebTemplateManager's template cache against the AdPlatform server. downloadTemplate
 * fetches a URL and hands the HTML to the callback; after that, the content is stored in memory
 * and, Base64-encoded, in CacheDatabase's web template table keyed by URL. refresh drops the
 * memory copy, and loadTemplate then serves from the database. Each callback result goes into
 * results, in arrival order, as the content or "failure".
 */
package com.tencent.klevin.webtemplate;

import static com.tencent.klevin.Testing.await;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.tencent.klevin.KlevinConfig;
import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.db.CacheDatabase;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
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
 * A web template is downloaded from the stand-in once, kept (Base64) in the cache database,
 * and served from there once the in-memory copy is dropped; a template that can't be had is
 * reported as a failure and not kept.
 */
@RunWith(RobolectricTestRunner.class)
public class WebTemplateManagerTest {
    private AdPlatform platform;
    /**
     * Thread-safe, because callbacks arrive off the test thread; index n holds the result of the
     * n-th call in arrival order.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        platform = AdPlatform.start(0).install();
        Application app = RuntimeEnvironment.getApplication();
        SdkEnvironment.getInstance().setContextAndConfig(app, new KlevinConfig.Builder().appId("30008").build());
    }

    @After
    public void tearDown() {
        platform.stop();
    }

    private WebTemplateManager.TemplateCallback callback() {
        return new WebTemplateManager.TemplateCallback() {
            @Override
            public void onSuccess(String content) {
                results.add(content);
            }

            @Override
            public void onFailure() {
                results.add("failure");
            }
        };
    }

    private void waitForResults(int n) {
        // Waits for at least n results in total, counted across the whole test.
        await(n + " results", () -> results.size() >= n);
    }

    @Test
    public void templateDownloadedOnceThenServedFromDatabase() throws Exception {
        String html = new String(Files.readAllBytes(Paths.get("stubs/data/web_template.html")), StandardCharsets.UTF_8);
        String url = platform.baseUrl() + "/data/web_template.html";
        WebTemplateManager manager = WebTemplateManager.getInstance();

        manager.downloadTemplate(url, "req-1", null, callback());
        waitForResults(1);
        assertEquals(html, results.get(0));
        // The caller has the content before it is stored; then it is kept in memory and the DB.
        await("the stored template", () -> manager.getCachedContent(url) != null);
        assertEquals(html, manager.getCachedContent(url));
        // Stored encoded, keyed by the URL.
        String stored = CacheDatabase.getInstance(RuntimeEnvironment.getApplication()).getWebTemplateDao()
                .findByUrl(url).getContent();
        // Decoding with Base64 DEFAULT and UTF-8 gives back exactly the served HTML.
        assertEquals(html, new String(android.util.Base64.decode(stored, android.util.Base64.DEFAULT), StandardCharsets.UTF_8));

        // A config update drops the memory copy; the next use reads the database, not the server.
        manager.refresh();
        manager.loadTemplate(url, callback());
        waitForResults(2);
        assertEquals(html, results.get(1));
        // One server hit in total: loadTemplate after refresh did not fetch again.
        assertEquals(1, platform.hits("/data/web_template.html").size());

        // A template the server doesn't have fails and leaves nothing to serve.
        String missing = platform.baseUrl() + "/data/no_template.html";
        manager.downloadTemplate(missing, "req-2", null, callback());
        waitForResults(3);
        manager.loadTemplate(missing, callback());
        waitForResults(4);
        // Both the download and the later load of the missing URL report failure.
        assertEquals("[failure, failure]", results.subList(2, 4).toString());
        // Nothing is cached for the failed URL.
        assertEquals(null, manager.getCachedContent(missing));
    }
}
