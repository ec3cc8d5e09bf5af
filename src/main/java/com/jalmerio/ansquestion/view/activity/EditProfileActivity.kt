/*
 * Shows the signed-in user's avatar, nickname, invite code and the bind status of their phone and
 * WeChat, and sends taps on those rows to the matching flow. EditProfilePresenter loads user info,
 * uploads avatars and binds WeChat, and reports back through the UserInfoView callbacks. Those
 * callbacks redraw the screen from UserSession and not from the returned objects. EventBus
 * connects the other screens: a RefreshUserInfoEvent reloads the data, an AuthResponseHolder
 * carries the WeChat auth code to the presenter, and a REFRESH_BIND_PHONE event redraws. The
 * activity registers in onStart and unregisters in onDestroy.
 */
package com.jalmerio.ansquestion.view.activity

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckedTextView
import android.widget.LinearLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.obdeno.common.image.ImageLoader
import com.obdeno.common.qrcode.MiniAppLauncher
import com.obdeno.common.util.ActivityLauncher
import com.obdeno.common.util.Logger
import com.obdeno.common.util.StringUtils
import com.obdeno.common.util.ToastUtils
import com.jalmerio.ansquestion.R
import com.jalmerio.ansquestion.base.model.UserSession
import com.jalmerio.ansquestion.base.view.App
import com.jalmerio.ansquestion.base.view.tabs.ToolbarActivity
import com.jalmerio.ansquestion.model.data.UploadAvatarReturn
import com.jalmerio.ansquestion.model.data.UserInfoReturn
import com.jalmerio.ansquestion.model.state.AuthResponseHolder
import com.jalmerio.ansquestion.model.state.RefreshUserInfoEvent
import com.jalmerio.ansquestion.model.state.AvatarChangedEvent
import com.jalmerio.ansquestion.model.state.WxBindCancelEvent
import com.jalmerio.ansquestion.model.state.EventType
import com.jalmerio.ansquestion.model.state.PhoneBoundEvent
import com.jalmerio.ansquestion.model.TrackEvent
import com.jalmerio.ansquestion.model.ui.AppUtils
import com.jalmerio.ansquestion.presenter.EditProfilePresenter
import com.jalmerio.ansquestion.view.activity.login.LoginActivity
import com.jalmerio.ansquestion.view.activity.login.LoginBindPhoneActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import de.greenrobot.event.EventBus
import com.analytics.agent.EventTracker

/**
 * 编辑个人信息界面
 */
class EditProfileActivity : ToolbarActivity(), View.OnClickListener, UserInfoView {
    /**
     * Set to true when a WeChat auth request goes out with a loading dialog; the next onResume,
     * for example on switching back from WeChat, clears it and closes that dialog.
     */
    private var waitingWxAuth = false

