/*
 * Loads the ad configuration into AdConfigStore at startup, then replaces it in the background
 * with a copy fetched from the server. loadConfig tries the cached server file first. If that file
 * does not parse, it falls back to a local file seeded from the bundled asset. fetchRemoteConfig
 * asks the config endpoint, writes the returned config to that cached server file and parses it.
 * Both paths share the two files under the SDK external dir. Each successful parse is followed by
 * a local broadcast, so listeners re-read settings from AdConfigStore.
 */
package com.tencent.klevin.config.update;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.klevin.KlevinConfig;
import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.config.AdConfigStore;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.http.HttpClient;
import com.tencent.klevin.http.RequestPriority;
import com.tencent.klevin.utils.FileUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import com.tencent.klevin.utils.ServerUrl;

public class ConfigUpdater {

    public ConfigUpdater() {

    }

    /**
     * Reads the whole file as text and returns whatever AdConfigStore.parseConfig reports for it.
     * A missing or empty file returns false before the store is called.
     */
    private boolean isConfigValid(File file) {
        final String config = FileUtils.readFileToString(file);
        if (TextUtils.isEmpty(config)) {
            return false;
        }
        return AdConfigStore.getInstance().parseConfig(config);
    }

    /**
     * Copies the bundled asset into out in 1 KB chunks. IOExceptions are swallowed, which can
     * leave out missing or partly written. loadConfig still passes that file's text to
     * isConfigValid, which decides whether it is usable.
     */
    private void copyAssetConfig(Context context, File out) {
        InputStream in = null;
        FileOutputStream fileout = null;
        try {
            in = context.getResources().getAssets().open("klevin/AdConfig");
            // If the target file cannot be created, nothing is written, and the finally block
            // still closes the asset stream.
            if (!FileUtils.createFile(out)) {
                return;
            }
            fileout = new FileOutputStream(out);
            int len = -1;
            byte[] buf = new byte[1024];
            while ((len = in.read(buf)) > 0) {
                fileout.write(buf, 0, len);
            }
            fileout.flush();
        } catch (IOException e) {
        } finally {
            // Each stream is closed in its own try, so a failure closing the input still lets the
            // output be closed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e1) {
                }
            }

            if (fileout != null) {
                try {
                    fileout.close();
                } catch (IOException e2) {
                }
            }
        }
    }

    /**
     * Decodes the server's conf field. When the text is not valid Base64, Base64.decode throws
     * IllegalArgumentException and the input comes back unchanged, so a plain-text config passes
     * through. Both conversions use the platform default charset.
     */
    private String decodeBase64(String str) {
        try {
            byte[] arrByte = Base64.decode(str.getBytes(), Base64.DEFAULT);
            return new String(arrByte);
        } catch (IllegalArgumentException e) {
            return str;
        }

    }

    /**
     * Sends the update action through LocalBroadcastManager, so only receivers registered in this
     * app process for that action hear it.
     */
    private void broadcastConfigUpdate() {
        LocalBroadcastManager.getInstance(SdkEnvironment.getInstance().getContext())
                .sendBroadcast(new Intent("com.tencent.klevin.config.ACTION_CONFIG_UPDATE"));
    }

    /**
     * The order of steps matters. The server copy wins whenever it parses, and the local file is
     * consulted only when it does not. The asset is copied only if the local file does not yet
     * exist, so an existing local file is never overwritten from the asset.
     */
    public void loadConfig(Context context) {
        // 优先读取云端配置
        File cloudCfgFile = new File(SdkEnvironment.getInstance().getExternalDir(), ".AdConfigCloud");

        if (isConfigValid(cloudCfgFile)) {
            broadcastConfigUpdate();
            return;
        }

        File file = new File(SdkEnvironment.getInstance().getExternalDir(), "AdConfig");
        if (!file.exists()) {
            copyAssetConfig(context, file);
        }

        // If neither file parses, no broadcast is sent.
        if (isConfigValid(file)) {
            broadcastConfigUpdate();
        }
    }

    /**
     * Builds a GET URL carrying os, SDK version and the app id from config, then enqueues it. The
     * method returns before any response arrives.
     */
    public void fetchRemoteConfig(KlevinConfig config) {
        String baseUrl = "https://adconfig.example/";
        // Test environments switch to the sandbox host; the path and query string are the same for
        // both.
        if (config.isTestEnv()) {
            baseUrl = "https://sandbox.adconfig.example/";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(baseUrl);
        sb.append("api/ad_conf/read");
        sb.append("?os=android");
        sb.append("&sdk_ver=").append("2.11.0.4");
        sb.append("&media_app_id=").append(config.getAppId());
        Request req = new Request.Builder()
            .url(ServerUrl.of(sb.toString()))
            .get().build();
        RequestPriority.setPriority(req, -5);
        HttpClient.newCall(req)
            .enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) {
                    String json = null;
                    try {
                        if (response != null && response.body() != null) {
                            json = response.body().string();
                        }
                        ARMLog.d("KLEVINSDK_config", "config: " + json);
                        if (json != null) {
                            JSONObject jsonObject = new JSONObject(json);
                            int code = jsonObject.optInt("code", -1);
                            if (code == 0) {
                                JSONObject dataJson = jsonObject.optJSONObject("data");
                                if (dataJson != null) {
                                    String matchRule = dataJson.getString("match_rule");
                                    String confName = dataJson.getString("confName");
                                    String conf = dataJson.getString("conf");
                                    if (!TextUtils.isEmpty(conf)) {
                                        conf = decodeBase64(conf);
                                    }
                                    // The config is written to the file loadConfig reads first,
                                    // before it is parsed. Text that parseConfig rejects is
                                    // therefore still stored there. On the next loadConfig that
                                    // file fails isConfigValid and the local file is used instead.
                                    File cfgFile = new File(SdkEnvironment.getInstance().getExternalDir(), ".AdConfigCloud");
                                    FileUtils.writeBytes(conf.getBytes("UTF-8"), cfgFile, false);
                                    if (AdConfigStore.getInstance().parseConfig(conf)) {
                                        broadcastConfigUpdate();
                                    }
                                }
                            } else {
                                String msg = jsonObject.optString("msg");
                                ARMLog.e("KLEVINSDK_config", "code=" + code + ", msg=" + msg);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
    }
}
