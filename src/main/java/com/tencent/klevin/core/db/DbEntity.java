/*
 * BaseDao writes the new row id through setId and updates the row matching getId.
 */
package com.tencent.klevin.core.db;

/**
 * A row of a {@link BaseDao} table, keyed by its integer id.
 */
public interface DbEntity {
    int getId();

    void setId(int id);
}
