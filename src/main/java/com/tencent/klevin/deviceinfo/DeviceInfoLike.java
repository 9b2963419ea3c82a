/*
 * Module hook: onStart creates one DeviceInfo and registers it with the ServiceRouter under the
 * DeviceInfoService interface, so lookups by that interface return it.
 */
package com.tencent.klevin.deviceinfo;

import com.tencent.klevin.base.router.IModuleLike;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.service.DeviceInfoService;

/**
 * The device-info module, loaded by name by the SDK init: registers the device-info service.
 */
public class DeviceInfoLike implements IModuleLike {
    @Override
    public void onStart() {
        ServiceRouter.getInstance().register(DeviceInfoService.class, new DeviceInfo());
    }
}
