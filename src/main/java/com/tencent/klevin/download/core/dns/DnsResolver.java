/*
 * Declares a single-method contract that maps a URL string to another string.
 */
package com.tencent.klevin.download.core.dns;

public abstract interface DnsResolver {
    public abstract String resolve(String url);
}
