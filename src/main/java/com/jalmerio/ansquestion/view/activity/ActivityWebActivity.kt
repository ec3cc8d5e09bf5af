/*
 * Hosts one web page in a WebView and bridges it to native features. Launched with a url and a
 * title, it loads only http(s) or android_asset urls at first, exposes itself to page script under
 * interfaceName, and routes custom-scheme navigation to update checks, downloads, clipboard copy
 * or in-app redirects. Once script calls webPageResponseBackEvent, the back icon, back key and
 * system back all call appPage_backButtonAction in the page instead of navigating. Image picks for
 * file inputs go out through startActivityForResult and come back in onActivityResult, which
 * answers the pending WebView callback. Script share requests fill the shared shareInfo, which
 * MiniAppLauncher sends.
 */
package com.jalmerio.ansquestion.view.activity

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.core.content.FileProvider

import com.obdeno.common.image.ImageLoader
import com.obdeno.common.image.callback.BaseBitmapListener
import com.obdeno.common.qrcode.BitmapSaver
import com.obdeno.common.qrcode.MiniAppLauncher
import com.obdeno.common.qrcode.ShareChannel
import com.obdeno.common.util.ActivityLauncher
import com.obdeno.common.util.Logger
import com.obdeno.common.util.StringUtils
import com.obdeno.common.util.ToastUtils
import com.obdeno.common.util.UrlUtil
import com.jalmerio.ansquestion.R
import com.jalmerio.ansquestion.base.model.AppConstants
import com.jalmerio.ansquestion.base.model.AppUpdateChecker
import com.jalmerio.ansquestion.base.model.ConfigKeys
import com.jalmerio.ansquestion.base.model.WebSchemeRedirect
import com.jalmerio.ansquestion.base.view.App
import com.jalmerio.ansquestion.base.view.tabs.ToolbarActivity
import com.jalmerio.ansquestion.view.callback.FileChooserClient

import kotlinx.android.synthetic.main.activity_web_activity.*

import java.io.File
import java.net.URISyntaxException

class ActivityWebActivity : ToolbarActivity() {


    /**
     * start puts url and title into the bundle that onCreate reads back under the same keys "url"
     * and "title"; title defaults to an empty string.
     */
    companion object Launcher {

        private var interfaceName = "qbaoting"


        fun start(context: Context, url: String, title: String = "") {
            val bundle = Bundle()
            bundle.putString("url", url)
            bundle.putString("title", title)
            ActivityLauncher.start(context, ActivityWebActivity::class.java, false, bundle)
        }
    }

    /**
     * Read once in onCreate; a missing extra becomes an empty string, which makes setupViews
     * finish the activity.
     */
    private var url: String? = null
    /**
     * Holds the single-Uri chooser callback from chooseFile until onActivityResult answers it.
     */
    private var uploadMessage: ValueCallback<Uri>? = null
    /**
     * Holds the Uri-array chooser callback from showFileChooser until onActivityResult answers it.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    /**
     * Set to true only by webPageResponseBackEvent and not set back in this class, so once the
     * page asks for it, every back press is sent to the page.
     */
    private var webPageBackRequested = false
    /**
     * Stays false through the first onResume, so appPage_toWeb is only called when the activity
     * comes back to the foreground.
     */
    private var resumed = false
    private var activityId = ""

    /**
     * One instance filled by fillShareInfo or share and read both by the toolbar share button and
     * by MiniAppLauncher.
     */
    private val shareInfo = MiniAppLauncher.ShareInfo()

    fun getShareInfo(): MiniAppLauncher.ShareInfo {
        return shareInfo
    }

    fun setUploadMessage(uploadMessage: ValueCallback<Uri>?) {
        this.uploadMessage = uploadMessage
    }


    fun setFilePathCallback(filePathCallback: ValueCallback<Array<Uri>>?) {
        this.filePathCallback = filePathCallback
    }

