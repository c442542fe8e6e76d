/*
 * True when an activity is null, finishing or destroyed, so callers can skip touching it.
 */
package com.xl.basic.coreutils.android;

import android.app.Activity;

public class AndroidUtil {

    public static boolean isActivityFinishingOrDestroyed(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
