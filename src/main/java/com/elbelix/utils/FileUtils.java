/*
 * Copies a flat list of asset files into a target directory, and deletes directory trees
 * bottom-up. copyAssetDir maps each asset name to the same name under the target and leaves the
 * byte copy to copyAssetFile. deleteRecursively descends into subdirectories before removing the
 * directory itself.
 */
package com.elbelix.utils;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {

    /**
     * The target directory must already exist, because FileOutputStream does not create parent
     * folders. A file that fails to copy is only logged, and the loop goes on to the next name.
     */
    public static void copyAssetDir(final AssetManager am, final String sPath, final String[] files) {

        for (String f : files) {
            copyAssetFile(am, f, sPath + File.separator + f);
        }

    }

    /**
     * 拷贝assets 目录下的文件
     *
     * @param am      AssetManager
     * @param sPath   assets 中的文件名
     * @param copyPath 目标路径
     */
    private static void copyAssetFile(AssetManager am, String sPath, String copyPath) {

        InputStream is = null;
        OutputStream os = null;
        try {
            is = am.open(sPath);
            os = new FileOutputStream(copyPath);

            // Copies in 1 KB chunks and writes only the count that read returned, so the last
            // partial chunk is copied exactly.
            byte[] buffer = new byte[1024];
            int length = -1;
            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 递归删除
     *
     * @param sPath path of dir
     */
    public static void deleteRecursively(final String sPath) {

        String path = sPath;

        if (!path.endsWith(File.separator)) {
            path = path + File.separator;
        }

        File dirFile = new File(path);
        // Missing paths and plain files return without doing anything; only directories are
        // deleted.
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return;
        }

        File[] files = dirFile.listFiles();
        //遍历删除文件夹下的所有文件(包括子目录)
        for (int index = 0; index < files.length; index++) {
            if (files[index].isFile()) {//删除子文件
                File file = files[index];
                if (file.isFile() && file.exists()) {
                    file.delete();
                }
            } else {//删除子目录
                // Recurses first so the child directory is already empty when it is deleted,
                // because File.delete refuses a non-empty directory.
                deleteRecursively(files[index].getAbsolutePath());
            }
        }

        // Runs after the loop, once the directory should be empty. If any child could not be
        // removed, delete returns false and the directory stays, with no error reported.
        dirFile.delete();

    }

}
