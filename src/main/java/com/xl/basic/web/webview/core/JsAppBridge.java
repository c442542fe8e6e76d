package com.xl.basic.web.webview.core;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.xl.basic.coreutils.concurrent.XLThreadPool;
import com.xl.basic.coreutils.log.XLLog;
import com.xl.basic.web.base.Destroyable;
import com.xl.basic.web.jsbridge.JsBridgeInterface;
import com.xl.basic.web.jsbridge.JsExecutable;
import com.xl.basic.web.jsbridge.JsFunction;
import com.xl.basic.web.jsbridge.JsSyncMessage;
import com.xl.basic.web.jsbridge.JsWebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Joins a web view and the interfaces that answer its page. An interface is any object whose public
 * methods marked with {@link JavascriptInterface} take (JSONObject params, String callback) and
 * return the result; the page reaches them by name, asynchronously through the interface object
 * or synchronously through a "jsSyncCall:" prompt.
 */
public abstract class JsAppBridge implements Destroyable {

    private static final String TAG = "JsAppBridge";

    private final JsWebView mJsWebView;
    private volatile boolean mDestroyed = false;
    private final List<Object> mInterfaces = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, JsBridgeInterface> mInterfaceObjects = new HashMap<>();

    public JsAppBridge(Context context, JsWebView webView) {
        mJsWebView = webView;
    }

    public JsWebView getJsWebView() {
        return mJsWebView;
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    @Override
    public final void destroy() {
        mDestroyed = true;
        onDestroy();
    }

    public void onDestroy() {
        mInterfaces.clear();
    }

    /**
     * The answer to the page's prompt, or null when the bridge has none.
     */
    public String readResultContent(String prompt, String defaultValue) {
        return null;
    }

    /**
     * Runs the message's method on the first interface that has it; false when none has.
     */
    public boolean handleSyncMessage(JsSyncMessage msg) {
        Object[] target = findMethod(msg.getMethod());
        if (target == null) {
            return false;
        }
        msg.setResult(call(target, msg.getParams(), null));
        return true;
    }

    /**
     * The page's asynchronous call: runs on the UI thread and hands the result to the named callback.
     */
    public void invoke(String method, String params, String callback) {
        XLThreadPool.executeOnUiThread(() -> {
            Object[] target = isDestroyed() ? null : findMethod(method);
            if (target == null) {
                XLLog.d(TAG, "invoke: no method " + method);
                return;
            }
            Object result = call(target, params, callback);
            if (!TextUtils.isEmpty(callback)) {
                JsFunction function = new JsFunction(callback);
                function.setArgs(Collections.singletonList(result));
                evaluateJsCallback(function);
            }
        });
    }

    /**
     * Evaluates the script on the page, on the UI thread; nothing once the bridge is destroyed.
     */
    public void evaluateJsCallback(JsExecutable executable) {
        XLThreadPool.executeOnUiThread(() -> {
            if (isDestroyed() || mJsWebView == null) {
                return;
            }
            mJsWebView.evaluateJavascript(executable.toJavascript(), executable.valueCallback());
        });
    }

    public void addInterface(Object jsInterface) {
        mInterfaces.add(jsInterface);
    }

    public final JsBridgeInterface getOrNewInterfaceObject(String name) {
        synchronized (mInterfaceObjects) {
            JsBridgeInterface object = mInterfaceObjects.get(name);
            if (object == null) {
                object = new JsBridgeInterface(this);
                mInterfaceObjects.put(name, object);
            }
            return object;
        }
    }

    public final JsBridgeInterface getJavascriptInterface() {
        return getOrNewInterfaceObject(getJavascriptInterfaceName());
    }

    public abstract String getJavascriptInterfaceName();

    private Object[] findMethod(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        synchronized (mInterfaces) {
            for (Object jsInterface : mInterfaces) {
                try {
                    Method method = jsInterface.getClass().getMethod(name, JSONObject.class, String.class);
                    if (method.isAnnotationPresent(JavascriptInterface.class)) {
                        method.setAccessible(true);
                        return new Object[]{jsInterface, method};
                    }
                } catch (NoSuchMethodException ignored) {
                }
            }
        }
        return null;
    }

    private Object call(Object[] target, String params, String callback) {
        try {
            JSONObject json = TextUtils.isEmpty(params) ? new JSONObject() : new JSONObject(params);
            return ((Method) target[1]).invoke(target[0], json, callback);
        } catch (JSONException | ReflectiveOperationException e) {
            XLLog.d(TAG, "call failed: " + e);
            return null;
        }
    }
}
