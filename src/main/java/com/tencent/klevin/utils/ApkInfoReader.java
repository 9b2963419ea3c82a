/*
 * Each TrackBean is serialized with Java object streams, encoded as Base64 without line breaks,
 * and stored under its package name, so a new save replaces the old one. Reading reverses these
 * steps. readInstallTracks builds on readTrackBean. Failures on either side are logged and become
 * "nothing saved" or null, never an exception to the caller.
 */
package com.tencent.klevin.utils;

import android.content.Context;
import android.util.Base64;

import com.tencent.klevin.ads.bean.TrackBean;
import com.tencent.klevin.base.log.ARMLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * Keeps the tracking data of an advertised app from the download until its install, one
 * serialized TrackBean per package name in the preferences "klevin_apk_info".
 */
public class ApkInfoReader {
    private static final String SP_NAME = "klevin_apk_info";

    public static void saveApkInfo(Context context, String packageName, String appName,
                                   List<String> downloadTrackUrls, List<String> installTrackUrls, String imageUrl) {
        // Without a package name there is no key to store under, so the call is ignored.
        if (context == null || StringUtils.isEmpty(packageName)) {
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream output = new ObjectOutputStream(bytes);
            // TrackBean and the lists it holds must be serializable; otherwise writeObject throws
            // and nothing is stored.
            output.writeObject(new TrackBean(packageName, appName, downloadTrackUrls, installTrackUrls, imageUrl));
            output.close();
            // apply writes to disk in the background, but the in-memory preferences are updated at
            // once, so an immediate read sees the new value.
            context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                    .putString(packageName, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP))
                    .apply();
        } catch (Exception e) {
            ARMLog.e("KLEVINSDK_apkInfo", "save " + packageName + ": " + e);
        }
    }

    /**
     * The data saved for the package, or null.
     */
    public static TrackBean readTrackBean(Context context, String packageName) {
        if (context == null || StringUtils.isEmpty(packageName)) {
            return null;
        }
        String saved = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(packageName, null);
        if (saved == null) {
            return null;
        }
        try {
            // The decoding flag must match the NO_WRAP used when saving.
            ObjectInputStream input = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(saved, Base64.NO_WRAP)));
            try {
                // A stored value that is not a TrackBean throws ClassCastException here, which the
                // outer catch turns into null.
                return (TrackBean) input.readObject();
            } finally {
                // The finally block closes the stream whether readObject returns or throws.
                input.close();
            }
        } catch (Exception e) {
            ARMLog.e("KLEVINSDK_apkInfo", "read " + packageName + ": " + e);
            return null;
        }
    }

    /**
     * The install tracking URLs saved for the package, or null.
     */
    public static List<String> readInstallTracks(Context context, String packageName) {
        TrackBean trackBean = readTrackBean(context, packageName);
        // Null covers both a missing record and a record whose install list is null.
        return trackBean == null ? null : trackBean.getInstallTrackUrls();
    }
}
