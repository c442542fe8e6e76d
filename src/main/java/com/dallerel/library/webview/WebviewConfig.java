/*
 * Keeps one BaseJsApi per activity in a weak-keyed map: createJsApi registers it, and
 * onActivityResult looks it up and forwards the result to its page.
 */
package com.dallerel.library.webview;

import android.app.Activity;
import android.content.Intent;

import com.dallerel.android.core.webview.CustomDSBridge;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Makes the JS API object of each page activity and hands the activity's results to it.
 */
public class WebviewConfig {

    private static final WebviewConfig sInstance = new WebviewConfig();

    private final Map<Activity, BaseJsApi> mJsApis = new WeakHashMap<>();

    public static WebviewConfig getInstance() {
        return sInstance;
    }

    public synchronized BaseJsApi createJsApi(Activity activity, CustomDSBridge bridge) {
        BaseJsApi jsApi = new BaseJsApi(activity, bridge);
        // Calling this again for the same activity replaces the earlier API object.
        mJsApis.put(activity, jsApi);
        return jsApi;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        BaseJsApi jsApi;
        // Only the lookup is locked; the call to the page runs outside the lock.
        synchronized (this) {
            jsApi = mJsApis.get(activity);
        }
        // Results for an activity that never created an API are dropped.
        if (jsApi != null) {
            jsApi.onActivityResult(requestCode, resultCode, data);
        }
    }
}
