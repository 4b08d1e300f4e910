/*
 * Writes debug messages to logcat under the current tag and, while toFile is set, also appends
 * them to AppStorage's log file; nothing is written while enabled is false.
 */
package com.zenvivel.log;

import android.util.Log;

import com.zenvivel.common.AppStorage;

import java.io.FileWriter;
import java.io.IOException;

/**
 * Debug log, set up by {@link com.zenvivel.app.AppBootstrap}.
 */
public final class Logger {
    public static boolean enabled;
    public static boolean toFile;
    public static String tag = "Logger";

    public static void debug(final String msg) {
        if (!enabled) {
            return;
        }
        Log.d(tag, msg);
        if (toFile) {
            // The file is opened in append mode for each message; a write failure is logged as a
            // warning and never thrown to the caller.
            try (FileWriter writer = new FileWriter(AppStorage.getLogFile(), true)) {
                writer.write(tag + ": " + msg + "\n");
            } catch (IOException e) {
                Log.w(tag, "log file not written", e);
            }
        }
    }
}
