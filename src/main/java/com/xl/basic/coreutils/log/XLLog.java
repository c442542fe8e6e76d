/*
 * Debug logging to logcat that one volatile flag switches off for every thread.
 */
package com.xl.basic.coreutils.log;

import android.util.Log;

public class XLLog {

    private static volatile boolean sLogOff = false;

    public static void setLogOff(boolean logOff) {
        sLogOff = logOff;
    }

    public static boolean shouldLogcat() {
        return !sLogOff;
    }

    /**
     * Prints nothing while logging is switched off.
     */
    public static void d(String tag, String message) {
        if (shouldLogcat()) {
            Log.d(tag, message);
        }
    }
}
