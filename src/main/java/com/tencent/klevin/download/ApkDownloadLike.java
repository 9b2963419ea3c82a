/*
 * Registers the APK download manager as the DownloadManager service when the module starts, so
 * other modules can fetch it from the service router.
 */
package com.tencent.klevin.download;

import com.tencent.klevin.base.router.IModuleLike;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.download.apkdownloader.DownloadManager;

/**
 * The APK download module, loaded by name by the SDK init: registers the APK download manager.
 */
public class ApkDownloadLike implements IModuleLike {
    @Override
    public void onStart() {
        ServiceRouter.getInstance().register(DownloadManager.class, ApkDownloadManager.getInstance());
    }
}
