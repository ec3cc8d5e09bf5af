package com.jalmerio.ansquestion.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.jalmerio.ansquestion.model.state.AuthResponseHolder
import com.jalmerio.ansquestion.model.state.HideLoadingEvent
import com.jalmerio.ansquestion.model.state.WeixinReturnEvent
import com.jalmerio.ansquestion.model.state.WxAuthCancelEvent
import com.jalmerio.ansquestion.model.state.WxBindCancelEvent
import com.jalmerio.ansquestion.model.ui.AppUiHelper
import com.obdeno.common.qrcode.MiniAppLauncher
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import de.greenrobot.event.EventBus

/**
 * WeChat opens this screen (the SDK's <package>.wxapi.WXEntryActivity) with its reply to a
 * SendAuth request or a share. The reply goes to the waiting screens on the EventBus: the code in
 * an AuthResponseHolder, or a cancel (WxAuthCancelEvent, WxBindCancelEvent, HideLoadingEvent); a
 * share's result in a WeixinReturnEvent (errCode: the error code, extras: the shared task's params).
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MiniAppLauncher.getWxApi(this).handleIntent(intent, this)
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        MiniAppLauncher.getWxApi(this).handleIntent(intent, this)
        finish()
    }

    override fun onReq(req: BaseReq) {}

    override fun onResp(resp: BaseResp) {
        if (resp is SendMessageToWX.Resp) {
            val holder = WeixinReturnEvent()
            holder.errCode = resp.errCode
            holder.extras = AppUiHelper.instance.extraParams
            EventBus.getDefault().post(holder)
        }
        if (resp !is SendAuth.Resp) {
            return
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            val holder = AuthResponseHolder()
            holder.authResp = resp
            EventBus.getDefault().post(holder)
        } else {
            EventBus.getDefault().post(WxAuthCancelEvent())
            EventBus.getDefault().post(WxBindCancelEvent())
            EventBus.getDefault().post(HideLoadingEvent())
        }
    }
}
