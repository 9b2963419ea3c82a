/*
 * Called by a disk cache whenever one of its files is finished or opened complete, so the evictor
 * can trim the directory.
 */
package com.tencent.klevin.base.cache.file;

import java.io.File;

/**
 * Keeps a cache directory within its bounds. A disk cache touches its file each time the file is
 * completed or opened complete, which marks it as just used.
 */
public interface CacheEvictor {

    void touch(File file);
}
