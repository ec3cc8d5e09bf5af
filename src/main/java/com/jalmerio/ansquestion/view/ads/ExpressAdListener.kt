/*
 * Logs the click, show, render-failure and render-success callbacks for a native express ad under
 * the ExpressView tag at error level, ignoring the view, type and size arguments.
 */
package com.jalmerio.ansquestion.view.ads

import android.util.Log
import android.view.View
import com.bytedance.sdk.openadsdk.TTNativeExpressAd

open class ExpressAdListener : TTNativeExpressAd.ExpressAdInteractionListener {

    //广告点击
    override fun onAdClicked(view: View, type: Int) {
        Log.e("ExpressView", "广告被点击")

    }

    //广告展示
    override fun onAdShow(view: View, type: Int) {
        Log.e("ExpressView", "广告展示")

    }

    //广告渲染失败
    override fun onRenderFail(view: View, msg: String, code: Int) {
        // The failure message and code are not included in the log entry.
        Log.e("ExpressView", "广告渲染失败")

    }

    //广告渲染成功
    override fun onRenderSuccess(view: View, width: Float, height: Float) {
        Log.e("ExpressView", "广告渲染成功")
    }
}
