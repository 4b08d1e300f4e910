/*
 * Deletes depth-first, emptying a folder before deleting it, because File.delete fails on a folder
 * that still holds files.
 */
package com.zenvivel.common;

import java.io.File;

public final class FileHelper {

    /** Deletes a file, or a folder with all it holds. */
    public static boolean delete(final File file) {
        // listFiles gives null for a plain file, which ends the recursion; a child that fails to
        // delete shows only through the final false.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    public static boolean delete(final String path) {
        return delete(new File(path));
    }
}
