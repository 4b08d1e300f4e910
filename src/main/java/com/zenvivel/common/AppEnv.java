/*
 * Holds the process-wide application context, channel and app name, plus small startup helpers.
 * init must run before getContext or getAppPackageName, which throw IllegalStateException
 * otherwise; startBackgroundTasks queues startup and background work on TaskExecutor, and
 * tuneVmHeap adjusts the VM heap through reflection.
 */
package com.zenvivel.common;

import android.content.Context;
import android.os.Build;

import com.zenvivel.background.BackgroundTasks;
import com.zenvivel.thread.TaskExecutor;

import java.io.Closeable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class AppEnv {
    static Context appContext = null;
    static String channel = null;
    static String appName = null;

    static Integer sVersionCode = null;
    static String sProcessName = null;


    /**
     * Stores the references as given and replaces earlier values on a repeat call.
     */
    public static void init(final Context context, final String channel, final String appName) {
        appContext = context;
        AppEnv.channel = channel;
        AppEnv.appName = appName;

    }

    public static Context getContext() {

        if (appContext == null) {
            throw new IllegalStateException("Common library is used before initialize!");
        }

        return appContext;
    }
    public static String getChannel() {
        return channel;
    }

    /**
     * Queues StartupTasks.run and BackgroundTasks.start as two separate jobs; whether they overlap
     * depends on TaskExecutor.
     */
    public static void startBackgroundTasks() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                StartupTasks.run();
            }
        });
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                BackgroundTasks.start();
            }
        });
    }

    private static Boolean sVmTuned = null;

    /**
     * Looks up VMRuntime by reflection and sets a minimum heap of 8 MB on SDK 10 and below or 12
     * MB above, e.g. 12 * 1024 * 1024 = 12582912 bytes, with a target utilization of 0.85. Any
     * reflection failure is caught and ignored, so on runtimes lacking these methods the call does
     * nothing.
     */
    public static void tuneVmHeap() {
        try {
            final Class<?> vmRuntime =
                    ClassLoader.getSystemClassLoader().loadClass("dalvik.system.VMRuntime");

            final Method getRuntimeMethod = vmRuntime.getMethod("getRuntime");
            final Method setMinHeapMethod =
                    vmRuntime.getMethod("setMinimumHeapSize", Long.TYPE);
            final Method setHeapUtilizationMethod =
                    vmRuntime.getMethod("setTargetHeapUtilization", Float.TYPE);

            int minHeap;
            if (Build.VERSION.SDK_INT <= 10) {
                minHeap = 8;
            } else {
                minHeap = 12;
            }

            final Object runtime = getRuntimeMethod.invoke(null, (Object[]) null);
            setMinHeapMethod.invoke(runtime, Long.valueOf(minHeap * 1024 * 1024));
            setHeapUtilizationMethod.invoke(runtime, Float.valueOf(0.85f));
            com.zenvivel.log.Logger.debug("set vm parameters done");
        } catch (final ClassNotFoundException e) {
        } catch (final SecurityException e) {
        } catch (final NoSuchMethodException e) {
        } catch (final IllegalArgumentException e) {
        } catch (final IllegalAccessException e) {
        } catch (final InvocationTargetException e) {
        }
    }

    public static void closeQuietly(final Closeable closeable) {
        // A null closeable is ignored, and any Throwable from close is swallowed.
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (final Throwable t) {
            // Do nothing
        }
    }

    public static String getAppPackageName() {
        return getContext().getPackageName();
    }
}
