/*
 * Serves one activity's page bridge calls: it returns the account snapshot as JSON and forwards
 * the activity's results to the page as a call of window.onActivityResult.
 */
package com.dallerel.library.webview;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.dallerel.android.core.games.webview.custom.XLAccountInfo;
import com.dallerel.android.core.webview.CustomDSBridge;
import com.xl.basic.web.jsbridge.JsFunction;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * The API object a page reaches through its DSBridge.
 */
public class BaseJsApi {

    protected final Activity mActivity;
    protected final CustomDSBridge mBridge;

    public BaseJsApi(Activity activity, CustomDSBridge bridge) {
        mActivity = activity;
        mBridge = bridge;
    }

    @JavascriptInterface
    public Object getAccountInfo(Object args) {
        // Builds a new snapshot on each call, so the page gets the token held at that moment; args
        // is not read.
        return new JSONObject(XLAccountInfo.build().toMap());
    }

    /**
     * Tells the page: window.onActivityResult(requestCode, resultCode, dataUri).
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        JsFunction function = new JsFunction("window.onActivityResult");
        // A null intent passes null as the third argument, so the page sees requestCode,
        // resultCode and null.
        function.setArgs(Arrays.asList(requestCode, resultCode, data == null ? null : data.getDataString()));
        mBridge.evaluateJavascript(function.toJavascript());
    }
}
