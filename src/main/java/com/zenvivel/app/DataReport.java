package com.zenvivel.app;

import android.os.Environment;

import java.io.File;

/**
 * Folders the library keeps its data in on external storage.
 */
public final class DataReport {
    /** Root folder, ending with a separator. */
    public static final String basePath = Environment.getExternalStorageDirectory().getPath()
            + File.separator + "zenvivel" + File.separator;
    /** Where the lockscreen app's APK is kept. */
    public static final String downloadDir = basePath + "download";
}
