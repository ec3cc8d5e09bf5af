// Stand-in for the image-cropper library (not served by any registry): collects the source and destination
// Uris, aspect ratio, maximum size and output options, and starts UCropActivity, which does the crop. On
// success the result Intent holds the output Uri under EXTRA_OUTPUT_URI; on failure the result code is
// RESULT_ERROR.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

public class UCrop {
    public static final int REQUEST_CROP = 5001;
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER;
    public static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri"; // the key the app reads
    static final String EXTRA_SOURCE = "crop.source", EXTRA_RATIO_X = "crop.ratioX", EXTRA_RATIO_Y = "crop.ratioY",
            EXTRA_MAX_W = "crop.maxWidth", EXTRA_MAX_H = "crop.maxHeight", EXTRA_FORMAT = "crop.format",
            EXTRA_QUALITY = "crop.quality";

    private final Intent intent = new Intent();

    private UCrop(Uri source, Uri destination) {
        intent.putExtra(EXTRA_SOURCE, source).putExtra(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    // Crop to the source image's own ratio (that is, no ratio: the whole image).
    public UCrop useSourceImageAspectRatio() {
        intent.putExtra(EXTRA_RATIO_X, 0f).putExtra(EXTRA_RATIO_Y, 0f);
        return this;
    }

    public UCrop withAspectRatio(float x, float y) {
        intent.putExtra(EXTRA_RATIO_X, x).putExtra(EXTRA_RATIO_Y, y);
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        intent.putExtra(EXTRA_MAX_W, width).putExtra(EXTRA_MAX_H, height);
        return this;
    }

    public UCrop withOptions(Options options) {
        intent.putExtra(EXTRA_FORMAT, options.format.name()).putExtra(EXTRA_QUALITY, options.quality);
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(intent.setClass(activity, UCropActivity.class), REQUEST_CROP);
    }

    // Output settings; gestures and zoom limit are kept for the call sites only (the stand-in has no UI).
    public static class Options {
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        int quality = 90;

        public void setCompressionQuality(int quality) { this.quality = quality; }

        public void setCompressionFormat(Bitmap.CompressFormat format) { this.format = format; }

        public void setAllowedGestures(int scale, int rotate, int all) { }

        public void setMaxScaleMultiplier(float multiplier) { }
    }
}
