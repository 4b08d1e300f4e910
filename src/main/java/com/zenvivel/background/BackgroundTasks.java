/*
 * start does nothing, so calling it any number of times has no effect.
 */
package com.zenvivel.background;

/**
 * Background work the library starts with the application. This theme gives it none.
 */
public final class BackgroundTasks {

    public static void start() {
    }
}
