/*
 * Helpers for downloaded files: where a URL's file is saved, whether its MD5 matches, and deleting
 * it.
 */
package com.qualeria.base.stats;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class FileUtils {

    /**
     * The path a download of this URL is saved to: the URL's file name in the app's external files.
     */
    public static String buildFilePath(Context context, String url) {
        return new File(context.getExternalFilesDir(null), Uri.parse(url).getLastPathSegment()).getPath();
    }

    public static boolean isFileMd5Match(String path, String md5) {
        File file = new File(path);
        // An empty expected hash, or a path that is missing or a directory, gives false before any
        // reading.
        if (TextUtils.isEmpty(md5) || !file.isFile()) {
            return false;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                digest.update(buffer, 0, count);
            }
            // BigInteger drops leading zeros, so %032x pads the hex back to 32 digits; the
            // comparison ignores case.
            return String.format("%032x", new BigInteger(1, digest.digest())).equalsIgnoreCase(md5);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }
}
