/*
 * Holds the settings used to build one cache per URL: a directory, a file name generator, an
 * evictor, a header injector, and the factories for caches and connections. The Builder fills in
 * defaults from an Android context, and build() copies them into a new config. getCacheFile turns
 * a URL into the file that backs that URL's disk cache. The two factories stay mutable after
 * build, unlike the other four settings.
 */
package com.tencent.klevin.cache;

import android.content.Context;

import com.tencent.klevin.base.cache.file.CacheEvictor;
import com.tencent.klevin.base.cache.file.DefaultFileNameGenerator;
import com.tencent.klevin.base.cache.file.FileNameGenerator;
import com.tencent.klevin.base.cache.file.LruCacheEvictor;
import com.tencent.klevin.base.cache.headers.DefaultHeaderInjector;
import com.tencent.klevin.base.cache.headers.HeaderInjector;
import com.tencent.klevin.download.core.net.ConnectionFactory;
import com.tencent.klevin.download.core.net.DefaultConnectionFactory;
import com.tencent.klevin.utils.FileUtils;

import java.io.File;

public class CacheConfig {

    /**
     * These fields are not final, so the setters can swap the factories after build.
     * ProxyCacheManager reads them each time it creates a cache, so a change only affects caches
     * created afterwards.
     */
    public CacheFactory cacheFactory;
    public ConnectionFactory connectionFactory;

    public final CacheEvictor evictor;
    public final FileNameGenerator fileNameGenerator;
    public final HeaderInjector headerInjector;
    public final File directory;

    private CacheConfig(File directory, FileNameGenerator fileNameGenerator, CacheEvictor evictor, HeaderInjector headerInjector) {
        this.directory = directory;
        this.fileNameGenerator = fileNameGenerator;
        this.evictor = evictor;
        this.headerInjector = headerInjector;
        // build() replaces these defaults right away with the builder's own factory values.
        this.cacheFactory = CacheFactory.DEFAULT;
        this.connectionFactory = new DefaultConnectionFactory();
    }

    public void setCacheFactory(CacheFactory cacheFactory) {
        this.cacheFactory = cacheFactory;
    }

    public void setConnectionFactory(ConnectionFactory connectionFactory) {
        this.connectionFactory = connectionFactory;
    }

    /**
     * Joins the generator's name for the URL onto directory. Whether two URLs end up sharing one
     * file depends only on what the generator returns.
     */
    public File getCacheFile(String url) {
        String fileName = fileNameGenerator.generate(url);
        return new File(directory, fileName);
    }

    public static final class Builder {

        private File directory;
        private FileNameGenerator fileNameGenerator;
        private CacheEvictor evictor;
        private HeaderInjector headerInjector;

        private CacheFactory cacheFactory;
        private ConnectionFactory connectionFactory;

        /**
         * The defaults are the context's disk cache directory, an LRU evictor with limit 512 *
         * 1024 * 1024 = 536870912, the default name generator, the default header injector and the
         * default factories. headerInjector has no setter, so every built config carries the
         * default injector.
         */
        public Builder(Context context) {
            directory = FileUtils.getDiskCacheDir(context);
            evictor = new LruCacheEvictor(512 * 1024 * 1024);
            fileNameGenerator = new DefaultFileNameGenerator();
            headerInjector = new DefaultHeaderInjector();
            cacheFactory = CacheFactory.DEFAULT;
            connectionFactory = new DefaultConnectionFactory();
        }

        public Builder setDirectory(File directory) {
            this.directory = directory;
            return this;
        }

        public Builder setFileNameGenerator(FileNameGenerator fileNameGenerator) {
            this.fileNameGenerator = fileNameGenerator;
            return this;
        }

        public Builder setEvictor(CacheEvictor evictor) {
            this.evictor = evictor;
            return this;
        }

        public Builder setCacheFactory(CacheFactory cacheFactory) {
            this.cacheFactory = cacheFactory;
            return this;
        }


        public Builder setConnectionFactory(ConnectionFactory connectionFactory) {
            this.connectionFactory = connectionFactory;
            return this;
        }

        /**
         * Passes the four final settings to the constructor, then overwrites the constructor's
         * default factories with the builder's.
         */
        public CacheConfig build() {
            CacheConfig cacheConfig = new CacheConfig(directory, fileNameGenerator, evictor, headerInjector);
            cacheConfig.setCacheFactory(cacheFactory);
            cacheConfig.setConnectionFactory(connectionFactory);
            return cacheConfig;
        }

    }

}
