/*
 * Loads the ad configuration at startup and refreshes it from the server. initConfig prefers the
 * cached cloud file under the app's external files directory. If that yields nothing, it falls
 * back to a local config file, which is first seeded from the bundled asset when absent, and then
 * reports whether ads are enabled according to the parsed store. fetchCloudConfig requests a fresh
 * config asynchronously, saves its conf string to the same cloud file for the next start, and
 * parses it into the shared AdConfigStore singleton at once.
 */
package com.tencent.klevin.config;

import android.content.Context;
import android.util.Log;

import com.tencent.klevin.KlevinManager2;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.network.DefaultNetworkClient;
import com.tencent.klevin.network.ResponseCallback;
import com.tencent.klevin.network.http.DefaultRequest;
import com.tencent.klevin.network.http.Request;
import com.tencent.klevin.network.http.Response;
import com.tencent.klevin.utils.DeviceInfo;
import com.tencent.klevin.utils.FileUtils;
import com.tencent.klevin.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;
import com.tencent.klevin.utils.ServerUrl;

public class AdConfigManager {

    private static volatile AdConfigManager sInstance = null;

    /**
     * Double-checked locking; the volatile field makes the instance built inside the lock visible
     * to threads that skip the lock.
     */
    public static AdConfigManager getInstance() {
        if (sInstance == null) {
            synchronized (AdConfigManager.class) {
                if (sInstance == null) {
                    sInstance = new AdConfigManager();
                }
            }

        }
        return sInstance;
    }

    private AdConfigManager() {
    }

    /**
     * Returns the master switch after loading; if neither file yields a parsable config, the store
     * keeps its defaults, so ads count as enabled.
     */
    public boolean initConfig(Context context) {
        loadConfig(context);
        return AdConfigStore.getInstance().isAdEnabled();
    }

    private void loadConfig(Context context) {
        String cloudCtrlFile = context.getExternalFilesDir("").getPath() + File.separator + "klevin/.AdConfigCloud";
        // A cloud file that reads as non-empty text and parses stops here, so the local file is
        // used only when the cloud copy yields empty text or fails to parse.
        if (applyConfigFile(cloudCtrlFile)) {
            return;
        }
        String configFile = context.getExternalFilesDir("").getPath() + File.separator + "klevin/AdConfig";
        File target = new File(configFile);
        // The asset is copied only once; an existing local file is left as it is, even if it
        // differs from the asset.
        if (!target.exists()) {
            copyAssetConfig(context, target);
        }
        applyConfigFile(configFile);
    }

    private boolean applyConfigFile(String file) {
        String json = FileUtils.readFileToString(new File(file));
        // Empty text reports false without touching the store, letting loadConfig try the next
        // source.
        if (StringUtils.isEmpty(json)) return false;
        return AdConfigStore.getInstance().parseConfig(json);
    }

    private void copyAssetConfig(Context context, File target) {
        InputStream is = null;
        FileOutputStream os = null;
        try {
            is = context.getResources().getAssets().open("klevin/AdConfig");
            // If the target file cannot be created, nothing is written and the finally block still
            // closes the asset stream.
            if (!FileUtils.createFile(target)) {
                return;
            }
            os = new FileOutputStream(target);
            byte[] buffer = new byte[1024];
            int len = 0;
            // Copies in 1024-byte chunks until read signals end of stream.
            while ((len = is.read(buffer)) > 0) {
                os.write(buffer, 0, len);
            }
            os.flush();
        } catch (IOException e) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public void fetchCloudConfig() {
        String host = "https://api.adplatform.example/";
        if (KlevinManager2.getInstance().getConfig().isTestEnv()) {
            host = "https://test.api.adplatform.example/";
        }
        // Builds the query from the OS version, a fixed SDK version string, device brand and
        // model, and the media app id.
        String url = host + "api/ad_conf/read?os=android&osv=" + DeviceInfo.getOsVersion() + "&sdk_ver=" + "2.0.0.21" + "&brand=" + DeviceInfo.getBrand() + "&model=" + DeviceInfo.getModel() + "&media_app_id=" + KlevinManager2.getInstance().getConfig().getAppId();
        Log.i("KLEVINSDK_DefaultConfig", "cloudCtrlUrl:" + url);

        DefaultRequest request = new DefaultRequest(ServerUrl.of(url), null, 1);
        DefaultNetworkClient.getInstance().submit(request, new ResponseCallback() {
            @Override
            public void onResponse(Request request, Response response) {
                try {
                    String config = response.readText();
                    Log.i("KLEVINSDK_DefaultConfig", "config: " + config);
                    JSONObject jo = new JSONObject(config);
                    int result = jo.optInt("code", -1);
                    // Only code 0 is handled; a missing code defaults to -1 and is logged with the
                    // msg field like any other failure.
                    if (0 == result) {//success
                        JSONObject data = jo.getJSONObject("data");
                        if (data != null) {
                            String match_rule = data.getString("match_rule");
                            String confName = data.getString("confName");
                            ARMLog.s("KLEVINSDK_DefaultConfig", "match_rule: " + match_rule + ", confName: " + confName);
                            // getString throws JSONException if conf, match_rule or confName is
                            // missing, which skips both the file write and the parse.
                            String conf = data.getString("conf");
                            String path = KlevinManager2.getInstance().getContext().getExternalFilesDir("").getPath() + File.separator + "klevin/.AdConfigCloud";
                            // The file is written before parsing, so a conf that fails to parse
                            // still replaces the cached copy, and on the next initConfig
                            // loadConfig then falls back to the local file.
                            FileUtils.writeBytes(conf.getBytes(), new File(path), false);
                            AdConfigStore.getInstance().parseConfig(conf);
                        }
                    } else {
                        ARMLog.e("KLEVINSDK_DefaultConfig", "code=" + result + ", msg=" + jo.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });
    }
}
