/*
 * Hands the base context, then the created application, to XLBasicLibrary at the app's two
 * earliest start points.
 */
package com.dallerel.android.xlbasic;

import android.app.Application;
import android.content.Context;

public class XLBasicApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super, so the base context is attached first.
        XLBasicLibrary.onAttachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        XLBasicLibrary.onApplicationCreate(this, true);
    }
}
