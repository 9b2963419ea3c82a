/*
 * Returns the static client held in HttpClient, so every call gets the same instance and its
 * configuration.
 */
package com.tencent.klevin.provider;

import com.tencent.klevin.http.HttpClient;

import okhttp3.OkHttpClient;

/**
 * Gives the network library the SDK's shared HTTP client (the one the init configures).
 */
public class DefaultNetworkProvider {
    public OkHttpClient getClient() {
        return HttpClient.client;
    }
}
