package com.obdeno.common.util;

import java.io.File;
import java.util.Locale;

/** Size of a folder as text. */
public class FileUtils {

    /** "0Kb" for an empty or missing folder, else Kb or Mb with two decimals. */
    public static String getFolderSize(String path) {
        long size = sizeOf(new File(path));
        if (size < 1024 * 1024) {
            return size == 0 ? "0Kb" : String.format(Locale.US, "%.2fKb", size / 1024f);
        }
        return String.format(Locale.US, "%.2fMb", size / 1024f / 1024f);
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += sizeOf(f);
            }
        }
        return size;
    }
}
