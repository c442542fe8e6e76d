/*
 * Builds a fresh snapshot of this device's id and current auth token on each build call, and hands
 * callers a copy of it as a map.
 */
package com.dallerel.android.core.games.webview.custom;

import com.dallerel.android.core.deviceid.DeviceUtil;
import com.xl.basic.network.ThunderNetworkClient;

import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in client's account as the page sees it.
 */
public class XLAccountInfo {

    private final Map<String, Object> mInfo = new HashMap<>();

    public static XLAccountInfo build() {
        XLAccountInfo info = new XLAccountInfo();
        info.mInfo.put("deviceId", DeviceUtil.getXLDeviceId());
        // The token is null until the auth client has fetched one, and initFor must already have
        // run or getClient returns null.
        info.mInfo.put("token", ThunderNetworkClient.getClient().authClient().getAuthToken());
        return info;
    }

    public Map<String, Object> toMap() {
        return new HashMap<>(mInfo);
    }
}
