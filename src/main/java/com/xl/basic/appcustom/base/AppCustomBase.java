package com.xl.basic.appcustom.base;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An app customisation, registered under its name.
 */
public abstract class AppCustomBase {

    private static final Map<String, AppCustomBase> sImplementations = new ConcurrentHashMap<>();
    private static volatile Context sBaseContext;

    public static void register(String name, AppCustomBase implementation) {
        sImplementations.put(name, implementation);
    }

    public static AppCustomBase implementationOf(String name) {
        return sImplementations.get(name);
    }

    /**
     * Keeps the app's base context, which implementations read their options from.
     */
    public static void onAttachBaseContext(Context context) {
        sBaseContext = context;
    }

    protected static Context getBaseContext() {
        return sBaseContext;
    }

    public abstract AppCustomOptions getAppCustomOptions();
}
