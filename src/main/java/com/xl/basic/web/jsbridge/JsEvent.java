package com.xl.basic.web.jsbridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;

import com.xl.basic.web.webview.core.JsAppBridge;

/**
 * A page callback registered for an event, together with the url of the page that registered it.
 */
public class JsEvent {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private final JsAppBridge mBridge;
    private final String mPageUrl;
    private final JsFunction mCallback;

    public JsEvent(JsAppBridge bridge, String pageUrl, JsFunction callback) {
        mBridge = bridge;
        mPageUrl = pageUrl;
        mCallback = callback;
    }

    public JsFunction getCallback() {
        return mCallback;
    }

    public String getPageUrl() {
        return mPageUrl;
    }

    /**
     * Runs the callback on the page; when no reply comes within the timeout its value callback gets null.
     * Returns false when the bridge is gone and nothing was posted.
     */
    public boolean postEvent(long timeoutMs) {
        if (mBridge == null || mBridge.isDestroyed() || mCallback == null) {
            return false;
        }
        ValueCallback<String> valueCallback = mCallback.valueCallback();
        if (valueCallback != null) {
            sHandler.postDelayed(() -> valueCallback.onReceiveValue(null), timeoutMs);
        }
        mBridge.evaluateJsCallback(mCallback);
        return true;
    }
}
