/*
 * Tells onColumnChanged which Java type the new column value holds.
 */
package com.tencent.klevin.download.db;

public enum ValueType {
    INT,
    LONG,
    STRING,
}
