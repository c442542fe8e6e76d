package com.xl.basic.coreutils.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class XLThreadPool {

    private static final ExecutorService sExecutor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "XLThreadPool");
        thread.setDaemon(true);
        return thread;
    });
    private static Handler sUiHandler;

    /**
     * Runs the task on a background thread.
     */
    public static void execute(Runnable task) {
        sExecutor.execute(task);
    }

    /**
     * Runs the task on the main looper: at once when called there, else posted to it.
     */
    public static void executeOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
            return;
        }
        synchronized (XLThreadPool.class) {
            if (sUiHandler == null) {
                sUiHandler = new Handler(Looper.getMainLooper());
            }
        }
        sUiHandler.post(task);
    }
}
