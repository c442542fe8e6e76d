/*
 * Refreshes the network client's api-resolve config whenever a connectivity change leaves the
 * device with a connection.
 */
package com.dallerel.android.app.iplimit;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.core.content.ContextCompat;

import com.xl.basic.network.ThunderNetworkClient;

public class IPLimitUtils {

    /**
     * Fetches the api-resolve config again each time a network connects, as the reachable hosts may differ.
     */
    public static void registerNetworkReceiver(Application application) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // EXTRA_NO_CONNECTIVITY is true when every network has gone, so no refresh happens
                // then; a missing extra counts as connected.
                if (!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                    ThunderNetworkClient.refreshApiResolveConfig();
                }
            }
        };
        // Registered on the application and never unregistered, so it lasts as long as the
        // process; each call adds one more receiver, and so one more refresh per broadcast.
        ContextCompat.registerReceiver(application, receiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
    }
}
