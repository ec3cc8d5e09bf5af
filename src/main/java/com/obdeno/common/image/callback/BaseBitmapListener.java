/*
 * Lets bitmap listeners implement only onSuccess by supplying an empty onFailure.
 */
package com.obdeno.common.image.callback;

import android.net.Uri;

public abstract class BaseBitmapListener<T> implements BitmapListener{
    public void onFailure(Uri url, Throwable throwable) {
        
    }
}
