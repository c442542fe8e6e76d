/*
 * The concrete game bridge. It exposes itself to pages under the name XLGameJsBridge and can also
 * attach a separate DSBridge. Construction builds the default and basic interfaces with a user
 * agent taken from the CustomWebView's settings, or the system default for a plain JsWebView. It
 * then lets GameCoreModule register further interfaces. createDSBridge or setDSBridge must run
 * before registerToWebView for the DSBridge object to be added. onDestroy tears down the DSBridge
 * along with the base bridge.
 */
package com.dallerel.android.core.games.webview.custom;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dallerel.android.core.GameCoreModule;
import com.dallerel.android.core.games.webview.WebViewParams;
import com.dallerel.android.core.webview.CustomDSBridge;
import com.dallerel.library.webview.BaseJsApi;
import com.dallerel.library.webview.WebviewConfig;
import com.xl.basic.web.jsbridge.JsBridgeInterface;
import com.xl.basic.web.jsbridge.JsWebView;
import com.xl.basic.web.webview.core.JsInterfaceAppBase;

public class TPGameWebViewJsBridge extends BaseWebViewJsBridge {

    public static String INTERFACE_NAME_XLGAMEJSBRIDGE = "XLGameJsBridge";
    static final String INTERFACE_NAME_OLD = "XLJSWebViewBridge";

    private JsInterfaceCustom mInterfaceDefault;
    private WebViewParams mWebViewParams;
    protected CustomDSBridge mDSBridge;

    public TPGameWebViewJsBridge(Context context, CustomWebView webView) {
        // The CustomWebView is wrapped so the base bridge can drive it through the JsWebView
        // interface.
        super(context, new WebViewWrapper(webView));
        String userAgent = webView.getSettings().getUserAgentString();
        initJsInterfaces(userAgent);
    }

    public TPGameWebViewJsBridge(Context context, JsWebView webView) {
        super(context, webView);
        String userAgent = WebSettings.getDefaultUserAgent(context);
        initJsInterfaces(userAgent);
    }

    protected void initJsInterfaces(String userAgent) {
        mInterfaceDefault = new JsInterfaceCustom(this);
        addInterface(mInterfaceDefault);
        JsInterfaceAppBase basicInterface = new JsInterfaceAppBase(this);
        basicInterface.setUserAgent(userAgent);
        addInterface(basicInterface);

        GameCoreModule.getInstance().onRegisterJsInterface(this);
    }

    @Override
    public String getJavascriptInterfaceName() {
        return INTERFACE_NAME_XLGAMEJSBRIDGE;
    }

    /**
     * Looks up or creates the interface object under the name given by
     * getJavascriptInterfaceNameOld, so a subclass can change that name by overriding it.
     */
    public final JsBridgeInterface getJavascriptInterfaceOld() {
        return getOrNewInterfaceObject(getJavascriptInterfaceNameOld());
    }

    public String getJavascriptInterfaceNameOld() {
        return INTERFACE_NAME_OLD;
    }

    public WebViewParams getWebViewParams() {
        return mWebViewParams;
    }

    public void setWebViewParams(WebViewParams webViewParams) {
        mWebViewParams = webViewParams;
    }

    public CustomDSBridge getDSBridge() {
        return mDSBridge;
    }

    public void setDSBridge(CustomDSBridge dsBridge) {
        mDSBridge = dsBridge;
    }

    public void createDSBridge(WebView webView) {
        // Uses the view's own context, so the JS API is attached only when that context is an
        // Activity.
        createDSBridge(webView.getContext(), webView);
    }

    /**
     * The JS API object is attached only when context is an Activity and WebviewConfig returns a
     * non-null API. Otherwise the DSBridge carries no JS object.
     */
    public void createDSBridge(Context context, WebView webView) {
        mDSBridge = new CustomDSBridge(webView);
        if (context instanceof Activity) {
            BaseJsApi jsApi = WebviewConfig.getInstance().createJsApi((Activity) context, mDSBridge);
            if (jsApi != null) {
                mDSBridge.addJavascriptObject(jsApi, null);
            }
        }
    }

    /**
     * A null view is ignored. The DSBridge interface is added only if a DSBridge exists at this
     * point.
     */
    public void registerToWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        webView.addJavascriptInterface(getJavascriptInterface(), getJavascriptInterfaceName());
        if (mDSBridge != null) {
            webView.addJavascriptInterface(mDSBridge.getJavascriptInterface(), mDSBridge.getJavascriptInterfaceName());
        }
    }

    /**
     * Does something only when the wrapped view is a CustomWebView, as it is for bridges built
     * with the CustomWebView constructor.
     */
    public void refresh() {
        View v = getJsWebView().getView();
        if (v instanceof CustomWebView) {
            ((CustomWebView) v).refresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDSBridge != null) {
            mDSBridge.destroy();
            // Cleared so that getDSBridge returns null and a repeated onDestroy does not destroy
            // the DSBridge twice.
            mDSBridge = null;
        }
    }

    /**
     * Delegates each JsWebView call to the CustomWebView. For evaluateJavascript it passes true as
     * the extra third argument of CustomWebView's overload.
     */
    static class WebViewWrapper implements JsWebView {

        CustomWebView mWebView;

        WebViewWrapper(CustomWebView webView) {
            mWebView = webView;
        }

        @Override
        public View getView() {
            return mWebView;
        }

        @Override
        public void loadUrl(String url) {
            mWebView.loadUrl(url);
        }

        @Override
        public String getUrl() {
            return mWebView.getUrl();
        }

        @Override
        public void evaluateJavascript(String script, ValueCallback<String> valueCallback) {
            mWebView.evaluateJavascript(script, valueCallback, true);
        }
    }
}
