/*
 * Supplies HTML templates for web ads by URL through one shared instance. It looks first in an
 * in-memory map, then in the cache database, where content is kept Base64 encoded, and downloads
 * only when downloadTemplate is called. Template text carried inside an ad skips the lookup
 * entirely. A downloaded template goes to the caller first, is then saved to the database with any
 * id already known for its URL, and is placed in the memory map; download start, failure and
 * success are each reported through LogReporter. refresh clears only the memory map.
 */
package com.tencent.klevin.webtemplate;

import android.text.TextUtils;
import android.util.Base64;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.db.CacheDatabase;
import com.tencent.klevin.db.WebTemplateDao;
import com.tencent.klevin.db.WebTemplateInfo;
import com.tencent.klevin.report.log.LogReporter;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;
import com.tencent.klevin.utils.JsonBuilder;
import com.tencent.klevin.util.ThreadPoolUtil;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模板缓存管理器
 */
public class WebTemplateManager {

    /**
     * Keyed by URL and holding only entries with non-empty content. It is synchronized because it
     * is read on callers' threads and filled from ThreadPoolUtil tasks.
     */
    private Map<String, WebTemplateInfo> templateCache;
    private ResourceDownloader downloader;

    private WebTemplateManager() {
        templateCache = Collections.synchronizedMap(new LinkedHashMap<String, WebTemplateInfo>());
        downloader = new ResourceDownloader();
    }

    public static WebTemplateManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Called when the cloud config changes: the template URLs may have changed, so the templates
     * held in memory are dropped and read again (database or download) on their next use.
     */
    public void refresh() {
        templateCache.clear();
    }

    private static void notifySuccess(String content, TemplateCallback callback) {
        if (callback != null) {
            callback.onSuccess(content);
        }
    }

    private static void notifyFailure(TemplateCallback callback) {
        if (callback != null) {
            callback.onFailure();
        }
    }

    /**
     * Returns null when the URL has no entry.
     */
    private WebTemplateInfo getCached(String url) {
        if (!templateCache.containsKey(url)) {
            return null;
        } else {
            return templateCache.get(url);
        }
    }

    /**
     * Returns a decoded copy, or null when the database or DAO is unavailable, no row exists or
     * decoding fails.
     */
    private WebTemplateInfo loadFromDatabase(String url) {
        CacheDatabase database = CacheDatabase.getInstance(SdkEnvironment.getInstance().getContext());
        if (database != null) {
            WebTemplateDao dao = database.getWebTemplateDao();
            if (dao != null) {
                // 数据库中保存的是 Base64 编码后的模板内容
                return decodeBase64(dao.findByUrl(url));
            }
        }
        return null;
    }

    private void cacheInfo(WebTemplateInfo info) {
        // Nothing without content is stored, so a hit in getCached with content can be served
        // directly. A later put for the same URL replaces the entry.
        if (info == null || TextUtils.isEmpty(info.getContent())) {
            return;
        }
        templateCache.put(info.getUrl(), info);
    }

