package com.tencent.klevin.ads.ad;

/**
 * What an app passes to follow the download of an express ad's app; the SDK hands it to the ad
 * view.
 */
public interface AppDownloadListener {
}
