/*
 * A module the SDK loads that registers its services when started.
 */
package com.tencent.klevin.base.router;

/**
 * A module the SDK init loads by class name; onStart registers its services with the router.
 */
public interface IModuleLike {
    void onStart();
}
