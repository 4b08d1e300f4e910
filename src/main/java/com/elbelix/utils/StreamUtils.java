/*
 * Reads a whole InputStream into a String using the platform default charset, then closes the
 * stream.
 */
package com.elbelix.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 读取流工具类
 */
public final class StreamUtils {

    /**
     * Returns the empty string if reading fails, dropping any bytes already read. Close is
     * attempted in finally, and errors from it are ignored.
     */
    public static String readStreamToString(InputStream is) {

        String ret = "";
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length = -1;
            while ((length = is.read(buffer)) != -1) {
                bos.write(buffer, 0, length);
            }
            byte[] data = bos.toByteArray();
            ret = new String(data);
        } catch (Exception e) {

        } finally {
            try {
                is.close();
            } catch (Exception e) {
            }
        }
        return ret;
    }
}
