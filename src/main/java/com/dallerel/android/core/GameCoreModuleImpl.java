/*
 * Supplies the game core's concrete module. It reports the host app's language, lets game pages
 * ask for that language through the JS bridge, and broadcasts activity results to the pages as
 * bridge messages. initGameCoreModule initialises the application base and then installs this
 * class as the shared instance through registerImplements.
 */
package com.dallerel.android.core;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import androidx.core.os.ConfigurationCompat;

import com.dallerel.android.core.games.webview.custom.BaseWebViewJsBridge;
import com.dallerel.android.core.games.webview.custom.TPGameWebViewJsBridge;
import com.xl.basic.appcustom.base.AppCustomBase;
import com.xl.basic.appcustom.impls.teenpatti.TeenpattiInfoManager;
import com.xl.basic.coreutils.application.XLApplicationBase;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GameCoreModuleImpl extends GameCoreModule {

    /**
     * Read on every call, so the language follows the current configuration. The first configured
     * locale wins, and Locale.getDefault() stands in when there is no context; for en_US the
     * result is "en".
     */
    private final AppHostEnv mAppHostEnv = () -> {
        Context context = XLApplicationBase.getContext();
        Locale locale = context == null ? Locale.getDefault()
                : ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0);
        return locale.getLanguage();
    };

    /**
     * Makes this the GameCoreModule and registers the AppCustom implementations.
     */
    public static void registerImplements() {
        AppCustomBase.register(TeenpattiInfoManager.NAME, TeenpattiInfoManager.getInstance());
        // Repeated calls keep the existing instance and only register the AppCustom implementation
        // again.
        if (!(sInstance instanceof GameCoreModuleImpl)) {
            sInstance = new GameCoreModuleImpl();
        }
    }

    public static void initGameCoreModule(Application application) {
        XLApplicationBase.init(application);
        registerImplements();
    }

    @Override
    public AppHostEnv getAppHostEnv() {
        return mAppHostEnv;
    }

    /**
     * The page can ask for the host app's language: sync call "getAppLanguageCode".
     */
    @Override
    public void onRegisterJsInterface(TPGameWebViewJsBridge bridge) {
        bridge.addInterface(new Object() {
            @JavascriptInterface
            public String getAppLanguageCode(JSONObject params, String callback) {
                // The page's params and callback are unused; the answer is the method's return
                // value.
                return getAppHostEnv().getAppLanguageCode();
            }
        });
    }

    /**
     * Every open game page gets {"tp_event":"activity_result","data":{"requestCode":..,"resultCode":..}}.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        JSONObject msg = new JSONObject();
        try {
            msg.put("tp_event", "activity_result");
            // Only the two codes are sent; the Intent's data is not.
            msg.put("data", new JSONObject().put("requestCode", requestCode).put("resultCode", resultCode));
        } catch (JSONException ignored) {
        }
        BaseWebViewJsBridge.postBridgeMessage(msg.toString());
    }
}
