/*
 * Callback that receives a loaded bitmap together with the URI it came from.
 */
package com.obdeno.common.image.callback;

import android.graphics.Bitmap;
import android.net.Uri;

public interface BitmapListener<T> {

    void onSuccess(Uri url, Bitmap bitmap);
}
