package com.dallerel.android.core;

import android.content.Intent;

import com.dallerel.android.core.games.webview.custom.TPGameWebViewJsBridge;

/**
 * The game core's entry point; GameCoreModuleImpl.registerImplements() sets the instance.
 */
public abstract class GameCoreModule {

    static GameCoreModule sInstance;

    public static GameCoreModule getInstance() {
        return sInstance;
    }

    public abstract AppHostEnv getAppHostEnv();

    /**
     * Lets the game core add its own interfaces to a new game page bridge.
     */
    public abstract void onRegisterJsInterface(TPGameWebViewJsBridge bridge);

    /**
     * A game page activity's result, handed on to the game core.
     */
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * What the host app tells the game core about itself.
     */
    public interface AppHostEnv {
        String getAppLanguageCode();
    }
}
