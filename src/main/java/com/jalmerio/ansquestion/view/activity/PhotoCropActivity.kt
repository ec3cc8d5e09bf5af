/*
 * Base activity that gets an image path from the camera or the gallery, optionally passing the
 * image through a uCrop screen first. openCamera and openGallery start an outside app with a
 * request code. onActivityResult routes the result by that code, either straight to
 * onImageSelected or into cropImage and startCrop. The uCrop result comes back under
 * UCrop.REQUEST_CROP and ends in onCropResult. Subclasses set needCrop before opening a source and
 * override onImageSelected to receive the final path, while imgName and destinationUri carry the
 * camera file name and the crop target from launch to result.
 */
package com.jalmerio.ansquestion.view.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.obdeno.common.util.ApkUtil
import com.obdeno.common.util.Logger
import com.obdeno.common.util.ToastUtils
import com.jalmerio.ansquestion.base.model.AppConstants
import com.jalmerio.ansquestion.base.model.ConfigKeys as Constant
import com.jalmerio.ansquestion.base.view.App
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

abstract class PhotoCropActivity : AppCompatActivity() {
    companion object {

        /**
         * Request codes that onActivityResult uses to tell camera results from gallery results;
         * uCrop results arrive under UCrop.REQUEST_CROP instead.
         */
        private var CAMERA_REQUEST_CODE = 1
        private var GALLERY_REQUEST_CODE = 2

        /**
         * Computed once when the companion is initialised, which also creates the photo folder
         * under the app cache through cacheDirPath; camera output files are written here.
         */
        private val cameraDir = cacheDirPath()
        /**
         * Must equal the authority of the app's FileProvider, otherwise FileProvider.getUriForFile
         * in openCamera throws.
         */
        private val authority =  App.getInstance().packageName + ".fileprovider"

        /** 获取缓存目录 */
        fun cacheDirPath(): String {
            // Built from the application's cache directory so it needs no activity instance, and
            // the folder is ensured to exist before the path is returned.
            val cacheFile =
                File(App.getInstance().cacheDir, AppConstants.PathConfig.instance.getCachePhotoDir())

            ApkUtil.ensureDirectory(cacheFile.absolutePath)
            return cacheFile.absolutePath
        }

        /** 给能处理该 Intent 的应用授予读写 Uri 的权限 */
        private fun grantToResolvers(intent: Intent, photoUri: Uri) {
            val context = App.getInstance()
            // The camera app writes to a FileProvider content Uri, so each activity that can
            // answer the capture intent gets read and write grants on photoUri.
            val resInfoList = context.packageManager
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)

            for (resolveInfo in resInfoList) {
                context
                    .grantUriPermission(
                        resolveInfo.activityInfo.packageName, photoUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION.or(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    )
            }
        }
    }

    /** 拍照图片的文件名*/
    private var imgName:String? = null

    /** 是否需要裁剪图片*/
    protected var needCrop : Boolean = false

    /**
     * Receives the final path in the default onImageSelected; when it is null the path goes
     * nowhere.
     */
    private var pathCallback: ImagePathCallback? = null

    /**
     * Crop output target, set by startCrop and replaced by uCrop's OutputUri extra when the crop
     * returns one. onCropResult reads it and requires it to be non-null.
     */
    private var destinationUri: Uri? = null

