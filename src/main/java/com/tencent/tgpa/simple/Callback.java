/*
 * Receives each collected identifier as a key and value pair.
 */
package com.tencent.tgpa.simple;

/**
 * Receives the identifiers TGPA collects, by key ("OAID", "XID").
 */
public interface Callback {
    void getInfo(String key, String value);
}
