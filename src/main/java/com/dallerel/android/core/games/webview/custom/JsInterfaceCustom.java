package com.dallerel.android.core.games.webview.custom;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.dallerel.android.core.games.webview.WebViewParams;
import com.xl.basic.web.jsbridge.JsEvent;
import com.xl.basic.web.jsbridge.JsFunction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game page's own answers to the page.
 */
public class JsInterfaceCustom {

    private final TPGameWebViewJsBridge mBridge;

    public JsInterfaceCustom(TPGameWebViewJsBridge bridge) {
        mBridge = bridge;
    }

    /**
     * params {"callback": name}: the page function that gets back presses while this page is shown;
     * no name removes it.
     */
    @JavascriptInterface
    public Object setOnBackPressed(JSONObject params, String callback) {
        String name = params.optString("callback");
        mBridge.setEventOnBackPressed(TextUtils.isEmpty(name) ? null
                : new JsEvent(mBridge, mBridge.getUrl(), new JsFunction(name)));
        return true;
    }

    /**
     * {"url":..., "extraData":..., "from":...} as the page activity set them.
     */
    @JavascriptInterface
    public Object getWebViewParams(JSONObject params, String callback) throws JSONException {
        JSONObject result = new JSONObject();
        WebViewParams webViewParams = mBridge.getWebViewParams();
        if (webViewParams != null) {
            result.put("url", webViewParams.getUrl());
            result.put("extraData", webViewParams.getExtraData());
            result.put("from", webViewParams.getPageFrom());
        }
        return result;
    }
}
