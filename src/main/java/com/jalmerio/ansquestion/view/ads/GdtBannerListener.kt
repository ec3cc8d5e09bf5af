/*
 * Bridges com.qq.e banner events to AdViewCallback. On arrival it passes the shared
 * AdLoader.bannerView rather than a view of its own, and on failure it forwards the error code and
 * message.
 */
package com.jalmerio.ansquestion.view.ads

import com.obdeno.common.util.Logger
import com.qq.e.ads.banner2.UnifiedBannerADListener
import com.qq.e.comm.util.AdError

internal class GdtBannerListener(private val callback: AdViewCallback) :
    UnifiedBannerADListener {
    override fun onADReceive() {
        Logger.d("onADReceiv=${AdLoader.bannerView}")
        // If bannerView was cleared before the ad arrived, nothing is passed on.
        if (AdLoader.bannerView!=null) {
            Logger.d("1unifiedBannerView!!.parent=${AdLoader.bannerView!!.parent}")
            callback.onFrameView(AdLoader.bannerView!!)
        }
    }

    override fun onADExposure() {
        Logger.d("onADExposure")
    }

    override fun onADClosed() {
        Logger.d("onADExonADClosedposure")
    }

    override fun onADClicked() {}
    override fun onADLeftApplication() {}
    override fun onADOpenOverlay() {}
    override fun onADCloseOverlay() {}
    /**
     * A null error produces no callback, so the caller gets neither a view nor an error.
     */
    override fun onNoAD(error: AdError?) {
        if(error!=null){
            Logger.d("p0!!.errorCode=${error.errorCode}---p0!!.errorMsg=${error.errorMsg}")
            callback.onError(error.errorCode, error.errorMsg)
        }
    }
}
