package com.dallerel.android.core;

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
     * What the host app tells the game core about itself.
     */
    public interface AppHostEnv {
        String getAppLanguageCode();
    }
}
