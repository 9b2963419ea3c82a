/*
 * Defines a one-method contract that maps a domain name to a resolved string.
 */
package com.tencent.klevin.dns;

public interface DnsResolver {
    String resolve(String domain);
    
}
