/*
 * Reads an OAID from a content provider by calling its "getOAID" method, then passes the result,
 * or null, to the callback once per fetchOaid call. On API 17 and above the call goes through an
 * unstable ContentProviderClient. On API 11 to 16 it goes straight through ContentResolver.call,
 * and below API 11 no call is made.
 */
package com.tencent.tgpa.simple.identifier;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import com.tencent.klevin.base.log.ARMLog;

/**
 *
 * 通过努比亚身份内容提供者采集OAID
 */
public class NubiaOaidReader {
    public Context context;
    public OaidCallback callback;

    public Uri providerUri = Uri.parse("content://cn.nubia.identity/identity");

    public NubiaOaidReader(Context context, OaidCallback callback){
        this.context = context;
        this.callback = callback;
    }

    public void fetchOaid(){
        Bundle bundle = null;
        String oaid = null;
        try {
            if(Build.VERSION.SDK_INT >= 17){
                // An unstable client is used so that the caller's process is not killed if the
                // provider process dies. The client is closed right after its single call.
                ContentProviderClient providerClient = context.getContentResolver().acquireUnstableContentProviderClient(providerUri);
                if(providerClient != null){
                    bundle = providerClient.call("getOAID", null, null);
                    // close replaced release as the way to free the client from API 24, so the
                    // running level picks which one is called.
                    if(Build.VERSION.SDK_INT >= 24){
                        providerClient.close();
                    }else {
                        providerClient.release();
                    }
                }
            }else if(Build.VERSION.SDK_INT >= 11){
                bundle = context.getContentResolver().call(providerUri,
                        "getOAID", null, null);
            }

            // The bundle counts only when its "code" is 0. A missing code reads as -1 and leaves
            // oaid null.
            if (bundle != null && bundle.getInt("code", -1) == 0) {
                oaid = bundle.getString("id");
            }
        }catch (Exception e) {
            ARMLog.e("TGPA", "MSA Nubia get oaid exception.");
            e.printStackTrace();
        }

        // This runs after an exception or on an unsupported API level too, and the callback then
        // gets null.
        if(null != callback) {
            callback.onOaidResult(oaid);
        } else {
            ARMLog.e("TGPA", "MSA oaid callback is null.") ;
        }
    }
}
