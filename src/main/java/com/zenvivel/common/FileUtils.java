/*
 * Creates only the parent folders of the path, never the file itself; a bare name with no parent
 * makes nothing.
 */
package com.zenvivel.common;

import java.io.File;

public final class FileUtils {

    /** Makes the folders that the file at {@code path} needs. */
    public static void ensureDirectory(final String path) {
        File parent = new File(path).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
    }
}
