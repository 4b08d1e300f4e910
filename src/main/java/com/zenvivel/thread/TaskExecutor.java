/*
 * Background work goes to one shared cached pool, which reuses idle threads and adds new ones as
 * needed; main-thread work goes through a Handler on the main looper.
 */
package com.zenvivel.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on a background thread or on the main thread.
 */
public final class TaskExecutor {
    private static final ExecutorService sBackground = Executors.newCachedThreadPool();

    public static void execute(final Runnable task) {
        sBackground.execute(task);
    }

    /** Runs the task now when called on the main thread, else posts it there. */
    public static void runOnUiThread(final Runnable task) {
        // Comparing loopers tells whether the caller is on the main thread; there the task runs
        // inline instead of waiting behind queued messages.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            post(task);
        }
    }

    public static void post(final Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
