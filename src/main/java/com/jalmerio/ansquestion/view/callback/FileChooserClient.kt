/*
 * Routes the WebView's file-picker requests to a FileChooserCallback supplied by the host, so that
 * the host opens the picker and returns the chosen Uri values.
 */
package com.jalmerio.ansquestion.view.callback

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * 自定义WebChromeClient
 */
open class FileChooserClient(private val callback: FileChooserCallback) : WebChromeClient() {

    /**
     * The capture argument is dropped; only the upload callback and the accept type are passed on.
     */
    override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String, capture: String) {
        openFileChooser(uploadMsg, acceptType)
    }

    @JvmOverloads
    fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String = "") {
        callback.chooseFile(uploadMsg, acceptType)
    }

    /**
     * Returns the callback's answer unchanged, so the host decides whether the WebView counts the
     * request as handled.
     */
    override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>,
                                   fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
        return callback.showFileChooser(webView, filePathCallback, fileChooserParams)
    }

    interface FileChooserCallback { // 回调
        fun chooseFile(uploadMsg: ValueCallback<Uri>, acceptType: String)

        fun showFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>,
                            fileChooserParams: WebChromeClient.FileChooserParams): Boolean
    }
}
