/*
 * The only start-up step is asking AppEnv to tune the VM heap.
 */
package com.zenvivel.common;

/**
 * The library's start-up step, run once in the background by {@link AppEnv#startBackgroundTasks()}.
 */
public final class StartupTasks {

    public static void run() {
        AppEnv.tuneVmHeap();
    }
}
