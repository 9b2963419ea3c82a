/*
 * Sends report URLs as asynchronous HTTP requests through a Retrofit service after filling in
 * their placeholders. One shared instance is created on the first getInstance call; its
 * constructor builds the service and sets hasInit only if that succeeds. init must be called with
 * a Context before reporting, because replaceContent reads the network status through that
 * context. Each report overload fills {NETWORK} and {CLIENT_TIME} first, then applies any
 * caller-supplied replacements, and enqueues one request per URL.
 */
package com.tencent.klevin.util;

import android.content.Context;
import android.util.Log;

import com.tencent.klevin.base.proxy.ReportRequestInterface;
import com.tencent.klevin.base.retrofit.RetrofitFactory;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportManager {
    public ReportRequestInterface reportService;
    public static final String TAG = "KLEINSDK_ReportManager";
    public boolean hasInit = false;
    /**
     * Held weakly so the manager does not keep the context from being garbage-collected. If the
     * reference is cleared or init was never called, replaceContent returns an empty string.
     */
    public WeakReference<Context> mWeakReferenceContext;
    public static ReportManager reportManager;

    public static ReportManager getInstance() {
        if (reportManager == null) {
            reportManager = new ReportManager();
        }
        return reportManager;
    }

    public ReportManager() {
        try {
            reportService = RetrofitFactory.DEFAULT.create(ReportRequestInterface.class);
            // Set only after create succeeds, and every report overload returns early while it is
            // false.
            hasInit = true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "reportService init fail:" + e.getMessage());
        }
    }

    /**
     * 发请求
     */
    private void sendRequest(String content) {
        Log.i(TAG, "sendRequest:" + content);
        // enqueue runs the call off the calling thread and returns at once. The callbacks only log
        // the outcome, and no retry is made.
        reportService.reportUrlSync(content).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Log.i(TAG, "上报成功");
                } else {
                    try {
                        Log.w(TAG, "上报失败：" + response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, "上报失败");
            }
        });
    }

    /**
     * 必须要的参数
     */
    private String replaceContent(String url) {
        try {
            // {NETWORK} becomes a getReportNetStatus value such as "WIFI", and {CLIENT_TIME}
            // becomes the current time in epoch milliseconds.
            url = url.replace("{NETWORK}", NetworkUtils.getReportNetStatus(mWeakReferenceContext.get()));
            url = url.replace("{CLIENT_TIME}", System.currentTimeMillis() + "");

            return url;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "addContent err->" + e.getMessage());
        }
        // Any failure, including a missing or cleared context, yields an empty string, which the
        // callers still pass to sendRequest.
        return "";
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        mWeakReferenceContext = new WeakReference<>(context);
        Log.i(TAG, "ReportManager Init finish");
    }

    /**
     * 单条上报
     */
    public void report(List<String> list) {
        if (!hasInit) {
            Log.w(TAG, "init fail");
            return;
        }
        if (list != null && list.size() > 0) {
            String tmp;
            if (reportService != null) {
                for (String e : list) {
                    tmp = replaceContent(e);
                    sendRequest(tmp);
                }
            }
        }
    }

    /**
     * 上报并替换字符串
     */
    public void report(List<String> list, String replacement, String target) {
        if (!hasInit) {
            Log.w(TAG, "init fail");
            return;
        }
        if (list != null && list.size() > 0) {
            String tmp;
            if (reportService != null) {
                for (String e : list) {
                    tmp = replaceContent(e);
                    // Mind the parameter order: each occurrence of target is replaced by
                    // replacement, and this happens after the standard placeholders are filled.
                    tmp = tmp.replace(target, replacement);
                    sendRequest(tmp);
                }
            }
        }
    }

    /**
     * 替换多个字符串
     */
    public void report(List<String> list, List<String> replacements, List<String> targets) {
        if (!hasInit) {
            Log.w(TAG, "init fail");
            return;
        }
        // Replacements and targets are paired by index, so unequal sizes abort the whole call
        // before any request is sent.
        if (replacements.size() != targets.size()) {
            Log.w(TAG, "替换参数数量有误");
            return;
        }
        if (list != null && list.size() > 0) {
            String tmp;
            if (reportService != null) {
                for (String e : list) {
                    tmp = replaceContent(e);
                    for (int i = 0; i < replacements.size(); i++) {
                        // Pairs are applied in list order, so a later target can match text that
                        // an earlier replacement inserted.
                        tmp = tmp.replace(targets.get(i), replacements.get(i));
                    }
                    sendRequest(tmp);
                }
            }
        }
    }
}