    /**
     * Request code used by both chooser paths and matched in onActivityResult.
     */
    private var requestCode = 5173

    fun getRequestCode(): Int {
        return requestCode
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideToolbar()
        setContentView(R.layout.activity_web_activity)
        Logger.log("--------")
        // intent.extras is asserted non-null, so this activity must be started with extras, as
        // start does.
        tv_activity_title.text = intent.extras!!.getString("title") ?: ""
        url = intent.extras!!.getString("url") ?: ""
        Logger.log("url=" + url)
        if (StringUtils.isNotEmpty(url)) {
            val uri = Uri.parse(url)
            if (uri != null) {
                activityId = uri.getQueryParameter("activityId") ?: ""
            }
        }
        Logger.log("activityId=" + activityId)
        setupViews()
    }

    /**
     * Wires the header buttons, configures the WebView, loads the url, then installs the chrome
     * and navigation clients.
     */
    private fun setupViews() {
        iv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The back icon follows the same rule as the back key: hand the event to the page
                // if it asked for it, otherwise close.
                if (isWebBackRequested()) {
                    wvWeb.loadUrl("javascript:appPage_backButtonAction();")
                } else {
                    finish()
                }
            }
        })
        // Shares whatever shareInfo holds at the moment of the tap; this button is made visible
        // only by a type 1 share call from script.
        iv_activity_rv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val launcher = MiniAppLauncher(this@ActivityWebActivity)
                launcher.setShareInfo(getShareInfo())
                launcher.share(ShareChannel.ALL)
            }
        })
        window.setFormat(PixelFormat.TRANSLUCENT)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // An empty url ends the activity before any WebView setup or load.
        if ("" == UrlUtil.safeString(url)) {
            Logger.log("空url")
            finish()
            return
        }
        wvWeb.settings.javaScriptCanOpenWindowsAutomatically = true
        wvWeb.settings.javaScriptEnabled = true
        wvWeb.settings.domStorageEnabled = true
        // 1024 * 1024 * 8 is 8,388,608 bytes.
        wvWeb.settings.setAppCacheMaxSize((1024 * 1024 * 8).toLong())
        wvWeb.settings.allowFileAccess = true
        wvWeb.settings.setAppCacheEnabled(true)
        wvWeb.settings.setAppCachePath(App.getInstance().cacheDir.absolutePath)
        wvWeb.settings.databaseEnabled = true
        // 此方法可 调试
        WebView.setWebContentsDebuggingEnabled(true)

        // Registered before loadUrl, so the first page can call the bridge methods.
        wvWeb.addJavascriptInterface(this, interfaceName)
        if (UrlUtil.safeString(url).length > 0) {
            // The scheme check is case-insensitive; a url with any other scheme is not loaded,
            // leaving the WebView blank.
            if (url!!.toLowerCase().startsWith("http://") || url!!.toLowerCase().startsWith("https://")) {
                wvWeb.loadUrl(url)
            } else if (url!!.toLowerCase().startsWith("file:///android_asset/")) {
                wvWeb.loadUrl(url)
            }
        }
        // Both chooser entry points ignore the requested accept type and always open an image
        // picker with ACTION_PICK; the callback is kept so onActivityResult can answer it.
        wvWeb.setWebChromeClient(object : FileChooserClient(object : FileChooserClient.FileChooserCallback {
            override fun chooseFile(uploadMsg: ValueCallback<Uri>, acceptType: String) {
                setUploadMessage(uploadMsg)
                val intent = Intent()
                intent.type = "image/*"
                intent.action = Intent.ACTION_PICK

                startActivityForResult(intent, getRequestCode())
            }

            override fun showFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
                setFilePathCallback(filePathCallback)
                val intent = Intent()
                intent.type = "image/*"
                intent.action = Intent.ACTION_PICK
                startActivityForResult(intent, getRequestCode())
                // Returning true tells the WebView that filePathCallback will be answered later.
                return true
            }
        }) {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
            }
        })
        wvWeb.setWebViewClient(object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                Logger.log("webapp url- shouldOverrideUrlLoading = ${url!!}")
                if (url.startsWith("weixin://")) {
                    try {
                        val intent = Intent.parseUri(url,
                                Intent.URI_INTENT_SCHEME)
                        // The BROWSABLE category and cleared component make the parsed intent
                        // resolve like a link; if parsing fails the url falls through and is
                        // loaded in the WebView.
                        intent.addCategory("android.intent.category.BROWSABLE")
                        intent.component = null
                        startActivity(intent)
                        return true
                    } catch (e: URISyntaxException) {
                        e.printStackTrace()
                    }

                } else if (StringUtils.isNotEmpty(url) && url.startsWith("qbansquestion://")) {
                    // Paths are matched by substring in this order, so a url containing both
                    // "/appupdate" and "/appdownload" runs only the update check.
                    if (url.contains("/appupdate")) {
                        AppUpdateChecker(this@ActivityWebActivity).checkUpdate(true)
                    } else if (url.contains("/appdownload")) {
                        val downloadUrl = Uri.parse(url)
                                .getQueryParameter("url")

                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        intent.data = Uri.parse(downloadUrl)
                        // The chooser is shown only when some installed app can view the download
                        // url; otherwise a toast asks the user to install a browser.
                        if (intent.resolveActivity(this@ActivityWebActivity.packageManager) != null) {
                            intent.resolveActivity(
                                    this@ActivityWebActivity.packageManager)
                            this@ActivityWebActivity.startActivity(Intent.createChooser(intent,
                                    "请选择浏览器"))
                        } else {
                            ToastUtils.instance.showToast("请下载浏览器")
                        }
                    } else if (url.contains("/jalmerioCopy")) {
                        // Copies the decoded content query parameter as plain text to the
                        // clipboard.
                        val contentValue = Uri.parse(url)
                                .getQueryParameter("content")
                        val clipboard = this@ActivityWebActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val clip = ClipData.newPlainText("Label", contentValue)
                        clipboard.setPrimaryClip(clip)
                        ToastUtils.instance.showToast("复制成功")
                    } else {
                        // Any other custom-scheme url goes to WebSchemeRedirect;
                        // needCloseWebPage=1 then closes this page as well.
                        WebSchemeRedirect.handleWebClick(this@ActivityWebActivity, url, false)
                        if ("1" == Uri.parse(url).getQueryParameter("needCloseWebPage")) {
                            finish()
                        }
                    }
                    return true
                }

                Logger.log("weibo=$url")
                // Ordinary links stay inside this WebView; returning true stops the WebView from
                // also loading the url itself.
                view!!.loadUrl(url)
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                Logger.log("onPageFinished-view!!.title=" + view!!.title)
                if (!StringUtils.isNotEmpty(view.title) || view.title!!.contains("http")) {
                    tv_activity_title.text = ""
                } else {
                    tv_activity_title.text = view.title
                }
            }
        })
    }

    @SuppressLint("NewApi", "MissingSuperCall")
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // A cancelled or failed pick answers both callbacks with null so the page's file input is
        // not left waiting.
        if (RESULT_OK != resultCode) {
            if (uploadMessage != null) {
                uploadMessage!!.onReceiveValue(null)
            }
            if (filePathCallback != null) {
                filePathCallback!!.onReceiveValue(null)
            }
            return
        }
        // Each successful branch answers its callback and clears the field before finally runs, so
        // finally never sends a second value; early returns still pass through finally.
        if (requestCode == getRequestCode()) {
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    if (uploadMessage == null) return
                    // Only a pick that maps to an existing file on disk is passed on; the older
                    // path hands back the picked Uri itself.
                    val path = getFilePathFromUri(this@ActivityWebActivity, intent!!.data!!)
                    if (TextUtils.isEmpty(path)) return
                    val file = File(path)
                    if (!file.exists()) return
                    Uri.fromFile(file)
                    uploadMessage!!.onReceiveValue(intent.data)
                    uploadMessage = null
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (filePathCallback == null) return
                    val path = getFilePathFromUri(this@ActivityWebActivity, intent!!.data!!)
                    if (TextUtils.isEmpty(path)) return
                    val file = File(path)
                    if (!file.exists()) return
                    val cameraPhotoUri: Uri
                    val authority = App.getInstance()
                            .packageName + ".fileprovider"
                    // Uses the FileProvider authority "<packageName>.fileprovider"; a file outside
                    // the provider's paths throws, which the catch logs before finally answers
                    // null.
                    cameraPhotoUri = FileProvider.getUriForFile(this, authority, file)
                    val results = arrayOf(cameraPhotoUri)
                    filePathCallback!!.onReceiveValue(results)
                    filePathCallback = null
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            } finally {
                // A pick that gave no file to hand on still answers the page, so its upload ends.
                uploadMessage?.onReceiveValue(null)
                uploadMessage = null
                filePathCallback?.onReceiveValue(null)
                filePathCallback = null
            }

            return
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (wvWeb != null) {
            // The WebView is destroyed after super.onDestroy so no further loads run on it.
            wvWeb.destroy()
        }
        System.gc()
    }

    /**
     * Back key order: page-handled back first, then WebView history, then the default behaviour.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (webPageBackRequested && keyCode == KeyEvent.KEYCODE_BACK) {
            Logger.log("---------")
            wvWeb.loadUrl("javascript:appPage_backButtonAction();")
            return true
        } else if (keyCode == KeyEvent.KEYCODE_BACK && wvWeb.canGoBack()) {
            wvWeb.goBack()
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    /**
     * Same order as onKeyDown for back presses that reach this method.
     */
    override fun onBackPressed() {
        if (wvWeb != null && webPageBackRequested) {
            Logger.log("---------")
            wvWeb.loadUrl("javascript:appPage_backButtonAction();")
        } else {
            if (wvWeb != null && wvWeb.canGoBack()) {
                wvWeb.goBack()
            } else {
                super.onBackPressed()
            }
        }
    }

    @JavascriptInterface
    fun playPause() {

    }

    /**
     * 点击返回是否走的js回调
     */
    fun isWebBackRequested(): Boolean {
        return webPageBackRequested
    }

    /**
     * Called from script, off the main thread; from then on back presses call
     * appPage_backButtonAction and never close the page directly.
     */
    @JavascriptInterface
    fun webPageResponseBackEvent() {
        Logger.log("---------")
        webPageBackRequested = true
    }

    @JavascriptInterface
    fun closeWebPage() {
        Logger.log("---------")
        finish()
    }

    override fun onStart() {
        super.onStart()
        Logger.log("--------")
    }


    /**
     * The page is told it is visible again on each resume except the first.
     */
    override fun onResume() {
        super.onResume()
        Logger.log("--------")
        if (resumed) {
            wvWeb.loadUrl("javascript:appPage_toWeb();")
        }
        resumed = true
    }

    /**
     * The page is told it is leaving the foreground on every pause.
     */
    override fun onPause() {
        super.onPause()
        Logger.log("--------")
        wvWeb.loadUrl("javascript:webPage_toApp();")
    }

    override fun onStop() {
        super.onStop()
        Logger.log("--------")
    }


    @JavascriptInterface
    fun qbaotingAppshareUrlContentPicTypeCategory(title: String, url: String, content: String, pic: String, type: String, category: String): Boolean {
        Logger.log("qbaotingAppshare--pic=" + pic + "-title=" + title + "-url=" + url + "-content=" + content + "-type=" + type + "-category=" + category)
        Logger.log("--------")
        run {
            var title = title
            if (TextUtils.isEmpty(title)) {
                title = getString(R.string.app_name)
            }
            var content = content
            if (TextUtils.isEmpty(content)) {
                content = getString(R.string.app_name)
            }

            val shareType = UrlUtil.parseInt(type)
            when (shareType) {
                1 -> {
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            iv_activity_rv.visibility = View.VISIBLE
                        }
                    })
                    fillShareInfo(title, content, pic, url, category)
                }
                2 -> share(title, content, pic, url, category)
            }
        }
        return true
    }


    /**
     * For image shares the picture is downloaded, saved as qbtshareimg.jpg in the cache path, and
     * shareInfo's image is replaced by that local path before launching; other shares launch
     * immediately with pic as given.
     */
    private fun share(title: String, content: String, pic: String, shareUrl: String, category: String) {
        shareInfo.setTitle(title)
        shareInfo.setContent(content)
        shareInfo.setImage(pic)
        shareInfo.setUrl(shareUrl)
        // Only category "2" sets the image type, and nothing here sets it back, so a later share
        // keeps the image type.
        if ("2" == category) {
            shareInfo.setType(ConfigKeys.ShareType.IMG)
        }

        if (shareInfo.getType() == ConfigKeys.ShareType.IMG) {
            ImageLoader.loadBitmap(pic, object : BaseBitmapListener<Bitmap>() {
                override fun onSuccess(uri: Uri, bitmap: Bitmap) {
                    Logger.log("uri=$uri-bitmap=$bitmap")
                    val sharePath = BitmapSaver.save(bitmap, resolveCachePath() + "/qbtshareimg.jpg")

                    Logger.log("分享图片保存地址---filePath=" + sharePath)
                    getShareInfo().setImage(sharePath)
                    val launcher = MiniAppLauncher(this@ActivityWebActivity)
                    launcher.setShareInfo(getShareInfo())
                    launcher.share(ShareChannel.ALL)
                }
            })
        } else {
            val launcher = MiniAppLauncher(this)
            launcher.setShareInfo(shareInfo)
            launcher.share(ShareChannel.ALL)
        }
    }


    /**
     * Prefers the app's external files directory; if it is unavailable the non-null assertion
     * throws and internal filesDir is used with the same CachePath suffix.
     */
    private fun resolveCachePath(): String {
        try {
            val cacheRoot = App.getInstance()
                    .getExternalFilesDir(null)!!.absolutePath
            return cacheRoot + AppConstants.PathConfig.CachePath.getPath()
        } catch (e: Exception) {
            e.printStackTrace()
            return App.getInstance().filesDir.absolutePath + AppConstants.PathConfig.CachePath.getPath()
        }

    }

    /**
     * Sets the same fields as share but launches nothing, so the toolbar button can share later.
     */
    private fun fillShareInfo(title: String, content: String, pic: String, shareUrl: String, category: String) {
        shareInfo.setTitle(title)
        shareInfo.setContent(content)
        shareInfo.setImage(pic)
        shareInfo.setUrl(shareUrl)
        if ("2" == category) {
            shareInfo.setType(ConfigKeys.ShareType.IMG)
        }
    }

    fun getFilePathFromUri(context: Context, uri: Uri): String {
        var filePath: String
        val scheme = uri.scheme
        if (scheme == null)
            filePath = uri.path!!
        else if (ContentResolver.SCHEME_FILE == scheme) {
            filePath = uri.path!!
        } else if (ContentResolver.SCHEME_CONTENT == scheme) {
            filePath = ""
            val cursor = context.contentResolver.query(
                    uri, arrayOf(MediaStore.Images.ImageColumns.DATA),
                    null, null, null)
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    val index = cursor
                            .getColumnIndex(MediaStore.Images.ImageColumns.DATA)
                    if (index > -1) {
                        filePath = cursor.getString(index) ?: ""
                    }
                }
                // The cursor is closed whether or not a row or column was found.
                cursor.close()
            }
        } else {
            filePath = ""
        }
        return filePath
    }

}
