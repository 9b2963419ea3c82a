/*
 * Produces ids that are unique within the process and holds the process-wide client id and device
 * fields. Every public method is synchronized on the class, so id generation and the
 * read-modify-write of the cached device fields never interleave.
 */
package com.tencent.klevin.utils;

import android.text.TextUtils;

import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;
import com.tencent.klevin.service.DeviceInfoService;

import java.util.HashSet;
import java.util.Random;

public class DeviceInfoUtils {

    /**
     * Every id handed out so far in this process; nothing removes entries, and generateUniqueId
     * uses it to reject a repeat.
     */
    private static final HashSet<String> generatedIds = new HashSet<>();
    private static volatile String clientId = null;
    private static volatile Sspservice.DeviceComp deviceComp = null;

    /**
     * Hashes the device id, the current millis and a random number below 1,000,000 with MD5,
     * retrying until the hash is not yet in generatedIds. Without a device info service the device
     * id part is empty, so uniqueness then rests on the time and the random number.
     */
    public static synchronized String generateUniqueId() {
        String uniqueId;
        do {
            long timestamp = System.currentTimeMillis();
            String deviceId = "";
            DeviceInfoService deviceInfoService = ServiceRouter.getInstance().getService(DeviceInfoService.class);
            if (deviceInfoService != null) {
                deviceId = deviceInfoService.getDeviceId2();
            }
            Random random = new Random();
            int num = random.nextInt(1000000);
            uniqueId = Md5Utils.md5(deviceId + timestamp + num);
        } while (generatedIds.contains(uniqueId));

        generatedIds.add(uniqueId);
        return uniqueId;
    }

    public static synchronized String getClientId() {
        return clientId;
    }

    public static synchronized void setClientId(String clientId) {
        DeviceInfoUtils.clientId = clientId;
    }

    public static synchronized void setDeviceComp(Sspservice.DeviceComp deviceComp) {
        DeviceInfoUtils.deviceComp = deviceComp;
    }

    /**
     * Folds an update into the cached device fields and returns only what changed. A null update
     * gives null; with no cache yet, the update itself becomes the cache and is returned.
     * Otherwise, each of oaid, androidId, networkType and carrier that is non-empty and differs is
     * written to the cache and to a fresh result. Example: cache oaid A, carrier X and update oaid
     * B, carrier X give a result holding only oaid B; if nothing differs, the result is null.
     */
    public static synchronized Sspservice.DeviceComp mergeDeviceComp(Sspservice.DeviceComp deviceCompUpdated) {
        if (deviceCompUpdated == null) {
            return null;
        }
        if (deviceComp == null) {
            deviceComp = deviceCompUpdated;
            return deviceComp;
        }
        boolean isDeviceCompUpdated = false;
        Sspservice.DeviceComp deviceCompUpdatedResult = new Sspservice.DeviceComp();
        if (!TextUtils.isEmpty(deviceCompUpdated.oaid) && !deviceCompUpdated.oaid.equals(deviceComp.oaid)) {
            deviceCompUpdatedResult.oaid = deviceCompUpdated.oaid;
            deviceComp.oaid = deviceCompUpdated.oaid;
            isDeviceCompUpdated = true;
        }
        if (!TextUtils.isEmpty(deviceCompUpdated.androidId) && !deviceCompUpdated.androidId.equals(deviceComp.androidId)) {
            deviceCompUpdatedResult.androidId = deviceCompUpdated.androidId;
            deviceComp.androidId = deviceCompUpdated.androidId;
            isDeviceCompUpdated = true;
        }
        if (!TextUtils.isEmpty(deviceCompUpdated.networkType) && !deviceCompUpdated.networkType.equals(deviceComp.networkType)) {
            deviceCompUpdatedResult.networkType = deviceCompUpdated.networkType;
            deviceComp.networkType = deviceCompUpdated.networkType;
            isDeviceCompUpdated = true;
        }
        if (!TextUtils.isEmpty(deviceCompUpdated.carrier) && !deviceCompUpdated.carrier.equals(deviceComp.carrier)) {
            deviceCompUpdatedResult.carrier = deviceCompUpdated.carrier;
            deviceComp.carrier = deviceCompUpdated.carrier;
            isDeviceCompUpdated = true;
        }
        if (isDeviceCompUpdated) {
            return deviceCompUpdatedResult;
        }
        return null;
    }
}
