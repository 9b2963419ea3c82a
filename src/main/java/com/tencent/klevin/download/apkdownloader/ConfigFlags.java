/*
 * Immutable pair of switches for notifications and installation, created through the Builder. Both
 * default to true, so callers only need to turn features off.
 */
package com.tencent.klevin.download.apkdownloader;

public class ConfigFlags {
    private final boolean notifyEnabled;
    private final boolean installEnabled;

    private ConfigFlags(boolean notifyEnabled, boolean installEnabled) {
        this.notifyEnabled = notifyEnabled;
        this.installEnabled = installEnabled;
    }

    public boolean isNotifyEnabled() {
        return notifyEnabled;
    }

    public boolean isInstallEnabled() {
        return installEnabled;
    }

    /**
     * Each build() returns a new ConfigFlags holding the current values, so one builder can be
     * reused.
     */
    public static final class Builder {
        private boolean notifyEnabled = true;
        private boolean installEnabled = true;

        public Builder setNotifyEnabled(boolean notifyEnabled) {
            this.notifyEnabled = notifyEnabled;
            return this;
        }

        public Builder setInstallEnabled(boolean installEnabled) {
            this.installEnabled = installEnabled;
            return this;
        }

        public ConfigFlags build() {
            return new ConfigFlags(notifyEnabled, installEnabled);
        }
    }
}
