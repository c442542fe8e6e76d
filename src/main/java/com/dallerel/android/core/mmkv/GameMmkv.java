/*
 * Stores and reads the install sub-channel in a private SharedPreferences file, opened through the
 * application context on every call.
 */
package com.dallerel.android.core.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import com.xl.basic.coreutils.application.XLApplicationBase;

/**
 * Game settings kept on the device.
 */
public enum GameMmkv {
    INSTANCE;

    private static final String KEY_INSTALL_SUB_CHANNEL = "install_sub_channel";

    public String getInstallSubChannel() {
        // Returns an empty string, not null, when nothing has been stored yet.
        return prefs().getString(KEY_INSTALL_SUB_CHANNEL, "");
    }

    public void setInstallSubChannel(String subChannel) {
        // apply updates the in-memory value at once and writes to disk in the background.
        prefs().edit().putString(KEY_INSTALL_SUB_CHANNEL, subChannel).apply();
    }

    private SharedPreferences prefs() {
        // XLApplicationBase.init must have run first, or there is no context.
        return XLApplicationBase.getContext().getSharedPreferences("game_mmkv", Context.MODE_PRIVATE);
    }
}
