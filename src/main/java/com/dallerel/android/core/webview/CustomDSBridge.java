/*
 * Adapts a JsWebView, or a plain WebView wrapped in WebViewHolder, to the DSBridge-style bridge so
 * that scripts and callbacks run on the main thread. The bridge tracks its own destroyed state and
 * checks it both before and after thread hops, so late calls become no-ops. After destroy() the
 * view, interface object and pending handler messages are released.
 */
package com.dallerel.android.core.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.xl.basic.web.base.Destroyable;
import com.xl.basic.web.jsbridge.JsWebView;

import wendu.dsbridge.DSBridgeLikeImpl;
import wendu.dsbridge.DWebView;

public class CustomDSBridge extends DSBridgeLikeImpl implements Destroyable {

    /**
     * Null once destroy() runs, so every use must check for null.
     */
    private JsWebView mWebView;

    private boolean mDestroyed = false;
    /**
     * Fallback main-thread queue, used only when no view is available to post to.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Built in a field initializer, so it already exists when the constructor body runs.
     */
    private DSBridgeLikeImpl.InnerJavascriptInterface mInterfaceObject = new DSBridgeLikeImpl.InnerJavascriptInterface(this);

    public CustomDSBridge(JsWebView webView) {
        mWebView = webView;
        addInternalJavascriptObject();
    }

    public CustomDSBridge(WebView webView) {
        // Wraps a bare WebView so both constructors share the JsWebView path.
        this(new WebViewHolder(webView));
    }

    @Override
    public Context getContext() {
        // Returns null rather than throwing when the bridge is destroyed or the wrapper has no
        // view.
        if (mWebView == null) {
            return null;
        }
        if (mWebView.getView() == null) {
            return null;
        }
        return mWebView.getView().getContext();
    }

    public final DSBridgeLikeImpl.InnerJavascriptInterface getJavascriptInterface() {
        return mInterfaceObject;
    }

    public final boolean isDestroyed() {
        return mDestroyed;
    }

    @Override
    public final void destroy() {
        // The flag is set first so that runnables already queued see it and skip their work.
        mDestroyed = true;
        onDestroy();
        // This clears only mHandler's queue; runnables posted through View.post stay queued and
        // depend on the isDestroyed check inside them.
        mHandler.removeCallbacksAndMessages(null);
        mWebView = null;
        mInterfaceObject = null;
    }

    @Override
    public void evaluateJavascript(final String script) {
        // Checked here to avoid posting at all, and again inside run() because destroy() may
        // happen before the runnable executes.
        if (isDestroyed()) {
            return;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) {
                    return;
                }
                if (mWebView != null) {
                    mWebView.evaluateJavascript(script, null);
                }
            }
        });
    }

    @Override
    public void clearCache(boolean includeDiskFiles) {
        if (isDestroyed()) {
            return;
        }
        // Only a DWebView exposes clearCache here; any other view type is silently ignored.
        if (mWebView != null && mWebView.getView() instanceof DWebView) {
            ((DWebView) mWebView.getView()).clearCache(includeDiskFiles);
        }
    }

    @Override
    protected void runOnMainThread(Runnable runnable) {
        // Posting through the view ties the runnable to that view's message queue; with no view,
        // the main-looper handler still moves the work onto the main thread.
        if (mWebView != null && mWebView.getView() != null) {
            mWebView.getView().post(runnable);
        } else {
            mHandler.post(runnable);
        }
    }

    public String getJavascriptInterfaceName() {
        // Name under which the interface object is expected to be exposed to page JavaScript.
        return "_dsbridge";
    }

    public void onDestroy() {
    }

    /**
     * Thin JsWebView adapter whose methods all tolerate a null WebView by doing nothing or
     * returning null.
     */
    static class WebViewHolder implements JsWebView {

        WebView mWebView;

        public WebViewHolder(WebView webView) {
            mWebView = webView;
        }

        @Override
        public View getView() {
            return mWebView;
        }

        @Override
        public void loadUrl(String url) {
            if (mWebView != null) {
                mWebView.loadUrl(url);
            }
        }

        @Override
        public String getUrl() {
            if (mWebView != null) {
                return mWebView.getUrl();
            }
            return null;
        }

        @Override
        public void evaluateJavascript(String script, ValueCallback<String> callback) {
            if (mWebView != null) {
                mWebView.evaluateJavascript(script, callback);
            }
        }
    }
}
