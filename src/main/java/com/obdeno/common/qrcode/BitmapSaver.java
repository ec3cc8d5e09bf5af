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

    /** Scales the image at src down to fit width x height and saves it at quality percent. */
    public static void compressAndSave(String src, String dst, int width, int height, int percent) {
        Bitmap bitmap = BitmapFactory.decodeFile(src);
        if (bitmap == null) {
            return;
        }
        float scale = Math.min(1f, Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        write(scaled, dst, percent);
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
