package com.xl.basic.web.jsbridge;

import android.view.View;
import android.webkit.ValueCallback;

/**
 * The web view a bridge talks to.
 */
public interface JsWebView {

    View getView();

    void loadUrl(String url);

    String getUrl();

    void evaluateJavascript(String script, ValueCallback<String> callback);
}
