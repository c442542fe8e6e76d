/*
 * Wraps LocalBroadcastManager on the application context, so receivers register, unregister and
 * get intents that are delivered only within this process.
 */
package com.dallerel.android.core.util;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.xl.basic.coreutils.application.XLApplicationBase;

/**
 * Broadcasts that stay inside the app.
 */
public class BroadcastUtil {

    private static LocalBroadcastManager manager() {
        // getInstance gives one shared manager per process, so every call here reaches the same
        // registrations.
        return LocalBroadcastManager.getInstance(XLApplicationBase.getContext());
    }

    public static void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        manager().registerReceiver(receiver, filter);
    }

    public static void unregisterReceiver(BroadcastReceiver receiver) {
        manager().unregisterReceiver(receiver);
    }

    public static void sendLocalBroadcast(String action, Bundle extras) {
        Intent intent = new Intent(action);
        // Null extras send a bare intent that carries only the action.
        if (extras != null) {
            intent.putExtras(extras);
        }
        manager().sendBroadcast(intent);
    }
}
