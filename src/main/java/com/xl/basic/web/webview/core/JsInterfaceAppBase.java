/*
 * Answers the page with the user agent last given to setUserAgent, or null before any.
 */
package com.xl.basic.web.webview.core;

import android.webkit.JavascriptInterface;

import org.json.JSONObject;

/**
 * The app's basic answers to the page.
 */
public class JsInterfaceAppBase {

    protected final JsAppBridge mBridge;
    private String mUserAgent;

    public JsInterfaceAppBase(JsAppBridge bridge) {
        mBridge = bridge;
    }

    public void setUserAgent(String userAgent) {
        mUserAgent = userAgent;
    }

    /**
     * The annotation and (JSONObject, String) signature are what the bridge's reflective lookup
     * matches.
     */
    @JavascriptInterface
    public String getUserAgent(JSONObject params, String callback) {
        return mUserAgent;
    }
}
