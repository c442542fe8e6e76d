package com.xl.basic.web.jsbridge;

import android.webkit.ValueCallback;

/**
 * A script to run on the page, with the callback that gets its result (may be null).
 */
public interface JsExecutable {

    String toJavascript();

    ValueCallback<String> valueCallback();
}
