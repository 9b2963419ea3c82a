/*
 * Opens the system package installer for an APK file on disk, after building a URI the installer
 * can read.
 */
package com.tencent.klevin.download.apkdownloader.installer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.tencent.klevin.base.log.ARMLog;

import java.io.File;

/**
 * Hands a downloaded APK to the system installer, through the FileProvider
 * "<package>.klevin.fileProvider" from Android 7 on.
 */
public final class ApkInstaller {
    private ApkInstaller() {
    }

    public static void install(Context context, String filePath) {
        File file = new File(filePath);
        // A missing file or a directory is logged, and nothing opens.
        if (!file.isFile()) {
            ARMLog.e("KLEVINSDK_downloadApk", "install: no file " + filePath);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-Activity context start the installer; the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".klevin.fileProvider", file)
                : Uri.fromFile(file);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
