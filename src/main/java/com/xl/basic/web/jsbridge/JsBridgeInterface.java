package com.xl.basic.web.jsbridge;

import android.webkit.JavascriptInterface;

import com.xl.basic.web.webview.core.JsAppBridge;

/**
 * The object added to the web view: the page calls invoke(method, paramsJson, callbackName), and the
 * named callback gets the method's result.
 */
public class JsBridgeInterface {

    private final JsAppBridge mBridge;

    public JsBridgeInterface(JsAppBridge bridge) {
        mBridge = bridge;
    }

    @JavascriptInterface
    public void invoke(String method, String params, String callback) {
        mBridge.invoke(method, params, callback);
    }
}
