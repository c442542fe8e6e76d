package com.dallerel.android.core;

import android.app.Application;
import android.content.Context;

import androidx.core.os.ConfigurationCompat;

import com.xl.basic.appcustom.base.AppCustomBase;
import com.xl.basic.appcustom.impls.teenpatti.TeenpattiInfoManager;
import com.xl.basic.coreutils.application.XLApplicationBase;

import java.util.Locale;

public class GameCoreModuleImpl extends GameCoreModule {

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
