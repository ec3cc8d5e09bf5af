// Stand-in for the image-cropper library's crop screen (not served by any registry). It has no UI: it
// decodes the source image, cuts the largest centred rectangle of the requested aspect ratio, scales it
// down to fit the maximum result size, writes it to the destination Uri and finishes with RESULT_OK and the
// output Uri (UCrop.EXTRA_OUTPUT_URI), or with UCrop.RESULT_ERROR if any step fails.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    // Gesture kinds for UCrop.Options.setAllowedGestures (the stand-in has no gestures).
    public static final int NONE = 0;
    public static final int SCALE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Uri src = in.getParcelableExtra(UCrop.EXTRA_SOURCE);
        Uri dst = in.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            if (src == null || dst == null) throw new IOException("source or destination missing");
            Bitmap out = crop(src, in.getFloatExtra(UCrop.EXTRA_RATIO_X, 0), in.getFloatExtra(UCrop.EXTRA_RATIO_Y, 0),
                    in.getIntExtra(UCrop.EXTRA_MAX_W, 0), in.getIntExtra(UCrop.EXTRA_MAX_H, 0));
            String format = in.getStringExtra(UCrop.EXTRA_FORMAT);
            OutputStream os = "file".equals(dst.getScheme()) ? new FileOutputStream(dst.getPath())
                    : getContentResolver().openOutputStream(dst);
            if (os == null) throw new IOException("cannot write " + dst);
            try {
                out.compress(format == null ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.valueOf(format),
                        in.getIntExtra(UCrop.EXTRA_QUALITY, 90), os);
            } finally {
                os.close();
            }
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, dst));
        } catch (Exception e) {
            Log.w("UCropActivity", "crop failed", e);
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra("crop.error", e.toString()));
        }
        finish();
    }

    private Bitmap crop(Uri src, float ratioX, float ratioY, int maxW, int maxH) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(src, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw new IOException("not an image: " + src);
        // Largest centred rectangle of the ratio, in source pixels (no ratio: the whole image).
        float[] rect = centred(bounds.outWidth, bounds.outHeight, ratioX, ratioY);
        // Decode at a power-of-two reduction that still leaves at least the maximum size to crop from.
        int sample = 1;
        while (maxW > 0 && maxH > 0 && rect[2] / (sample * 2) >= maxW && rect[3] / (sample * 2) >= maxH) sample *= 2;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap full = decode(src, opts);
        if (full == null) throw new IOException("cannot decode " + src);
        float[] r = centred(full.getWidth(), full.getHeight(), ratioX, ratioY);
        int w = Math.max(1, Math.round(r[2])), h = Math.max(1, Math.round(r[3]));
        float scale = 1f;
        if (maxW > 0) scale = Math.min(scale, maxW / (float) w);
        if (maxH > 0) scale = Math.min(scale, maxH / (float) h);
        Matrix m = new Matrix();
        if (scale < 1f) m.setScale(scale, scale);
        return Bitmap.createBitmap(full, Math.round(r[0]), Math.round(r[1]),
                Math.min(w, full.getWidth() - Math.round(r[0])), Math.min(h, full.getHeight() - Math.round(r[1])), m, true);
    }

    // {x, y, width, height} of the largest rectangle of ratioX:ratioY centred in width x height.
    private static float[] centred(int width, int height, float ratioX, float ratioY) {
        float cw = width, ch = height;
        if (ratioX > 0 && ratioY > 0) {
            float ratio = ratioX / ratioY;
            if (width / (float) height > ratio) cw = height * ratio;
            else ch = width / ratio;
        }
        return new float[]{(width - cw) / 2f, (height - ch) / 2f, cw, ch};
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options opts) throws IOException {
        InputStream is = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
                : getContentResolver().openInputStream(uri);
        if (is == null) throw new IOException("cannot read " + uri);
        try {
            return BitmapFactory.decodeStream(is, null, opts);
        } finally {
            is.close();
        }
    }
}
