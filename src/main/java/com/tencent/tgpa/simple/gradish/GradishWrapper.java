/*
 * Each getter looks in ValueStore first and only computes and saves a value when none is stored,
 * so an id stays fixed after first use even if its inputs change later. XID and UID hash the same
 * device string, with the package name appended for XID, so XID differs between apps on one device
 * while UID does not. The build fields go through AppConfig.getPrivacyData, so a host can supply
 * them.
 */
package com.tencent.tgpa.simple.gradish;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.tencent.tgpa.simple.config.AppConfig;
import com.tencent.tgpa.simple.util.AppContextHolder;
import com.tencent.tgpa.simple.util.ValueStore;

import java.security.MessageDigest;
import java.util.UUID;

/**
 * Device identifiers made on the device: XID (per app) and UID (per device) are SHA-256 hex, 64
 * characters, of the ANDROID_ID and the build fields; the debug id is a random UUID. Each is made
 * once and kept in ValueStore; never null.
 */
public class GradishWrapper {

    public static String getCommonUniqueID2WithoutFlag() {
        return storedOrMade("XID", deviceData() + "|" + AppContextHolder.getPackageName());
    }

    public static String getCommonUniqueIDWithoutFlag() {
        return storedOrMade("UID", deviceData());
    }

    /**
     * Random, so it lasts only as long as ValueStore keeps it.
     */
    public static String getDebugID() {
        String did = ValueStore.getString("DebugID", null);
        if (did == null) {
            did = UUID.randomUUID().toString();
            ValueStore.putString("DebugID", did);
        }
        return did;
    }

    private static String storedOrMade(String key, String data) {
        String id = ValueStore.getString(key, null);
        if (id == null) {
            // A failed hash gives an empty string, which is stored and returned from then on.
            id = sha256(data);
            ValueStore.putString(key, id);
        }
        return id;
    }

    private static String deviceData() {
        AppConfig config = AppConfig.getInstance();
        Context context = AppContextHolder.getAppContext();
        // Without a context the ANDROID_ID part is empty, but the build fields still go in.
        String androidId = context == null ? ""
                : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Fields are joined by | in a fixed order (id|maker|brand|model|device); reordering them
        // would change every new id.
        return androidId + "|" + config.getPrivacyData("BuildManufacturer", Build.MANUFACTURER)
                + "|" + config.getPrivacyData("BuildBrand", Build.BRAND)
                + "|" + config.getPrivacyData("BuildModel", Build.MODEL)
                + "|" + config.getPrivacyData("BuildDevice", Build.DEVICE);
    }

    private static String sha256(String data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8"))) {
                // %02x keeps leading zeros, so every byte gives two characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
