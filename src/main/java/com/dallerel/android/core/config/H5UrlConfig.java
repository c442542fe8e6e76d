package com.dallerel.android.core.config;

import com.xl.basic.network.ThunderNetworkClient;

/**
 * Addresses of the app's H5 pages, on the app server.
 */
public class H5UrlConfig {

    /**
     * The game hall's online page.
     */
    public static String getGamePlatformOnlineUrl() {
        return ThunderNetworkClient.getServerUrl() + "/files/gamehall/index.html";
    }
}