    /**
     * Built during construction with this activity as its view, so it can be used from onCreate
     * onward.
     */
    private val presenter: EditProfilePresenter = EditProfilePresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        setToolbarTitle("个人信息")
        this.findViewById<LinearLayout>(R.id.ll_baby_avatar).setOnClickListener(this)
        this.findViewById<LinearLayout>(R.id.ll_baby_nickname).setOnClickListener(this)
        this.findViewById<CheckedTextView>(R.id.tv_bind_phone_status).setOnClickListener(this)
        this.findViewById<CheckedTextView>(R.id.tv_bind_wx_status).setOnClickListener(this)
        // Only starts the load; the rows are drawn when onUserInfoLoaded or onComplete fires.
        presenter.loadUserInfo()
    }

    override fun onUserInfoLoaded(userInfo: UserInfoReturn) {
        // The returned object is not read; everything shown comes from UserSession.
        showUserInfo()
    }

    fun showUserInfo() {
        // If the avatar view is not in the current layout, the method returns before touching any
        // other view.
        if (this.findViewById<View>(R.id.sdv_baby_avatar) == null){
            return
        }
        this.findViewById<SimpleDraweeView>(R.id.sdv_baby_avatar).setImageURI(UserSession.avatar)
        this.findViewById<TextView>(R.id.tv_baby_nickname).text =
                (if (StringUtils.isNotEmpty(UserSession.nickname)) UserSession.nickname else "请填写")
        this.findViewById<TextView>(R.id.tv_invite_code).text = UserSession.getInviteCode().toString()
        // An empty phone shows the bind prompt unchecked and a set one shows bound and checked;
        // onClick makes the same test to decide between binding and a toast.
        if (TextUtils.isEmpty(UserSession.phone.toString())) {
            this.findViewById<CheckedTextView>(R.id.tv_bind_phone_status).text = "去绑定"
            this.findViewById<CheckedTextView>(R.id.tv_bind_phone_status).isChecked = false
        } else {
            this.findViewById<CheckedTextView>(R.id.tv_bind_phone_status).text = "已绑定"
            this.findViewById<CheckedTextView>(R.id.tv_bind_phone_status).isChecked = true
        }
        if (TextUtils.isEmpty(UserSession.unionId.toString())) {
            this.findViewById<CheckedTextView>(R.id.tv_bind_wx_status).text = "去绑定"
            this.findViewById<CheckedTextView>(R.id.tv_bind_wx_status).isChecked = false
        } else {
            this.findViewById<CheckedTextView>(R.id.tv_bind_wx_status).text = "已绑定"
            this.findViewById<CheckedTextView>(R.id.tv_bind_wx_status).isChecked = true
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ll_baby_avatar -> {
                // needCrop is set before openGallery is called; the chosen picture is handled by
                // the onImageSelected override below.
                needCrop = true
                openGallery()
            }
            R.id.ll_baby_nickname -> ChangeNameActivity.start(this)
            // Only an unbound phone opens the bind screen; a bound one gets a toast saying it
            // cannot be changed yet.
            R.id.tv_bind_phone_status -> if (TextUtils.isEmpty(UserSession.phone.toString())) {
                LoginBindPhoneActivity.start(this@EditProfileActivity, true)
            } else {
                ToastUtils.instance.showToast("暂不支持更换绑定的手机号功能")
            }
            // Tapping the WeChat row does nothing when an unionId is already stored.
            R.id.tv_bind_wx_status -> if (TextUtils.isEmpty(UserSession.unionId.toString())) {
                requestWxAuth()
            }
            else -> {}
        }
    }

    private fun requestWxAuth() {
        // Without WeChat installed only a toast is shown. Otherwise a loading dialog opens,
        // waitingWxAuth is set and a SendAuth request with scope snsapi_userinfo is sent. The code
        // in the reply comes back through the AuthResponseHolder event.
        if (MiniAppLauncher.isWxInstalled(this)) {
            showLoadingDialog("加载中...")
            waitingWxAuth = true
            //发送请求
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "wechat_sdk_demo_test"
            MiniAppLauncher.getWxApi(this@EditProfileActivity).sendReq(req)
        } else {
            ToastUtils.instance.showToast("请安装微信app以后再使用此功能")
        }
    }

    override fun onResume() {
        super.onResume()
        if (waitingWxAuth) {
            waitingWxAuth = false
            dismissLoadingDialog()
        }
    }

    override fun hideLoading() {
        dismissLoadingDialog()
    }

    override fun showLoading() {
        showLoadingDialog("加载中...")
    }

    override fun onComplete() {
        showUserInfo()
    }

    override fun onImageSelected(imgPath: String, cropped: Boolean) {
        super.onImageSelected(imgPath, cropped)
        // An empty path from compressImage counts as failure, and nothing is uploaded.
        var compressPath = AppUtils.compressImage(imgPath, 800, -1, 2048)
        if (TextUtils.isEmpty(compressPath)) {
            ToastUtils.instance.showToast("头像修改失败")
        } else {
            showLoadingDialog("正在上传头像...")
            presenter.uploadAvatar(compressPath)
        }
    }

    /**
     * The session avatar is updated and that URL is evicted from ImageLoader's cache before
     * showUserInfo redraws. Other screens are then notified, and the upload dialog opened in
     * onImageSelected is closed last.
     */
    override fun onAvatarUploaded(uploadAvatarReturn: UploadAvatarReturn) {
        ToastUtils.instance.showToast("头像修改成功")
        Logger.log("uploadAvatarReturn.avatar=" + uploadAvatarReturn.avatar)
        UserSession.avatar = uploadAvatarReturn.avatar
        ImageLoader.evictFromCache(uploadAvatarReturn.avatar)
        UserSession.avatar = uploadAvatarReturn.avatar
        showUserInfo()
        EventBus.getDefault().post(AvatarChangedEvent())
        EventBus.getDefault().post(RefreshUserInfoEvent())
        dismissLoadingDialog()
    }

    override fun onError(error: String) {
        // The message is always prefixed as an avatar failure, and the loading dialog is closed.
        ToastUtils.instance.showToast("头像修改失败：$error")
        dismissLoadingDialog()
    }

    override fun onStart() {
        super.onStart()
        // onStart runs each time the activity returns to the foreground, but unregistering happens
        // only in onDestroy, so the check stops a second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        // Other subscribers are told to reload user info as this screen closes.
        EventBus.getDefault().post(RefreshUserInfoEvent())
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    fun onEvent(event: RefreshUserInfoEvent) {
        presenter.loadUserInfo()
    }

    fun onEvent(event: AuthResponseHolder) {
        val resp = event.authResp
        // The auth code from the WeChat reply is handed to the presenter; the non-null assertion
        // throws if the event carries no response.
        presenter.bindWechat(resp!!.code)
    }

    fun onEvent(event: WxBindCancelEvent) {
        // Closes the dialog left open by requestWxAuth when binding is cancelled.
        dismissLoadingDialog()
        ToastUtils.instance.showToast("取消绑定")
    }

    fun onEvent(event: EventType) {
        when (event) {
            // Only REFRESH_BIND_PHONE acts; every other value is ignored.
            EventType.REFRESH_BIND_PHONE -> showUserInfo()
            else -> {}
        }
    }

    fun onEvent(event: PhoneBoundEvent) {}

    companion object {
        fun start(context: Context) {
            // The click is tracked first. The screen opens only when AppUtils.hasCachedFile()
            // returns true, and otherwise the login screen opens instead.
            EventTracker.track(App.getInstance(), TrackEvent.Personal_Data_Click.code)
            if (AppUtils.hasCachedFile()) {
                ActivityLauncher.launch(context, EditProfileActivity::class.java, false, null)
            } else {
                LoginActivity.launch(context)
            }
        }
    }
}