    /**
     * Returns -1 for an empty or unknown URL. A memory entry is used only when its id is not -1;
     * otherwise the database row is read and decoded just to get its id.
     */
    private int getTemplateVersion(String url) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        WebTemplateInfo cached = getCached(url);
        if (cached != null && cached.getId() != -1) {
            return cached.getId();
        }
        WebTemplateInfo fromDb = loadFromDatabase(url);
        if (fromDb != null) {
            return fromDb.getId();
        }
        return -1;
    }

    /**
     * Stores a Base64-encoded copy. If the copy carries an id other than -1 after insert, that id
     * is copied back onto info, which may be the object placed in memory.
     */
    private void saveToDatabase(WebTemplateInfo info) {
        if (info == null) {
            return;
        }
        CacheDatabase database = CacheDatabase.getInstance(SdkEnvironment.getInstance().getContext());
        if (database != null) {
            WebTemplateDao dao = database.getWebTemplateDao();
            if (dao != null) {
                WebTemplateInfo encoded = encodeBase64(info);
                dao.insert(encoded);
                if (encoded != null) {
                    int id = encoded.getId();
                    if (id != -1) {
                        info.setId(id);
                    }
                }
            }
        }
    }

    /**
     * Encodes the UTF-8 bytes with Base64.DEFAULT, which adds line breaks ("ab" becomes "YWI=\n");
     * decodeBase64 reverses this. A new object is returned, so the caller's plain text is left
     * unchanged.
     */
    private static WebTemplateInfo encodeBase64(WebTemplateInfo info) {
        if (info == null || info.getContent() == null) {
            return null;
        }
        try {
            String base64 = Base64.encodeToString(info.getContent().getBytes("UTF-8"), Base64.DEFAULT);
            return new WebTemplateInfo(info.getId(), info.getUrl(), base64, info.getSize(), info.getMd5());
        } catch (UnsupportedEncodingException e) {
            ARMLog.e("KLEVINSDK_webAd", "newBase64WebTemplateInfo failed, UnsupportedEncodingException: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    private static WebTemplateInfo decodeBase64(WebTemplateInfo info) {
        if (info == null || info.getContent() == null) {
            return null;
        }
        try {
            String string = new String(Base64.decode(info.getContent(), Base64.DEFAULT), "UTF-8");
            return new WebTemplateInfo(info.getId(), info.getUrl(), string, info.getSize(), info.getMd5());
        } catch (UnsupportedEncodingException e) {
            ARMLog.e("KLEVINSDK_webAd", "newWebTemplateInfo failed, UnsupportedEncodingException: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Size is set separately because the constructor used takes only URL, content and MD5.
     */
    private static WebTemplateInfo toTemplateInfo(DownloadResult result) {
        if (result == null) {
            return null;
        }
        WebTemplateInfo info = new WebTemplateInfo(
                result.getUrl(),
                result.getContent(),
                result.getMd5());
        info.setSize(result.getSize());
        return info;
    }

    /**
     * An empty URL fails at once; otherwise the listener handles the outcome, reporting and
     * storing.
     */
    public void downloadTemplate(String url, String requestId, Sspservice.Position position, TemplateCallback callback) {
        if (TextUtils.isEmpty(url)) {
            notifyFailure(callback);
            return;
        }
        downloader.download(url, null, new TemplateDownloadListener(url, requestId, position, callback));
    }

    /**
     * Reads memory only and never goes to the database or network; returns null on a miss.
     */
    public String getCachedContent(String url) {
        String content = null;
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        WebTemplateInfo info;
        if (templateCache.containsKey(url) && (info = templateCache.get(url)) != null) {
            content = info.getContent();
        }
        return content;
    }

    /**
     * 先查内存缓存，未命中时在后台线程从数据库读取模板
     *
     * @param url 模板地址
     */
    public void loadTemplate(final String url, final TemplateCallback callback) {
        if (TextUtils.isEmpty(url)) {
            notifyFailure(callback);
            return;
        }
        // A memory hit is answered at once on the caller's thread.
        WebTemplateInfo cached = getCached(url);
        if (cached != null && !TextUtils.isEmpty(cached.getContent())) {
            notifySuccess(cached.getContent(), callback);
            return;
        }

        // On a miss the database is read on a pool thread, and the callback then runs on that
        // thread.
        ThreadPoolUtil.getInstance().executeRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    WebTemplateInfo info = loadFromDatabase(url);
                    if (info == null || TextUtils.isEmpty(info.getContent())) {
                        notifyFailure(callback);
                        return;
                    }
                    cacheInfo(info);
                    notifySuccess(info.getContent(), callback);
                } catch (Throwable e) {
                    // Any throwable, including one from the callback, is reported and swallowed,
                    // and the callback may then never be called.
                    KlevinManager.reportException(e);
                }
            }
        });
    }

    public void loadWebTemplate(AdInfo info, TemplateCallback callback) {
        if (info == null) {
            notifyFailure(callback);
            return;
        }
        String webTemplate = info.getWebTemplate();
        // Template text embedded in the ad takes precedence over its URL.
        if (!TextUtils.isEmpty(webTemplate)) {
            callback.onSuccess(webTemplate);
            return;
        }
        String webTemplateUrl = info.getWebTemplateUrl();
        // A null or empty URL reaches the failure callback through loadTemplate.
        loadTemplate(webTemplateUrl, callback);
    }

    public void loadEndcardTemplate(AdInfo info, TemplateCallback callback) {
        if (info == null) {
            notifyFailure(callback);
            return;
        }
        String endcardTemplate = info.getEndcardTemplate();
        // Template text embedded in the ad takes precedence over its URL.
        if (!TextUtils.isEmpty(endcardTemplate)) {
            callback.onSuccess(endcardTemplate);
            return;
        }
        String url = info.getEndcardTemplateUrl();
        loadTemplate(url, callback);
    }

    public interface TemplateCallback {
        void onSuccess(String content);

        void onFailure();
    }

    /**
     * One listener per download, carrying the request id and position for reports. startTime, set
     * in onStart, is used to compute the cost in onSuccess.
     */
    private class TemplateDownloadListener implements ResourceDownloader.DownloadCallback {

        private String templateUrl;
        private String requestId;
        private Sspservice.Position position;
        private TemplateCallback callback;
        private long startTime;

        private TemplateDownloadListener(String templateUrl, String requestId, Sspservice.Position position, TemplateCallback callback) {
            this.templateUrl = templateUrl;
            this.requestId = requestId;
            this.position = position;
            this.callback = callback;
        }

        @Override
        public String getMimeType() {
            return "text/html";
        }

        @Override
        public void onStart() {
            startTime = System.currentTimeMillis();
            JsonBuilder extJson = JsonBuilder.create().put("material_url", templateUrl);
            String ext_msg = extJson.toString();
            LogReporter.reportNow("WebDownload", requestId, "web_download_request", 0, "", ext_msg, 0, "", "start", position, 0);
        }

        @Override
        public void onFailure(int errorCode, String errMsg, String extraMsg) {
            ARMLog.i("KLEVINSDK_webAd", "onGetResourceFailed templateUrl: " + templateUrl);
            if (callback != null) {
                callback.onFailure();
            }

            JsonBuilder extJson = JsonBuilder.create().put("material_url", templateUrl);
            if (extraMsg != null) {
                extJson.put("extra_msg", extraMsg);
            }
            String extMsg = extJson.toString();
            LogReporter.reportNow("WebDownload", requestId, "web_download_fail", errorCode, errMsg, extMsg, 0, "", "error",position, 0);
        }

        @Override
        public void onSuccess(DownloadResult result) {
            // For example, a start at 1,000 and now at 1,450 gives a cost of 450 ms, narrowed to
            // int.
            int cost = (int) (System.currentTimeMillis() - startTime);
            if (callback != null) {
                // The caller receives the content before the template is saved or cached.
                callback.onSuccess(result.getContent());
            }

            ARMLog.i("KLEVINSDK_webAd", "onGetResourceSuccess templateUrl: " + result.getUrl());

            WebTemplateInfo info = toTemplateInfo(result);
            // Carries over the id already known for this URL, from memory or the database; -1
            // means none is known.
            int versionId = getTemplateVersion(result.getUrl());
            if (versionId != -1) {
                info.setId(versionId);
            }
            // saveToDatabase may set the id on this same object, which is the one cacheInfo then
            // stores.
            saveToDatabase(info);
            cacheInfo(info);

            JSONObject json = new JSONObject();
            try {
                json.put("material_url", templateUrl).put("material_size", result.getSize());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String ext_msg = json.toString();
            LogReporter.reportNow("WebDownload", requestId, "web_download_success", 0, "", ext_msg, 0, "", "success", position, cost);
        }

        /**
         * Content served by the downloader's own cache is only passed to the caller; it is not
         * saved, put in the memory map or reported.
         */
        @Override
        public void onFromCache(DownloadResult result) {
            if (callback != null) {
                callback.onSuccess(result.getContent());
            }
            ARMLog.i("KLEVINSDK_webAd", "onGetResourceFromCache templateUrl: " + result.getUrl());
        }
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialization
     * makes it exactly once.
     */
    private static final class SingletonHolder {
        private static final WebTemplateManager instance = new WebTemplateManager();
    }

}
