package com.xl.basic.coreutils.application;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context that the other utilities use.
 */
public class XLApplicationBase {

    private static Application sApplication;

    public static void init(Application application) {
        sApplication = application;
    }

    public static Context getContext() {
        return sApplication;
    }
}
