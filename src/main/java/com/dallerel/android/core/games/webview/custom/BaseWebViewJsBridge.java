/*
 * A JavaScript bridge base for game pages that adds three features on top of JsAppBridge. It
 * answers synchronous calls carried in prompt text. It lets a page register a handler that can
 * intercept back presses. It relays broadcast messages to the page as window message events. The
 * broadcast receiver is registered in the constructor and unregistered in onDestroy, so a bridge
 * keeps receiving until it is destroyed. postBridgeMessage is the sending side, and each bridge's
 * postBridgeMessageToWebView is the receiving side.
 */
package com.dallerel.android.core.games.webview.custom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.dallerel.android.core.util.BroadcastUtil;
import com.xl.basic.coreutils.concurrent.XLThreadPool;
import com.xl.basic.coreutils.log.XLLog;
import com.xl.basic.coreutils.misc.UriUtil;
import com.xl.basic.web.jsbridge.JsEvent;
import com.xl.basic.web.jsbridge.JsExecutable;
import com.xl.basic.web.jsbridge.JsFunction;
import com.xl.basic.web.jsbridge.JsStringer;
import com.xl.basic.web.jsbridge.JsSyncMessage;
import com.xl.basic.web.jsbridge.JsWebView;
import com.xl.basic.web.jsbridge.OnceValueCallback;
import com.xl.basic.web.webview.core.JsAppBridge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseWebViewJsBridge extends JsAppBridge {

    private JsEvent mEventOnBackPressed;
    private BroadcastReceiver mPostBridgeMessageReceiver;

    public BaseWebViewJsBridge(Context context, JsWebView webView) {
        super(context, webView);
        initPostBridgeMessage();
    }

    @Override
    public String readResultContent(String prompt, String defaultValue) {
        // Only prompts that start with jsSyncCall: are tried as synchronous calls. When
        // handleSyncMessage declines one, or the prefix is absent, the inherited prompt handling
        // runs. A handled call with a null result returns an empty string rather than null.
        if (prompt != null && prompt.startsWith("jsSyncCall:")) {
            JsSyncMessage msg = new JsSyncMessage(prompt, defaultValue);
            if (handleSyncMessage(msg)) {
                return msg.getResult() == null ? "" : String.valueOf(msg.getResult());
            }
        }
        return super.readResultContent(prompt, defaultValue);
    }

    public JsEvent getEventOnBackPressed() {
        return mEventOnBackPressed;
    }

    public void setEventOnBackPressed(JsEvent eventOnBackPressed) {
        mEventOnBackPressed = eventOnBackPressed;
    }

    public String getUrl() {
        return getJsWebView().getUrl();
    }

    /**
     * Returns whether the back press was handed to the page. The result is false when the bridge
     * is destroyed, when no handler or callback is registered, or when the current URL differs
     * from the one that registered the event, with query strings ignored. Otherwise the page
     * callback is called with value as its only argument. The page's answer arrives later through
     * valueCallback, and it counts as true only when the page replied with the exact string true.
     */
    public boolean canInterceptOnBackPressed(Object value, ValueCallback<Boolean> valueCallback) {
        if (isDestroyed()) {
            return false;
        }
        if (getEventOnBackPressed() == null) {
            return false;
        }
        JsEvent event = getEventOnBackPressed();
        JsFunction callback = event.getCallback();
        if (callback == null) {
            return false;
        }
        String curUrl = getUrl();
        if (!UriUtil.isSameUrlExcludeQuery(curUrl, event.getPageUrl())) {
            XLLog.d("JsBaseBridge", "canInterceptOnBackPressed: false - not same url");
            return false;
        }
        List<Object> args = new ArrayList<>();
        args.add(value);
        callback.setArgs(args);
        callback.setValueCallback(new OnceValueCallback<>(r -> {
            if (valueCallback == null) {
                return;
            }
            boolean intercepted = "true".equals(r);
            postValueCallback(valueCallback, intercepted);
        }));
        return event.postEvent(1000L);
    }

    private void postValueCallback(ValueCallback<Boolean> valueCallback, boolean result) {
        // Delivers the result on the UI thread, whatever thread the page's reply arrived on.
        XLThreadPool.executeOnUiThread(() -> {
            if (valueCallback == null) {
                return;
            }
            valueCallback.onReceiveValue(result);
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPostBridgeMessageReceiver != null) {
            BroadcastUtil.unregisterReceiver(mPostBridgeMessageReceiver);
        }
    }

    /**
     * Listens for bridge message broadcasts and forwards their data to the page,
     * where it arrives through window.addEventListener("message", ...).
     */
    public void initPostBridgeMessage() {
        IntentFilter intentFilter = new IntentFilter("com.dallerel.android.core.ACTION_POST_BRIDGE_MESSAGE");
        mPostBridgeMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String data = intent.getStringExtra("data");
                postBridgeMessageToWebView(data);
            }
        };

        BroadcastUtil.registerReceiver(mPostBridgeMessageReceiver, intentFilter);
    }

    public void postBridgeMessageToWebView(String data) {
        // Empty or null data is dropped. Data that parses as a JSON object is posted as an object,
        // and any other text is posted as the raw string.
        if (TextUtils.isEmpty(data)) return;
        Object bridgeMessage = data;
        try {
            bridgeMessage = new JSONObject(data);
        } catch (JSONException ignored) {
        }
        JsStringer script = new JsStringer();
        script.append("!function(){var params = ");
        // Wrapping the value in a one-element list lets the same array serializer write a
        // JavaScript literal for either a JSONObject or a String. The script then posts params[0]
        // to any origin.
        script.appendJavascriptArray(Collections.singletonList(bridgeMessage));
        script.append("; window.postMessage(params[0], \"*\"); }();");
        // JsScriptBlock returns no value callback, so the script's result is not delivered back.
        evaluateJsCallback(new JsScriptBlock(script.toString()));
    }

    /**
     * Broadcasts a message that every registered bridge posts to its page.
     */
    public static void postBridgeMessage(String msg) {
        if (TextUtils.isEmpty(msg)) return;
        Bundle bundle = new Bundle(9);
        bundle.putString("data", msg);
        // Every bridge that registered in initPostBridgeMessage receives this action and forwards
        // the data extra to its own page.
        BroadcastUtil.sendLocalBroadcast("com.dallerel.android.core.ACTION_POST_BRIDGE_MESSAGE", bundle);
    }

    /**
     * Sends a message whose tp_event is client_account_change and whose data holds the current
     * account info as a JSON object. A JSONException stops the send and is only printed.
     */
    public static void postBridgeClientAccountChange() {
        JSONObject msg = new JSONObject();
        try {
            msg.put("tp_event", "client_account_change");
            msg.put("data", new JSONObject(XLAccountInfo.build().toMap()));
            postBridgeMessage(msg.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps a script string that is already built so it can be passed to evaluateJsCallback.
     */
    static class JsScriptBlock implements JsExecutable {

        String script;

        public JsScriptBlock(String script) {
            this.script = script;
        }

        @Override
        public String toJavascript() {
            return script;
        }

        @Override
        public ValueCallback<String> valueCallback() {
            return null;
        }
    }
}
