/*
 * Forwards each package-installed broadcast to a callback, along with the installed package's
 * name.
 */
package com.tencent.klevin.download.apkdownloader.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Tells of each app installed (ACTION_PACKAGE_ADDED, data "package:<name>").
 */
public class ApkInstallBroadcastReceiver extends BroadcastReceiver {

    public interface InstallCallback {
        void onInstalled(String packageName);
    }

    private final InstallCallback callback;

    public ApkInstallBroadcastReceiver(InstallCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        // Other actions, and intents without data, are ignored.
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) && data != null) {
            // For data package:com.example.app the scheme-specific part is com.example.app, the
            // bare package name.
            callback.onInstalled(data.getSchemeSpecificPart());
        }
    }
}
