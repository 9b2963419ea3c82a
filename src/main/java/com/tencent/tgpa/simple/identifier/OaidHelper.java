/*
 * init picks one branch by the device maker DeviceInfo detects, after giving DeviceInfo maker and
 * brand values that follow the host's privacy data. Each branch asks that maker's id service
 * asynchronously; the inline branches report through onOaidResult, through onComplete when reading
 * throws, and an unknown maker reports at once. onComplete is the single exit: it keeps a good id
 * in the static field and ValueStore, then dispatches through SdkInitializer, so changes to the
 * result rules belong there.
 */
package com.tencent.tgpa.simple.identifier;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;

import com.belmeno.mgpa.deviceid.DeviceIDResult;
import com.belmeno.mgpa.deviceid.IDeviceIDGetter;
import com.belmeno.mgpa.deviceid.util.DeviceInfo;
import com.belmeno.mgpa.deviceid.vendor.OaidServiceBinder;
import com.belmeno.mgpa.deviceid.vendor.VivoOaidGetter;
import com.belmeno.mgpa.deviceid.vendor.XiaomiOaidGetter;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.tgpa.simple.config.AppConfig;
import com.tencent.tgpa.simple.init.SdkInitializer;
import com.tencent.tgpa.simple.util.AppContextHolder;
import com.tencent.tgpa.simple.util.ValueStore;

import java.security.MessageDigest;

/**
 * Reads the OAID from the device maker's id service, keeps it in ValueStore and hands it to the
 * TGPA callback as "OAID" ("" when the device gives none).
 */
public class OaidHelper implements IDeviceIDGetter, OaidCallback {
    /**
     * Volatile so an id written from a result callback is seen by readers on other threads; it
     * stays null until a lookup succeeds.
     */
    private static volatile String oaid = null;

    public static String getOaid() {
        // Null becomes empty, so callers never see null.
        return oaid != null ? oaid : "";
    }

    public void init() {
        final Context context = AppContextHolder.getAppContext();
        final AppConfig config = AppConfig.getInstance();
        // Set before the maker checks below run; the tool answers with the host's maker and brand
        // when the host supplies device data.
        DeviceInfo.setOSTool(new IDeviceIDGetter.OSTool() {
            @Override
            public String getManufacturer() {
                return config.getPrivacyData("BuildManufacturer", Build.MANUFACTURER);
            }

            @Override
            public String getBrand() {
                return config.getPrivacyData("BuildBrand", Build.BRAND);
            }
        });
        // The bind intents below are the vendors' id service addresses; the interfaces they
        // answer are in this package.
        if (DeviceInfo.isHuawei()) {
            // Each of these readers gets this object as its callback.
            new HuaweiOaidClient(context, this).bindService();
        } else if (DeviceInfo.isXiaomi()) {
            new XiaomiOaidGetter(context, this).fetchMiuiOaid();
        } else if (DeviceInfo.isVivo()) {
            new VivoOaidGetter(context, this).fetchVivoOaid();
        } else if (DeviceInfo.isNubia()) {
            new NubiaOaidReader(context, this).fetchOaid();
        } else if (DeviceInfo.isOppo()) {
            Intent intent = new Intent("action.com.heytap.openid.OPEN_ID_SERVICE")
                    .setClassName("com.heytap.openid", "com.heytap.openid.IdentifyService");
            bind(context, intent, binder -> {
                // Runs inside the bind wrapper, so a failing remote call here ends as
                // OAID_GET_EXCEPTION.
                String id = OpenIdInterface.OpenIdStub.asInterface(binder)
                        .getOpenId(context.getPackageName(), config.appId, signatureSha1(context));
                // The proxy answers its descriptor when the call fails.
                onOaidResult("com.heytap.openid.IOpenID".equals(id) ? null : id);
            });
        } else if (DeviceInfo.isSamsung()) {
            Intent intent = new Intent().setClassName("com.samsung.android.deviceidservice",
                    "com.samsung.android.deviceidservice.DeviceIdService");
            bind(context, intent, binder ->
                    onOaidResult(DeviceIdInterface.DeviceIdStub.asInterface(binder).getDeviceId()));
        } else if (DeviceInfo.isLenovo()) {
            Intent intent = new Intent().setClassName("com.zui.deviceidservice",
                    "com.zui.deviceidservice.DeviceidService");
            bind(context, intent, binder -> {
                ZuiDeviceIdInterface zui = ZuiDeviceIdInterface.ZuiDeviceIdStub.asInterface(binder);
                // An unsupported service gives null, which onOaidResult classes as a null result.
                onOaidResult(zui.isDeviceIdSupported() ? zui.getDeviceId() : null);
            });
        } else if (DeviceInfo.isAsus()) {
            Intent intent = new Intent("com.asus.msa.action.ACCESS_DID").setClassName(
                    "com.asus.msa.SupplementaryDID", "com.asus.msa.SupplementaryDID.SupplementaryDIDService");
            bind(context, intent, binder -> {
                SupplementaryDidInterface did = SupplementaryDidInterface.DidStub.asInterface(binder);
                onOaidResult(did.isSupported() ? did.getId() : null);
            });
        } else if (DeviceInfo.isZte() || DeviceInfo.isFreeme() || DeviceInfo.isMeizu()) {
            Intent intent = new Intent("com.bun.msa.action.bindto.service")
                    .setClassName("com.mdid.msa", "com.mdid.msa.service.MsaIdService")
                    .putExtra("com.bun.msa.param.pkgname", context.getPackageName());
            bind(context, intent, binder ->
                    onOaidResult(MsaIdInterface.MsaIdStub.asInterface(binder).getMsaId()));
        } else {
            // Other makers report at once, so the callback still receives OAID, with an empty
            // value.
            onComplete(DeviceIDResult.VENDOR_NOT_SUPPORT, null);
        }
    }

    /**
     * Wraps each reader so that a failing remote call or cast is logged and still ends the lookup
     * with a result.
     */
    private void bind(Context context, Intent intent, final OaidServiceBinder.BinderCallback reader) {
        new OaidServiceBinder(context, this).bindOaidService(intent, binder -> {
            try {
                reader.onBinder(binder);
            } catch (Throwable t) {
                ARMLog.e("TGPA", "read oaid from vendor service exception: " + t);
                onComplete(DeviceIDResult.OAID_GET_EXCEPTION, null);
            }
        });
    }

    /**
     * SHA-1 hex of the first signing certificate; any failure, such as no signatures, gives an
     * empty string.
     */
    private static String signatureSha1(Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA1").digest(signatures[0].toByteArray())) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void onOaidResult(String id) {
        // A null or empty id is classed as OAID_GET_NULL.
        onComplete(TextUtils.isEmpty(id) ? DeviceIDResult.OAID_GET_NULL : DeviceIDResult.SUCCESS, id);
    }

    @Override
    public void onComplete(DeviceIDResult result, String id) {
        ARMLog.i("TGPA", "oaid result: " + result);
        // Only a successful, non-empty id is kept; a failure leaves any earlier value in place.
        if (result == DeviceIDResult.SUCCESS && !TextUtils.isEmpty(id)) {
            oaid = id;
            // Stored in ValueStore under the same key the dispatch uses.
            ValueStore.putString("OAID", id);
        } else {
            // Covers both a failed result and a SUCCESS that came with an empty id.
            id = "";
        }
        // Callers read value.length(): a failed lookup is handed on as "".
        SdkInitializer.getInstance().dispatchInfo("OAID", id);
    }
}
