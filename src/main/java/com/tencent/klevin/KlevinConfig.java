package com.tencent.klevin;

import android.content.Context;
import android.util.Log;

import com.tencent.klevin.utils.ApkFileUtils;
import androidx.core.content.FileProvider;
import com.tencent.klevin.utils.StringUtils;

import java.io.File;

/**
 * SDK 接入时的配置参数，包括 appId 之类的。
 * 使用该类的 Builder 实例用来构造一个 {@link KlevinConfig}友链广告配置类。
 */
public class KlevinConfig {

    /**
     * 表示网络类型不限制
     */
    public static final int NETWORK_NOTLIMIT = 0;
    /**
     * 表示仅限 WiFi 网络
     */
    public static final int NETWORK_WIFI = 1;

    /**
     * Filled only by checkValidity; null until it has run and passed the appId and FileProvider
     * checks.
     */
    private String appId;
    private String appBundle;
    private String appVersion;

    /**
     * 友链广告开发者调试开关
     */
    private boolean debugMode;

    /**
     * 友链广告内部使用的测试开关
     */
    private boolean testEnv;
    /**
     * 允许使用的网络类型
     */
    private int networkType;
    /**
     * 是否允许个性化广告 (personalised recommendation); on unless the app turns it off
     */
    private volatile boolean personalizeEnabled = true;
    private KlevinCustomController customController;

    /**
     * appBundle and appVersion are not copied from the builder; checkValidity fills them from the
     * context.
     */
    private KlevinConfig(Builder builder) {
        this.appId = builder.appId;
        this.debugMode = builder.debugMode;
        this.testEnv = builder.testEnv;
        this.networkType = builder.networkType;
        this.customController = builder.customController;
    }

    /**
     * Probes the provider by resolving an empty File under the authority
     * "<package>.klevin.fileProvider". Any exception counts as a missing or misconfigured provider
     * and yields false.
     */
    private boolean isFileProviderValid(Context context) {
        String authority = context.getPackageName() + ".klevin.fileProvider";
        try {
            return FileProvider.getUriForFile(context, authority, new File("")) != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Returns the app id param.
     *
     * @return app id
     */
    public String getAppId() {
        return appId;
    }

    /**
     * Returns the app bundle param.
     *
     * @return app bundle
     */
    public String getAppBundle() {
        return appBundle;
    }

    /**
     * Returns the app version name param.
     *
     * @return app version name
     */
    public String getAppVersion() {
        return appVersion;
    }

    /**
     * Returns whether the debug mode has been configured.
     *
     * @return debug mode
     */
    public boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Returns whether the test environment is configured.
     *
     * @return test environment
     */
    public boolean isTestEnv() {
        return testEnv;
    }

    /**
     * 获取网络类型
     *
     * @return 网络类型
     */
    public int getNetworkType() {
        return networkType;
    }

    public KlevinCustomController getCustomController() {
        return customController;
    }

    public boolean isPersonalizeEnabled() {
        return personalizeEnabled;
    }

    public void setPersonalizeEnabled(boolean personalizeEnabled) {
        this.personalizeEnabled = personalizeEnabled;
    }

    /**
     * Order matters: a missing appId returns false before the provider check, and appBundle and
     * appVersion are only set once both checks pass. The call also rewrites appId, testEnv and
     * networkType in place, so a config is changed by being checked.
     */
    public boolean checkValidity(Context context) {
        if (StringUtils.isEmpty(appId)) {
            // 若appId为空，则从AndroidManifest中的meta-data获取
            appId = ApkFileUtils.getMetaData(context, "Klevin.AppId");
            if (StringUtils.isEmpty(appId)) {
                Log.e("KLEVINSDK_config", "appId is null");
                return false;
            }
        }
        if (!isFileProviderValid(context)) {
            Log.e("KLEVINSDK_config", "please check FileProvider config");
            return false;
        }
        appBundle = ApkFileUtils.getPackageName(context);
        appVersion = ApkFileUtils.getAppVersion(context);
        if (debugMode) {
            Log.w("KLEVINSDK_config", "调试模式, 上线前请关闭!");
        }
        // testEnv survives only for that exact package name; every other app is forced off the
        // test environment whatever the builder said.
        if (!context.getPackageName().equals("com.tencent.klevinDemo")) {
            testEnv = false;
        }
        // Any value other than NETWORK_WIFI, such as 5 or -1, collapses to NETWORK_NOTLIMIT.
        if (networkType != NETWORK_WIFI) {
            networkType = NETWORK_NOTLIMIT;
        }
        return true;
    }

    @Override
    public String toString() {
        // appBundle and appVersion are left out, and networkType is printed in quotes even though
        // it is an int.
        return "KlevinConfig{" +
                "appId='" + appId + '\'' +
                ", debugMode=" + debugMode +
                ", testEnv=" + testEnv +
                ", networkType='" + networkType + '\'' +
                '}';
    }

    /**
     * Config 的构建类
     */
    public static class Builder {
        private String appId;
        private boolean debugMode = false;
        private boolean testEnv = false;
        private int networkType = NETWORK_NOTLIMIT;
        private KlevinCustomController customController;

        /**
         * 设置 AppId 字段。
         *
         * @param appId AppId
         * @return 当前 Builder
         */
        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }


        /**
         * 设置当前 App 是否是调试状态。
         *
         * @param debugMode 是否调试模式
         * @return 当前 Builder
         */
        public Builder debugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        /**
         * 设置是否访问测试环境，仅供调试使用
         *
         * @param testEnv 访问开关
         * @return 当前 Builder
         */
        public Builder testEnv(boolean testEnv) {
            this.testEnv = testEnv;
            return this;
        }

        /**
         * 设置允许使用的网络类型
         *
         * @param networkType 网络类型，{@link #NETWORK_NOTLIMIT} 或 {@link #NETWORK_WIFI}
         * @return 当前 Builder
         */
        public Builder networkType(int networkType) {
            this.networkType = networkType;
            return this;
        }

        /**
         * 设置设备信息的读取控制 (which device data the SDK may read itself)
         *
         * @param customController 控制类
         * @return 当前 Builder
         */
        public Builder customController(KlevinCustomController customController) {
            this.customController = customController;
            return this;
        }

        /**
         * 创建一个 Config
         *
         * @return {@link KlevinConfig}
         */
        public KlevinConfig build() {
            return new KlevinConfig(this);
        }
    }
}
