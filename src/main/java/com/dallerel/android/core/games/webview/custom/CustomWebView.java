/*
 * Wraps a dsbridge web view in a frame layout, with JavaScript and DOM storage on, and pairs it
 * with a TPGameWebViewJsBridge built for this wrapper. Prompts from the page go to the bridge
 * first, and the default handling applies only when the bridge has no answer. destroy releases the
 * bridge and then the web view. After that the null-checked calls do nothing, while getSettings
 * and setWebViewClient still need a live web view.
 */
package com.dallerel.android.core.games.webview.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import wendu.dsbridge.DWebView;

/**
 * The page's web view with its own JS bridge; the page's prompts are answered by the bridge.
 */
public class CustomWebView extends FrameLayout {

    private DWebView mWebView;
    private TPGameWebViewJsBridge mJsBridge;
    /**
     * Off by default, so catchError has no effect until setScriptCrashReport(true) is called.
     */
    private boolean mScriptCrashReport = false;

    public CustomWebView(Context context) {
        this(context, null);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWebView = new DWebView(context);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Built after the web view has been added, and given this wrapper rather than the inner
        // view.
        mJsBridge = new TPGameWebViewJsBridge(context, this);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                                      JsPromptResult result) {
                // A non-null content means the bridge recognised the prompt, and the page then
                // gets that text as the prompt's value. The null check covers prompts that arrive
                // after destroy.
                String content = mJsBridge == null ? null : mJsBridge.readResultContent(message, defaultValue);
                if (content != null) {
                    result.confirm(content);
                    return true;
                }
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });
    }

    public DWebView getWebView() {
        return mWebView;
    }

    public TPGameWebViewJsBridge getJsBridge() {
        return mJsBridge;
    }

    public WebSettings getSettings() {
        return mWebView.getSettings();
    }

    public void setWebViewClient(WebViewClient client) {
        mWebView.setWebViewClient(client);
    }

    /**
     * When on, scripts run with catchError catch their exceptions and report them to the console.
     */
    public void setScriptCrashReport(boolean scriptCrashReport) {
        mScriptCrashReport = scriptCrashReport;
    }

    public void loadUrl(String url) {
        if (mWebView != null) {
            mWebView.loadUrl(url);
        }
    }

    public String getUrl() {
        return mWebView == null ? null : mWebView.getUrl();
    }

    public void evaluateJavascript(String script, ValueCallback<String> callback, boolean catchError) {
        if (mWebView == null) {
            return;
        }
        if (catchError && mScriptCrashReport) {
            // Example: "start()" becomes try{start()}catch(e){console.error('script crash: ' +
            // e);}, so an exception is logged to the console instead of being thrown.
            script = "try{" + script + "}catch(e){console.error('script crash: ' + e);}";
        }
        mWebView.evaluateJavascript(script, callback);
    }

    public void refresh() {
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    public void onPause() {
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    public void onResume() {
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    public void destroy() {
        if (mJsBridge != null) {
            mJsBridge.destroy();
            mJsBridge = null;
        }
        if (mWebView != null) {
            removeView(mWebView);
            mWebView.destroy();
            // With both fields nulled, the guarded methods become no-ops and a second destroy does
            // nothing.
            mWebView = null;
        }
    }
}
