/*
 * Holds a page function's name, its optional arguments and an optional result callback, and
 * renders them as a call script through JsStringer.
 */
package com.xl.basic.web.jsbridge;

import android.webkit.ValueCallback;

import java.util.List;

/**
 * A function of the page, called by name as name(args...).
 */
public class JsFunction implements JsExecutable {

    private final String mName;
    /**
     * Not final: setArgs may replace the arguments, and the script is built from them only when
     * toJavascript runs.
     */
    private List<Object> mArgs;
    private ValueCallback<String> mValueCallback;

    public JsFunction(String name) {
        mName = name;
    }

    public void setArgs(List<Object> args) {
        mArgs = args;
    }

    public void setValueCallback(ValueCallback<String> valueCallback) {
        mValueCallback = valueCallback;
    }

    @Override
    public String toJavascript() {
        return new JsStringer().append(mName).append("(").appendJavascriptValues(mArgs).append(")").toString();
    }

    @Override
    public ValueCallback<String> valueCallback() {
        return mValueCallback;
    }
}
