/*
 * One implementation is set up with initialize, taking a context and the host's
 * KlevinCustomController; setCustomController later swaps that controller. The getters return
 * device identifiers, OS and locale facts, user agent, brand, model and a Location for callers to
 * read.
 */
package com.tencent.klevin.service;

import android.content.Context;
import android.location.Location;

import com.tencent.klevin.KlevinCustomController;

/**
 * The device-info service the SDK init registers with the router (implemented by
 * {@code deviceinfo.DeviceInfo}); the ad request reads the device fields through it.
 */
public interface DeviceInfoService {
    void initialize(Context context, KlevinCustomController customController);

    void setCustomController(KlevinCustomController customController);

    String getDeviceId2();

    String getOaid();

    String getImei();

    String getAndroidId();

    String getOsVersion();

    String getOsName();

    String getUserAgent();

    String getDeviceBrand();

    String getDeviceModel();

    String getLanguage();

    Location getLocation();
}
