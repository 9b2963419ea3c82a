/*
 * Value kinds, int, long or string, that a record change reports.
 */
package com.tencent.klevin.download.database;

public enum ColumnType {
    INT, LONG, STRING
}
