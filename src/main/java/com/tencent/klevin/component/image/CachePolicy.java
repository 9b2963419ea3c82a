package com.tencent.klevin.component.image;

/**
 * How an {@link ImageRequest} uses the memory cache.
 */
public enum CachePolicy {
    /** The bitmap is not looked up in the memory cache; it is decoded again. */
    NO_CACHE,
    /** The decoded bitmap is not put into the memory cache. */
    NO_STORE
}
