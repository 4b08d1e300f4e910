/*
 * Reads and writes single values in one private preferences file named common_config, fetched
 * again from AppEnv's context on every call, so AppEnv must be initialised before any method here
 * runs.
 */
package com.zenvivel.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvivel.common.AppEnv;

/**
 * Key-value settings kept in the application's shared preferences.
 */
public final class PrefsStore {
    private static final String PREFS_NAME = "common_config";

    private static SharedPreferences prefs() {
        return AppEnv.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(final String key, final boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static String getString(final String key, final String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(final String key, final String value) {
        // apply saves in the background and returns before the value is on disk, but a get that
        // follows in the same process already sees the new value.
        prefs().edit().putString(key, value).apply();
    }

    public static void putBoolean(final String key, final boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
