/*
 * Holds the client provider and logger set through its Builder. Either one is null when its setter
 * was not called, which NetworkLibrary checks before use.
 */
package com.tencent.klevin.component.network;

import com.tencent.klevin.provider.DefaultNetworkProvider;

/**
 * The network library's setup: its HTTP client provider and its logger.
 */
public final class NetworkLibConfig {
    private final DefaultNetworkProvider provider;
    private final NetworkLogger logger;

    private NetworkLibConfig(Builder builder) {
        this.provider = builder.provider;
        this.logger = builder.logger;
    }

    public DefaultNetworkProvider getProvider() {
        return provider;
    }

    public NetworkLogger getLogger() {
        return logger;
    }

    /**
     * Each setter replaces its value and returns the builder for chaining; build takes the values
     * as they stand.
     */
    public static final class Builder {
        private DefaultNetworkProvider provider;
        private NetworkLogger logger;

        public Builder setProvider(DefaultNetworkProvider provider) {
            this.provider = provider;
            return this;
        }

        public Builder setLogger(NetworkLogger logger) {
            this.logger = logger;
            return this;
        }

        public NetworkLibConfig build() {
            return new NetworkLibConfig(this);
        }
    }
}
