/*
 * Holds process-wide SDK state in one lazily created singleton: the application Context, the
 * current KlevinConfig, an initialized flag and a set of working folders. The initializer sets the
 * Context and config and other components read them. When no Context was set, getContext asks the
 * framework for the current Application by reflection. Each folder getter builds its folder on
 * first use and rebuilds it if it was removed from disk. The ad, apk, interactive and two web
 * folders sit under the cache root, so reaching any of them goes through getCacheRootDir first.
 */
package com.tencent.klevin;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.tencent.klevin.utils.FileUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

/**
 * SDK 运行的全局环境
 * 一些和 SDK 有关的全局变量存储到这里
 * {@hide}
 */
public class SdkEnvironment {
    /**
     * 上下文
     */
    private Context appContext;
    /**
     * 原始配置
     */
    private KlevinConfig config;
    /**
     * 是否已完成初始化
     */
    private boolean initialized = false;

    /**
     * 外部存储文件根目录
     */
    private File externalDir;
    /**
     * 缓存文件根目录
     */
    private File cacheRootDir;
    /**
     * 广告文件目录
     */
    private File adDir;
    /**
     * apk 下载目录
     */
    private File apkDir;
    /**
     * 互动广告目录
     */
    private File interactiveDir;
    /**
     * Admob Web 缓存目录
     */
    private File admobWebCacheDir;
    /**
     * Admob Web 数据库目录
     */
    private File admobWebDatabaseDir;

    private SdkEnvironment() {
        // 隐藏无参构造函数
    }

    /**
     * 单例模式 SdkEnvironmentHolder
     */
    private static class SdkEnvironmentHolder {
        /**
         * The holder class is loaded only on the first getInstance call, so JVM class
         * initialization creates the single instance lazily and thread-safely without an explicit
         * lock.
         */
        private static final SdkEnvironment instance = new SdkEnvironment();
    }

    /**
     * 单例模式返回实例
     * @return SdkEnvironment
     */
    public static SdkEnvironment getInstance() {
        return SdkEnvironmentHolder.instance;
    }

    /**
     * 通过反射获取当前的 Application
     */
    private Context resolveApplication() {
        try {
            // currentApplication is a static framework method, so it is invoked with a null
            // receiver. Each caught reflective failure is printed and becomes a null result, which
            // getContext then logs.
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication")
                    .invoke(null, (Object[]) null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 设置上下文和配置信息
     * @param context 上下文
     * @param config 用户配置
     */
    public synchronized void setContextAndConfig(Context context, KlevinConfig config) {
        // Only the first successful init calls this; a later re-init replaces just the config
        // through setConfig and keeps the first Context.
        this.appContext = context;
        this.config = config;
    }

    /**
     * 获取KlevinConfig
     * @return KlevinConfig
     */
    public synchronized KlevinConfig getConfig() {
        return config;
    }

    /**
     * 设置KlevinConfig
     * @param config KlevinConfig
     */
    public synchronized void setConfig(KlevinConfig config) {
        this.config = config;
    }

    /**
     * 返回上下文
     * @return 上下文
     */
    public Context getContext() {
        // Resolved lazily only when nothing has set it; the second check inside the lock stops two
        // threads from both running the reflective lookup.
        if (appContext == null) {
            synchronized (this) {
                if (appContext == null) {
                    appContext = resolveApplication();
                }
            }
        }

        // Still null means neither the initializer nor the reflective fallback gave a Context; the
        // error is logged and null is returned to the caller.
        if (appContext == null) {
            Log.e("KLEVINSDK", "context is null, U should init sdk first");
        }
        return appContext;
    }

    /**
     * 返回是否已初始化
     * @return 是否已初始化
     */
    public synchronized Boolean isInitialized() {
        return initialized;
    }

    /**
     * 标记已初始化
     */
    public synchronized void markInitialized() {
        initialized = true;
    }

    /**
     * 获取External目录
     * @return External目录
     */
    public File getExternalDir() {
        // The cached File is rebuilt when it was never made or its folder was deleted at runtime,
        // so the next call recreates the klevin folder under the disk files location.
        if (externalDir == null || !externalDir.exists()) {
            File destDir = FileUtils.getDiskFilesDir(getContext());
            externalDir = new File(destDir, "klevin");
            if (!externalDir.exists()) {
                externalDir.mkdirs();
            }
        }

        return externalDir;
    }

    /**
     * 获取缓存根目录
     * @return 缓存根目录
     */
    public File getCacheRootDir() {
        // Same rebuild rule as the external folder, but under the disk cache location; the five
        // getters below resolve their parent here, so they also recreate a missing root.
        if (cacheRootDir == null || !cacheRootDir.exists()) {
            File destDir = FileUtils.getDiskCacheDir(getContext());
            cacheRootDir = new File(destDir, "klevin");
            if (!cacheRootDir.exists()) {
                cacheRootDir.mkdirs();
            }
        }

        return cacheRootDir;
    }

    /**
     * 获取广告文件目录
     * @return 广告文件目录
     */
    public File getAdDir() {
        // KlevinManager2 hands this folder to the video cache service during init.
        if (adDir == null || !adDir.exists()) {
            File destDir = getCacheRootDir();
            adDir = new File(destDir, "ad");
            if (!adDir.exists()) {
                adDir.mkdirs();
            }
        }

        return adDir;
    }

    /**
     * 获取apk文件目录
     * @return apk文件目录
     */
    public File getApkDir() {
        // Both the FileProvider check at init and the background cleanup of old apks resolve this
        // folder here, so either of them creates it.
        if (apkDir == null || !apkDir.exists()) {
            File destDir = getCacheRootDir();
            apkDir = new File(destDir, "apk");
            if (!apkDir.exists()) {
                apkDir.mkdirs();
            }
        }

        return apkDir;
    }

    /**
     * 获取互动广告文件目录
     * @return 互动广告文件目录
     */
    public File getInteractiveDir() {
        if (interactiveDir == null || !interactiveDir.exists()) {
            File destDir = getCacheRootDir();
            interactiveDir = new File(destDir, "interactive");
            if (!interactiveDir.exists()) {
                interactiveDir.mkdirs();
            }
        }

        return interactiveDir;
    }

    /**
     * Admob Web缓存目录
     * @return Admob Web缓存目录
     */
    public File getAdmobWebCacheDir() {
        if (admobWebCacheDir == null || !admobWebCacheDir.exists()) {
            File destDir = getCacheRootDir();
            admobWebCacheDir = new File(destDir, "admobwebcache");
            if (!admobWebCacheDir.exists()) {
                admobWebCacheDir.mkdirs();
            }
        }

        return admobWebCacheDir;
    }

    /**
     * Admob Web数据库目录
     * @return Admob Web数据库目录
     */
    public File getAdmobWebDatabaseDir() {
        if (admobWebDatabaseDir == null || !admobWebDatabaseDir.exists()) {
            File destDir = getCacheRootDir();
            admobWebDatabaseDir = new File(destDir, "admobwebdatabase");
            if (!admobWebDatabaseDir.exists()) {
                admobWebDatabaseDir.mkdirs();
            }
        }

        return admobWebDatabaseDir;
    }
}
