/*
 * Lets a user link a phone number to the account. The user first asks for an SMS code for the
 * typed number. The bind button becomes enabled only once a six-character code is entered, and it
 * then sends the phone, the code and a stored invite code to the service. The "isBindPhone" extra,
 * set through start, picks the mode: false means the screen is part of login, with a skip action
 * and a back press that leads to MainActivity, while true gives normal back behaviour and a skip
 * action that does nothing. On success the phone goes into UserSession, two EventBus posts go out
 * and the screen closes.
 */
package com.jalmerio.ansquestion.view.activity.login

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import de.greenrobot.event.EventBus
import com.obdeno.common.proxy.ResultCallback
import com.obdeno.common.qrcode.ConfigHelper
import com.obdeno.common.util.ActivityLauncher
import com.obdeno.common.util.StringUtils
import com.obdeno.common.util.ToastUtils
import com.jalmerio.ansquestion.R
import com.jalmerio.ansquestion.base.model.UserSession
import com.jalmerio.ansquestion.base.model.misc.LoginFinishEvent
import com.jalmerio.ansquestion.base.view.tabs.ToolbarActivity
import com.jalmerio.ansquestion.model.api.AppServiceLocator
import com.jalmerio.ansquestion.model.state.EventType
import com.jalmerio.ansquestion.model.state.PhoneBoundEvent
import com.jalmerio.ansquestion.view.activity.MainActivity
import kotlinx.android.synthetic.main.activity_bind_phone.*

class LoginBindPhoneActivity : ToolbarActivity(), View.OnClickListener {
    // Read once in onCreate from the "isBindPhone" extra and defaults to false when the key is
    // absent. Other classes can read it, but only this class sets it.
    var bindPhoneMode = false
        private set
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideTopLine()
        bindPhoneMode = intent.extras.getBoolean("isBindPhone", false)
        setContentView(R.layout.activity_bind_phone)

        setToolbarTitle("绑定手机")
        // In bind mode the right title still gets its colour and click listener below, but it
        // shows no skip text and its click returns at once.
        if (!bindPhoneMode) {
            setRightTitleText("暂不绑定")
            hideToolbarBack()
        }
        rightTitleView.setTextColor(Color.parseColor("#FF7E4B43"))
        rightTitleView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (bindPhoneMode) {
                    return
                }
                // A sticky post keeps the last LoginFinishEvent in EventBus, so subscribers that
                // register after this screen closes can still obtain it, as well as those
                // registered now.
                EventBus.getDefault().postSticky(LoginFinishEvent())
                finish()
            }
        })
        setListeners()
    }

    override fun onBackPressed() {
        // In login mode there may be nothing sensible to return to, so back opens MainActivity and
        // closes this screen instead of popping it.
        if (bindPhoneMode) {
            super.onBackPressed()
        } else {
            MainActivity.start(this)
            finish()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_bind_phone -> {
                val phone = loginQbbVEt.qbbValidatorEt.text.toString()
                val code = et_bind_code.text.toString()
                val invite = ConfigHelper.getInstance().getString("inviteCode")
                // Only the phone is checked here; the code field needs no empty check because
                // tv_bind_phone is enabled only while that field holds exactly six characters.
                if (StringUtils.isNotEmpty(phone)) {
                    AppServiceLocator.getService()!!.bindPhone(phone, code, invite, object : ResultCallback<String>() {
                        // On failure the server message is shown and the screen stays open, so the
                        // user can correct the input and tap again.
                        override fun onEvent(code: String, errorMsg: String) {
                            ToastUtils.showToast(errorMsg)
                        }

                        override fun onSuccess(res: String) {
                            // The phone is stored in UserSession before REFRESH_BIND_PHONE and the
                            // PhoneBoundEvent holding the server result go to EventBus.
                            UserSession.setPhone(phone)
                            ToastUtils.showToast("手机号码绑定成功")
                            EventBus.getDefault().post(EventType.REFRESH_BIND_PHONE)
                            EventBus.getDefault().post(PhoneBoundEvent(res))
                            finish()
                        }
                    })
                } else {
                    ToastUtils.showToast("请输入手机号码")
                }
            }
            R.id.tb_bind_phone -> {
                val phone = loginQbbVEt.qbbValidatorEt.text.toString()
                if (StringUtils.isNotEmpty(phone)) {
                    // The countdown on tb_bind_phone starts only after the server accepts the SMS
                    // request; on failure the button stays idle and can be tapped again.
                    AppServiceLocator.getService()!!.sendBindPhoneSms(phone, object : ResultCallback<Void>() {
                        override fun onEvent(code: String, errorMsg: String) {
                            ToastUtils.showToast(errorMsg)
                        }

                        override fun onSuccess(aVoid: Void?) {
                            tb_bind_phone.startCountDown()
                        }
                    })
                } else {
                    ToastUtils.showToast("请输入手机号码")
                }
            }
        }
    }

    private fun setListeners() {
        tb_bind_phone.setOnClickListener(this)
        tv_bind_phone.setOnClickListener(this)
        // Stays disabled until bindCodeWatcher sees a six-character code; setListeners has to run
        // after setContentView because it touches the layout's views.
        tv_bind_phone.isEnabled = false // bind button starts disabled.
        qbbValidatorEt.addTextChangedListener(validatorWatcher) // set watcher for phone edit.
        tb_bind_phone.setIdleText("获取验证码").setOnClickListener(this)
        et_bind_code.addTextChangedListener(bindCodeWatcher) // set verify code editor watcher.
    }

    private var bindCodeWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Reads the field itself rather than s. For example, typing the fifth character leaves
            // the button disabled and grey, the sixth enables it, and a seventh disables it again.
            val codeLength = et_bind_code.text.toString().length
            if (codeLength == 6) { // verify code length is 6.
                tv_bind_phone.isEnabled = true
                tv_bind_phone.setBackgroundResource(R.mipmap.bg_ans_dialog_sure)
            } else {
                tv_bind_phone.isEnabled = false
                tv_bind_phone.setBackgroundResource(R.drawable.bg_e5e5e8_24)
            }
        }

        override fun afterTextChanged(editable: Editable) {}
    }
    private var validatorWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            val phone = loginQbbVEt.qbbValidatorEt.text.toString()
        }

        override fun afterTextChanged(editable: Editable) {}
    }

    companion object {
        /**
         * Callers choose the mode here; true opens the plain bind screen, false opens the
         * login-flow variant with skip and the back redirect.
         */
        fun start(context: Context, isBindPhone: Boolean) {
            val bundle = Bundle()
            bundle.putBoolean("isBindPhone", isBindPhone)
            ActivityLauncher.launch(context, LoginBindPhoneActivity::class.java, false, bundle)
        }
    }
}
