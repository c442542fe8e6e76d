/*
 * Stand-in for the HubbleAgent of an outside analytics SDK that no registry serves. It keeps what the app
 * hands it and sends nothing anywhere.
 */
package com.xunlei.analytics;

import android.content.Context;

public class HubbleAgent {

    private static volatile Context sContext;
    private static volatile String sDeviceId;
    private static volatile boolean sDebugMode;

    public static void init(Context context, String deviceId) {
        sContext = context;
        sDeviceId = deviceId;
    }

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }
}
