/*
 * Measures and clears the app's on-disk caches on background threads. calculateCacheSize starts
 * one CacheSizeThread at a time, which sums a cache folder and publishes the result as a sticky
 * CacheSizeEvent. clearCache runs a separate one-shot thread that deletes the image cache folder,
 * posts a zero size, clears the image pipeline and web storage, and then calls the view.
 */
package com.jalmerio.ansquestion.presenter

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.webkit.WebStorage
import de.greenrobot.event.EventBus
import com.cmcm.cmgame.a_2
import com.facebook.imagepipeline.core.ImagePipelineFactory
import com.obdeno.common.proxy.ProxyFactory
import com.obdeno.common.util.ApkUtil
import com.obdeno.common.util.FileUtils
import com.obdeno.common.util.Logger
import com.jalmerio.ansquestion.base.model.AppConstants
import com.jalmerio.ansquestion.base.view.App
import com.jalmerio.ansquestion.model.api.AnswerApi
import com.jalmerio.ansquestion.model.api.ApiRequest
import com.jalmerio.ansquestion.model.state.CacheSizeEvent
import com.jalmerio.ansquestion.view.activity.CacheClearView

/**
 * Size calculation and clearing both run off the main thread. Results reach the screen through
 * CacheClearView and EventBus.getDefault().post(...).
 */
class CachePresenter(var view: CacheClearView) {
    private val api: AnswerApi = ProxyFactory<ApiRequest, AnswerApi>().create(App.getInstance(), ApiRequest::class.java, AnswerApi::class.java)

    /**
     * Holds the last size thread started, so a new calculation is refused while this one is still
     * alive.
     */
    private var cacheThread: CacheSizeThread? = null

    fun calculateCacheSize() {
        if (cacheThread != null && cacheThread!!.isAlive) {//正在计算中不用管
            view.showCacheSize("0Kb")
            return
        }
        view.showCacheSize("计算中")
        cacheThread = CacheSizeThread();
        cacheThread!!.start();
    }

    fun clearCache() {
        view.showClearingProgress()
        object : Thread() {
            override fun run() {
                super.run()
                try {
                    // Clearing starts only after a fixed one-second pause, which blocks this
                    // worker thread and not the UI.
                    SystemClock.sleep(1000)

                    val ctx = App.getInstance()
                    ApkUtil.deleteFile(ctx!!.cacheDir.absolutePath + AppConstants.PathConfig.imageCacheDir)

                    // This event is delivered on the main thread and is not sticky, so only
                    // subscribers registered at that moment receive the 0Kb value.
                    Handler(Looper.getMainLooper()).post { EventBus.getDefault().post(CacheSizeEvent("0Kb")); }

                    ImagePipelineFactory.getInstance().imagePipeline.clearCaches()//清除缓存

                    WebStorage.getInstance().deleteAllData();

                    //cmgame_sdk clear cache
                    a_2.c()
                    // An exception in any earlier step skips the remaining steps, including this
                    // call, and is only printed.
                    view.clearCache()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }.start()
    }

    internal inner class CacheSizeThread : Thread() {
        override fun run() {
            super.run()
            try {
                val ctx = App.getInstance()
                // The configured subpath is appended to the cache directory path as plain text,
                // with no separator added.
                var cachePath = ctx!!.cacheDir.toString() + AppConstants.PathConfig.cacheDir
                val cacheSize = FileUtils.getFolderSize(cachePath)
                Logger.log("cachePath=" + cachePath + "---size=" + cacheSize)
                // Sticky: the settings screen registers in onStart, possibly after this is sent.
                EventBus.getDefault().postSticky(CacheSizeEvent(cacheSize))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
