package com.dallerel.android.core.deviceid;

import android.content.Context;
import android.content.SharedPreferences;

import com.xl.basic.coreutils.application.XLApplicationBase;

import java.util.UUID;

/**
 * Device ids made once and kept on the device, so they stay the same across calls and restarts.
 */
public class DeviceUtil {

    private static final String PREFS = "device_id";

    public static String getXLDeviceId() {
        return getOrCreate("xl_device_id");
    }

    /**
     * The id that analytics reports carry.
     */
    public static String getHubbleDeviceId() {
        return getOrCreate("hubble_device_id");
    }

    private static synchronized String getOrCreate(String key) {
        SharedPreferences prefs = XLApplicationBase.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, id).commit();
        }
        return id;
    }
}
