/*
 * A single shared listener that logs failed auth-token requests through XLLog, which prints them
 * only while logging is on.
 */
package com.dallerel.android.xlbasic;

import com.android.volley.VolleyError;
import com.xl.basic.coreutils.log.XLLog;
import com.xl.basic.network.ThunderAuthClient;

public class XLAuthClientManager implements ThunderAuthClient.AuthTokenErrorListener {

    private static final String TAG = "XLAuthClientManager";
    private static final XLAuthClientManager INSTANCE = new XLAuthClientManager();

    public static XLAuthClientManager getInstance() {
        return INSTANCE;
    }

    @Override
    public void onAuthTokenError(VolleyError error) {
        // Only logs, so the held token stays as it was.
        XLLog.d(TAG, "Getting the auth token failed: " + error);
    }
}
