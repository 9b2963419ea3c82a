/*
 * The header injector used when no extra request headers are needed.
 */
package com.tencent.klevin.base.cache.headers;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds no headers.
 */
public class DefaultHeaderInjector implements HeaderInjector {

    @Override
    public Map<String, String> addHeaders(String url) {
        // A fresh empty map on each call, so a caller can add to it.
        return new HashMap<>();
    }
}
