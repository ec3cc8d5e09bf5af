package com.obdeno.common.qrcode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Writes bitmaps as JPEG files. */
public class BitmapSaver {

    /** Saves the bitmap to path; returns the path, or "" when it could not be written. */
    public static String save(Bitmap bitmap, String path) {
        return write(bitmap, path, 100) ? path : "";
    }

    /**
     * Scales the image at src down to fit width x height (a bound of 0 or less leaves that side
     * free) and saves it at quality percent (at most 100).
     */
    public static void compressAndSave(String src, String dst, int width, int height, int percent) {
        Bitmap bitmap = BitmapFactory.decodeFile(src);
        if (bitmap == null) {
            return;
        }
        float scale = Math.min(1f, Math.min(width > 0 ? width / (float) bitmap.getWidth() : 1f,
                height > 0 ? height / (float) bitmap.getHeight() : 1f));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        write(scaled, dst, Math.min(percent, 100));
    }

    private static boolean write(Bitmap bitmap, String path, int quality) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
