/*
 * Value object for one web template: URL, content and checksum are final, while id and size can
 * change after construction. The five-argument constructor takes every field from a row; the
 * three-argument one leaves size 0 until setSize is called.
 */
package com.tencent.klevin.db;

import com.tencent.klevin.core.db.DbEntity;

/**
 * A web template as downloaded from its URL; id -1 until it has a row in the database.
 */
public class WebTemplateInfo implements DbEntity {
    /**
     * The -1 default holds only for the three-argument constructor; the full one overwrites it
     * with the given id.
     */
    private int id = -1;
    private final String url;
    private final String content;
    private long size;
    private final String md5;

    public WebTemplateInfo(int id, String url, String content, long size, String md5) {
        this.id = id;
        this.url = url;
        this.content = content;
        this.size = size;
        this.md5 = md5;
    }

    public WebTemplateInfo(String url, String content, String md5) {
        this.url = url;
        this.content = content;
        this.md5 = md5;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getMd5() {
        return md5;
    }
}