    /** 打开相机*/
    fun openCamera() {
        // The timestamp gives each shot its own file name. The name is kept in imgName because the
        // camera result carries no path, so onActivityResult must rebuild the same File.
        val timeStamp = SimpleDateFormat("yyyyMMdd_hhmmss", Locale.CHINA).format(Date(System.currentTimeMillis()))
        imgName="$timeStamp.jpg"
        val photoFile = File(cameraDir, imgName)

        val photoUri = FileProvider.getUriForFile(this@PhotoCropActivity, authority, photoFile)

        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0)
        grantToResolvers(intent, photoUri)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
        startActivityForResult(intent, CAMERA_REQUEST_CODE)
    }

    /** 打开相册 */
    fun openGallery() {
        // Picks from the external images collection; the chosen item comes back as data.data in
        // onActivityResult.
        val intent = Intent(Intent.ACTION_PICK, null)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        startActivityForResult(intent, GALLERY_REQUEST_CODE)

    }

    interface ImagePathCallback {
        fun onPathChosen(imgPath: String)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grantResults means the request was interrupted, and it is treated as a denial.
        if (requestCode == 1000) {
            // Code 1000 reopens the gallery once the first permission is granted and code 101
            // reopens the camera; a denial toasts the matching ConfigKeys message.
            if (grantResults.isNotEmpty() && grantResults.get(0) == PackageManager.PERMISSION_GRANTED) {
                openGallery()
            } else {
                val message = Constant.PERMISSONURL.EXTRA_STORAGE.errorMsg
                ToastUtils.showToast(message)
            }
        } else if (requestCode == 101) {
            if (grantResults.isNotEmpty() && grantResults.get(0) == PackageManager.PERMISSION_GRANTED) {
                openCamera()
            } else {
                val message = Constant.PERMISSONURL.CAMERA.errorMsg
                ToastUtils.showToast(message)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved so that a camera result arriving after the activity is recreated can still find
        // the photo file; onRestoreInstanceState reads it back under the same key.
        outState.putString("imageName", imgName)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        imgName = savedInstanceState.getString("imageName")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed results are ignored entirely, including the call to super.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == GALLERY_REQUEST_CODE) {
                val selectedUri = data!!.data
                if (selectedUri != null) {
                    // needCrop decides whether a picked image goes through uCrop first; the catch
                    // covers the non-null assertion in cropImage.
                    if (needCrop) {
                        try {
                            cropImage(data.data)
                        } catch (e: NullPointerException) {
                            e.printStackTrace()
                        }

                    } else {
                        handlePickedUri(selectedUri)
                    }
                } else {
                    ToastUtils.showToast("获取图片失败")
                }
            } else if (requestCode == CAMERA_REQUEST_CODE) {
                // Rebuilds the file from cameraDir and the saved imgName, because EXTRA_OUTPUT
                // told the camera to write there.
                val photoFile = File(cameraDir, imgName)

                if (needCrop) {
                    cropImage(Uri.fromFile(photoFile))
                } else {
                    val realPath = photoFile.getPath()
                    onImageSelected(realPath, false)
                }

            } else if (requestCode == UCrop.REQUEST_CROP) {
                // uCrop puts the cropped image Uri under this key; if it is absent, the
                // destinationUri set in startCrop is kept.
                val resultUri = data!!.getParcelableExtra<Uri>("com.yalantis.ucrop.OutputUri")
                if (resultUri != null) {
                    this.destinationUri = resultUri
                }
                onCropResult()
            }
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun handlePickedUri(pickedUri: Uri) {
        // The content Uri is turned into a file path, and a path whose file does not exist is
        // reported with a toast instead of being forwarded.
        val realPath = ApkUtil.getFilePathFromUri(this@PhotoCropActivity,pickedUri)
        Logger.log("camera realPath = $realPath" )
        if (!File(realPath).exists()){
            ToastUtils.showToast("获取图片失败")
            return
        }
        onImageSelected(realPath,false)
    }

    /**
     * 开始进去裁剪界面
     */
    fun cropImage(sourceUri: Uri?) {
        // Both ratio values are 800, so the crop frame is square; configureCrop still takes its
        // non-1 branch, as traced there.
        startCrop(sourceUri!!, 800.0f, 800.0f)
    }

    /**
     * 处理图片
     */
    fun onCropResult() {
        // Reads the file path of destinationUri, so the Uri must be a file Uri like the one
        // startCrop builds.
        Logger.log("截图成功后回调--" + destinationUri!!.getPath()!!)
        onImageSelected(
                destinationUri!!.getPath()!!, false)
    }

    /**
     * 得到选择的图片
     */
    open fun onImageSelected(imgPath: String, useDefaultImage: Boolean) {
        // The default only forwards the path, and every call in this class passes false for
        // useDefaultImage.
        if (pathCallback != null) {
            pathCallback!!.onPathChosen(imgPath)
        }
    }

    protected fun startCrop(uri: Uri, ratioX: Float, ratioY: Float) {
        // Any same-named file in cacheDir is deleted first, while the crop output itself goes to
        // externalCacheDir under a millisecond timestamp name.
        val cacheFile = File(cacheDir, "${System.currentTimeMillis()}.jpg")
        if (cacheFile.exists()) {
            cacheFile.delete()
        }
        destinationUri = Uri.fromFile(File(externalCacheDir, "${System.currentTimeMillis()}.jpg"))
        val ucrop = UCrop.of(uri, destinationUri!!)

        // configureCrop sets the ratio and size limits, applyCropOptions adds output and gesture
        // settings, and start launches uCrop for a result under UCrop.REQUEST_CROP.
        applyCropOptions(configureCrop(ucrop,ratioX, ratioY)).start(this)
    }

    private fun configureCrop( uCrop: UCrop,ratioX: Float, ratioY: Float): UCrop {
        uCrop.useSourceImageAspectRatio()
        uCrop.withAspectRatio(ratioX, ratioY)
        // Only an exact 1:1 ratio gets the 1000x1000 cap. For example, cropImage passes 800f and
        // 800f, which are equal but not 1, so the result is capped at 800x600.
        if (ratioX == ratioY && ratioX == 1f) {//1:1
            uCrop.withMaxResultSize(1000, 1000)
        } else {
            uCrop.withMaxResultSize(800, 600)
        }
        return uCrop
    }

    private fun applyCropOptions(ucrop: UCrop):UCrop {
        val options = UCrop.Options()
        // Output is JPEG at quality 99.
        options.setCompressionQuality(99)
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG)
        //各标签页允许的手势
        options.setAllowedGestures(
                UCropActivity.SCALE,
                UCropActivity.NONE,
                UCropActivity.NONE)
        // Limits zoom to twice the initial scale.
        options.setMaxScaleMultiplier(2.0f)
        return ucrop.withOptions(options)
    }
}
