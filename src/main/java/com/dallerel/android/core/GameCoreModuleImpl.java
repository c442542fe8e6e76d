package com.dallerel.android.core;

import android.app.Application;
import android.content.Context;

import com.xl.basic.coreutils.application.XLApplicationBase;

import java.util.Locale;

public class GameCoreModuleImpl extends GameCoreModule {

    private final AppHostEnv mAppHostEnv = () -> {
        Context context = XLApplicationBase.getContext();
        Locale locale = context == null ? Locale.getDefault()
                : context.getResources().getConfiguration().getLocales().get(0);
        return locale.getLanguage();
    };

    public static void registerImplements() {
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
}
