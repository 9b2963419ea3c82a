/*
 * Module hook whose start registers one VideoCacheServiceImpl with the service router, so lookups
 * of VideoCacheService get that object.
 */
package com.tencent.klevin.videocache;

import com.tencent.klevin.base.router.IModuleLike;
import com.tencent.klevin.base.router.ServiceRouter;

/**
 * The video cache module, loaded by name by the SDK init: registers the video cache service.
 */
public class VideoCacheLike implements IModuleLike {
    @Override
    public void onStart() {
        ServiceRouter.getInstance().register(VideoCacheService.class, new VideoCacheServiceImpl());
    }
}
