/*
 * Wraps the Fresco image pipeline to fetch decoded bitmaps with a callback, clear or evict cached
 * images, and show images in a SimpleDraweeView. Any URL containing ".gif" gets a controller that
 * autoplays animations. For resized loading, a ResizeListener is attached to the drawee
 * controller; when the final image is set, it fills in any requested dimension that is zero or
 * negative from the image's aspect ratio and writes the view's layout params. Every call reaches
 * the pipeline through Fresco's global factory, so Fresco must be initialized first.
 */
package com.obdeno.common.image

import android.graphics.Bitmap
import android.graphics.drawable.Animatable
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.view.ViewGroup
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.core.ImagePipelineFactory
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.obdeno.common.image.callback.BaseBitmapListener
import com.obdeno.common.image.callback.BitmapListener
import com.obdeno.common.util.Logger

object ImageLoader {
    // Sizes the view from the loaded image's aspect ratio when a target dimension is not given
    class ResizeListener(private val height: Int, private val width: Int,
                         private val layoutParams: ViewGroup.LayoutParams, private val view: SimpleDraweeView) : BaseControllerListener<ImageInfo>() {

        override fun onFinalImageSet(id: String, imageInfo: ImageInfo?, animatable: Animatable?) {
            resizeImage(id = id, imageInfo = imageInfo, animatable = animatable)
        }

        override fun onIntermediateImageSet(id: String, imageInfo: ImageInfo?) {
            logIntermediate(id = id, imageInfo = imageInfo)
        }

        /**
         * The id and animatable parameters are accepted but not used; only the image size and the
         * requested dimensions decide the result.
         */
        private fun resizeImage(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
            if (imageInfo == null) {
                return
            }
            val height = imageInfo.height
            val width = imageInfo.width
            if (this.height <= 0) {
                // Example: requested width 300, height 0, image 600x400 gives 400*300/600.0 = 200.
                // With neither dimension requested, this reduces to the image's own height.
                layoutParams.height = (height * (if (this.width > 0) this.width else width) / width.toFloat()).toInt()
            } else {
                layoutParams.height = this.height
            }
            if (this.width <= 0) {
                // Mirrors the height case. Example: requested height 200, width 0, image 600x400
                // gives 600*200/400.0 = 300.
                layoutParams.width = (width * (if (this.height > 0) this.height else height) / height.toFloat()).toInt()
            } else {
                layoutParams.width = this.width
            }
            // Reassigning the params, rather than only mutating them, makes the view pick up the
            // new size.
            view.layoutParams = layoutParams
        }
        private fun logIntermediate(id: String?, imageInfo: ImageInfo?) {
            Log.d("TAG", "Intermediate image received")
        }
        override fun onFailure(id: String, throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    @JvmStatic
    fun loadBitmap(url: String?, listener: BitmapListener<*>?) {
        // An empty or null URL is logged and dropped, and the listener is never called.
        if (TextUtils.isEmpty(url)) {
            Logger.e("url is null or empty")
            return
        }
        val imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .build()
        val imagePipeline = ImagePipelineFactory.getInstance().imagePipeline
        val dataSource = imagePipeline.fetchDecodedImage(imageRequest, null)
        // The subscriber runs on CallerThreadExecutor, so callbacks run on whichever thread
        // delivers the result, not necessarily the main thread.
        dataSource.subscribe(object : BaseBitmapDataSubscriber() {
            override fun onNewResultImpl(bitmap: Bitmap?) {
                // A null or recycled bitmap is skipped silently, so the listener gets neither
                // success nor failure.
                if (bitmap != null && !bitmap.isRecycled) {
                    Logger.d("Bitmap:[height=" + bitmap.height
                            + ",width=" + bitmap.width + "]")
                    listener?.onSuccess(Uri.parse(url), bitmap)
                }
            }

            override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
                // Failure is reported only when the listener is a BaseBitmapListener. Other
                // BitmapListener types hear nothing on failure.
                if (listener != null) {
                    (listener as? BaseBitmapListener<*>)?.onFailure(Uri.parse(url), Throwable("下载失败"))
                }
            }
        }, com.facebook.common.executors.CallerThreadExecutor.getInstance())
    }

    @JvmStatic
    fun clearCache() {
        ImagePipelineFactory.getInstance().imagePipeline.clearCaches()
    }

    fun evictFromCache(url: String?) {
        val uri = Uri.parse(url)
        val imagePipeline = ImagePipelineFactory.getInstance().imagePipeline
        // Removes the URI from the memory cache and the disk cache, then calls the combined
        // eviction, so no cached copy is reused on the next load.
        imagePipeline.evictFromMemoryCache(uri)
        imagePipeline.evictFromDiskCache(uri)
        imagePipeline.evictFromCache(uri)
    }

    fun loadImage(simpleDraweeView: SimpleDraweeView, imgUrl: String) {
        // The check is a substring match, so ".gif" anywhere in the URL, including a query string,
        // selects the animated path.
        if (imgUrl.contains(".gif")) {
            val imgUri = Uri.parse(imgUrl)
            val draweeController = Fresco.newDraweeControllerBuilder()
                    .setUri(imgUri)
                    .setAutoPlayAnimations(true)
                    .build()
            simpleDraweeView.controller = draweeController
        } else {
            simpleDraweeView.setImageURI(imgUrl)
        }
    }

    /**
     * A width or height of 0 means that dimension is computed from the image's aspect ratio once
     * it loads.
     */
    fun loadResizedImage(simpleDraweeView: SimpleDraweeView, url: String?, width: Int = 0, height: Int = 0) {
        if (url == null) {
            return
        }
        // These layout params are captured now and mutated later by the listener, so the view must
        // already have params attached.
        val layoutParams = simpleDraweeView.layoutParams
        val controllerListener = ImageLoader.ResizeListener(height, width, layoutParams, simpleDraweeView)
        val uri = Uri.parse(url)
        val request = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setControllerListener(controllerListener)
        if (url.contains(".gif")) {
            request.setAutoPlayAnimations(true)
        }
        val controller = request.build()
        simpleDraweeView.controller = controller
    }
}
