/*
 * Resolves the external storage root once at class load and builds the log file path under it, in
 * a per-channel folder of the app directory.
 */
package com.zenvivel.common;

import android.os.Environment;

import java.io.File;

public final class AppStorage {
    private static final File EXTERNAL_ROOT;
    private static final File APP_DIR;
    private static File sLogDir = null;

    static {
        File rawExternalStorage = Environment.getExternalStorageDirectory();
        String emulated = System.getenv("EMULATED_STORAGE_TARGET");
        if (emulated == null || emulated.length() == 0) {
            emulated = "/storage/emulated";
        }

        // On emulated storage, prefer the path exposed via EXTERNAL_STORAGE
        if (rawExternalStorage.getPath().startsWith(emulated)) {
            // If EXTERNAL_STORAGE is unset, getenv returns null and the File constructor throws,
            // failing class initialisation.
            rawExternalStorage = new File(System.getenv("EXTERNAL_STORAGE"));
        }

        EXTERNAL_ROOT = rawExternalStorage;

        APP_DIR = new File(EXTERNAL_ROOT, "zenvivel");
    }

    public static File getLogFile() {
        // The channel folder is resolved once, so AppEnv.init must have set the channel first; a
        // null channel makes the File constructor throw.
        if (sLogDir == null) {
            sLogDir = new File(APP_DIR, AppEnv.getChannel());
        }

        File result = new File(sLogDir, ".log");
        FileUtils.ensureDirectory(result.getPath());

        return result;
    }
}
