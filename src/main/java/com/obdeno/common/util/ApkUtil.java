/*
 * Static file helpers: clearDir and deleteFile call each other to remove a folder tree depth
 * first, ensureDirectory creates missing folders, isApkValid lets the package manager parse an
 * archive, and getFilePathFromUri turns a Uri into a path.
 */
package com.obdeno.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/** Files for downloads and caches, and a check that a downloaded APK can be read. */
public class ApkUtil {

    public static void clearDir(String path) {
        File[] files = new File(path).listFiles();
        // listFiles gives null when the path is not a folder or cannot be read, and then nothing
        // is deleted.
        if (files != null) {
            for (File f : files) {
                deleteFile(f.getPath());
            }
        }
    }

    public static void deleteFile(String path) {
        File file = new File(path);
        // A folder is emptied first because File.delete removes only empty folders; its result is
        // not checked.
        if (file.isDirectory()) {
            clearDir(path);
        }
        file.delete();
    }

    public static void ensureDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static boolean isApkValid(Context context, String path) {
        // getPackageArchiveInfo returns null for a missing or unparsable archive, so null means
        // invalid.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
        return info != null;
    }

    /** The file path behind a content or file Uri, or null. */
    public static String getFilePathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Other schemes go through the content resolver, reading the DATA column of the first row;
        // no cursor or no row leaves null.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
