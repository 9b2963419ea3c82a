/*
 * Module hook: onStart registers a new AdConfig with the ServiceRouter under the AdConfig class,
 * where other code can look it up.
 */
package com.tencent.klevin.config;

import com.tencent.klevin.base.router.IModuleLike;
import com.tencent.klevin.base.router.ServiceRouter;

/**
 * The config module, loaded by name by the SDK init: registers the config service.
 */
public class ConfigurationLike implements IModuleLike {
    @Override
    public void onStart() {
        ServiceRouter.getInstance().register(AdConfig.class, new AdConfig());
    }
}
