/*
 * Writes a theme's folder tree into one zip named after the package and finds that zip again by
 * the same name. pack walks the tree depth-first through addFiles and stores each file under its
 * path relative to the start folder, joined with forward slashes, so dir/img/a.png becomes
 * img/a.png. On any IOException, including one while closing the stream, pack deletes the partial
 * zip and returns false.
 */
package com.zenvivel.files;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A theme's files packed into one zip file in {@link FilePaths#themeDir}.
 */
public final class ThemeFiles {
    private static final String EXTENSION = ".zip";

    /** Packs everything under {@code dir} into the pack of {@code pkg}, replacing an older one. */
    public static boolean pack(final String dir, final String pkg) {
        File target = new File(FilePaths.themeDir, pkg + EXTENSION);
        // The result of mkdirs is ignored; if the folder cannot be made, opening the stream throws
        // and pack returns false.
        target.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(target))) {
            addFiles(zip, new File(dir), "");
            return true;
        } catch (IOException e) {
            target.delete();
            return false;
        }
    }

    private static void addFiles(final ZipOutputStream zip, final File dir, final String prefix)
            throws IOException {
        File[] files = dir.listFiles();
        // A missing or unreadable start folder gives null here, which leaves the zip with no
        // entries while pack still returns true.
        if (files == null) {
            return;
        }
        // One buffer serves every file at this level; folders that hold no files get no entries of
        // their own.
        byte[] buffer = new byte[8192];
        for (File f : files) {
            if (f.isDirectory()) {
                addFiles(zip, f, prefix + f.getName() + "/");
                continue;
            }
            zip.putNextEntry(new ZipEntry(prefix + f.getName()));
            try (InputStream in = new FileInputStream(f)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    zip.write(buffer, 0, n);
                }
            }
            zip.closeEntry();
        }
    }

    /** Path of the pack of {@code pkg}, or "" when there is none. */
    public static String getPath(final String pkg) {
        File f = new File(FilePaths.themeDir, pkg + EXTENSION);
        return f.isFile() ? f.getPath() : "";
    }
}
