/*
 * Image-load listener that puts a successfully loaded bitmap into the ImageView held by a shared
 * reference.
 */
package com.jalmerio.ansquestion.view.widget

import android.graphics.Bitmap
import android.net.Uri
import android.widget.ImageView
import com.obdeno.common.image.callback.BaseBitmapListener
import kotlin.jvm.internal.Ref

class BannerImageLoadCallback(private val imageRef: Ref.ObjectRef<ImageView?>) :
    BaseBitmapListener<Bitmap>() {
    override fun onSuccess(uri: Uri, bitmap: Bitmap) {
        // The reference is read when the load succeeds, so a view cleared to null by then is
        // skipped.
        imageRef.element?.setImageBitmap(bitmap)
    }
}
