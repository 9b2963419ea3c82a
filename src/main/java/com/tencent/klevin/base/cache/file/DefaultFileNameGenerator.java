/*
 * Builds cache file names that depend only on the url, so the same url always maps to the same
 * file.
 */
package com.tencent.klevin.base.cache.file;

import com.tencent.klevin.utils.Md5Utils;

/**
 * The MD5 of the url, with the url's extension when it ends in a short one (".../a.mp4" gives
 * "&lt;md5&gt;.mp4").
 */
public class DefaultFileNameGenerator implements FileNameGenerator {

    private static final int MAX_EXTENSION_LENGTH = 4;

    @Override
    public String generate(String url) {
        String name = Md5Utils.md5(url);
        int dot = url.lastIndexOf('.');
        // The dot must follow the last slash and leave at most four characters: "a/b.mp4" keeps
        // ".mp4", while "a.b/c" and "a/b.mpeg4" get the bare MD5.
        if (dot > url.lastIndexOf('/') && url.length() - dot - 1 <= MAX_EXTENSION_LENGTH) {
            return name + url.substring(dot);
        }
        return name;
    }
}
