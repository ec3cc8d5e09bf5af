/*
 * Runs the phone-confirmation step before a withdrawal. The amount arrives in the launch bundle,
 * and the signed-in user's phone number is shown in a locked field. An SMS code is requested
 * through the service locator, then posted with the amount to submit the withdrawal. On success
 * the activity broadcasts a refresh event, closes itself and opens the result screen. Meanwhile an
 * info ad is loaded into a banner container, which is shown or hidden depending on how the ad load
 * ends.
 */
package com.jalmerio.ansquestion.view.activity.login

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.obdeno.common.util.ActivityLauncher
import com.obdeno.common.util.StringUtils
import com.obdeno.common.util.ToastUtils
import com.obdeno.common.widget.TimeButton
import com.jalmerio.ansquestion.AppIds
import com.jalmerio.ansquestion.R
import com.jalmerio.ansquestion.base.model.UserSession
import com.jalmerio.ansquestion.base.view.tabs.ToolbarActivity
import com.jalmerio.ansquestion.model.api.AppServiceLocator
import com.jalmerio.ansquestion.model.state.EventType
import com.jalmerio.ansquestion.view.ads.AdLoader
import com.jalmerio.ansquestion.view.ads.AdViewCallback
import com.jalmerio.ansquestion.view.activity.WithdrawResultActivity
import com.jalmerio.ansquestion.view.widget.QbbValidatorEt
import com.obdeno.common.proxy.ResultCallback
import de.greenrobot.event.EventBus
/**
 * 提现验证手机号
 */
class WithdrawPhoneSureActivity : ToolbarActivity(), View.OnClickListener {
    /**
     * Amount to withdraw, read once in onCreate and sent as text with the withdrawal request;
     * other code can read it, but only this class sets it.
     */
    var money: Float = 0f
        private set
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideTopLine()
        setContentView(R.layout.activity_wd_phone_sure)
        setToolbarTitle("身份验证")
        bindListeners()
        // Throws if the activity was started without extras, which start() always supplies; a
        // missing key yields 0f from getFloat.
        money = intent.extras!!.getFloat("money")
        // Each callback looks the banner container up again and does nothing if the layout lacks
        // it. A loaded view replaces any earlier content, an error clears and hides the container,
        // and an empty result only hides it.
        AdLoader.loadInfoAd(this, object : AdViewCallback() {
            override fun onView(view: View) {
                findViewById<FrameLayout>(AppIds.ViewIds.fl_banner)?.visibility = View.VISIBLE
                findViewById<FrameLayout>(AppIds.ViewIds.fl_banner)?.removeAllViews()
                findViewById<FrameLayout>(AppIds.ViewIds.fl_banner)?.addView(view)
            }

            override fun onError(errorCode: Int, msg: String) {
                findViewById<FrameLayout>(AppIds.ViewIds.fl_banner)?.removeAllViews()
                findViewById<FrameLayout>(AppIds.ViewIds.fl_banner)?.visibility = View.GONE
            }

            override fun onEmpty() {
                findViewById<FrameLayout>(AppIds.ViewIds.fl_banner)?.visibility = View.GONE
            }
        })

        // The field is filled from the session and then disabled, so the user cannot edit the
        // number used by both requests below.
        findViewById<QbbValidatorEt>(AppIds.ViewIds.loginQbbVEt).setPhoneNum(UserSession.phone)
        findViewById<QbbValidatorEt>(AppIds.ViewIds.loginQbbVEt).qbbValidatorEt.isEnabled = false
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The button's countdown starts only after the server accepts the SMS request; a
            // failure shows the server's message and leaves the button idle.
            R.id.loginTimeBtn -> {
                val mobile = findViewById<QbbValidatorEt>(AppIds.ViewIds.loginQbbVEt).qbbValidatorEt.text.toString()
                if (StringUtils.isMobile(mobile)) {
                    AppServiceLocator.getService()!!.sendLoginSms(mobile,
                            object : ResultCallback<Void>() {
                                override fun onEvent(code: String, errorMsg: String) {
                                    ToastUtils.showToast(errorMsg)
                                }

                                override fun onSuccess(aVoid: Void?) {
                                    findViewById<TimeButton>(AppIds.ViewIds.loginTimeBtn).startCountDown()
                                }
                            })
                } else {
                    ToastUtils.showToast("请输入手机号码")
                }
            }
            R.id.tv_sure_wd -> {
                /**
                 * 提现
                 */
                val mobile = findViewById<QbbValidatorEt>(AppIds.ViewIds.loginQbbVEt).qbbValidatorEt.text.toString()
                val authCode = findViewById<EditText>(AppIds.ViewIds.edit_auth).text.toString()
                // Only the phone is validated here; the code is sent as typed. The amount goes out
                // via Float.toString, so 12.5f is sent as "12.5".
                if (StringUtils.isMobile(mobile)) {
                    AppServiceLocator.getService()!!.postWithdraw(money.toString(), authCode, object : ResultCallback<String>() {
                        override fun onEvent(code: String, errorMsg: String) {
                            ToastUtils.showToast(errorMsg)
                        }

                        override fun onSuccess(result: String) {
                            // The refresh event is posted before this screen closes, and finishing
                            // it keeps the verification step off the back stack behind the result
                            // screen.
                            EventBus.getDefault().post(EventType.REFRESH_WITHDRAW)
                            finish()
                            WithdrawResultActivity.start(this@WithdrawPhoneSureActivity, money)
                        }
                    })
                } else {
                    ToastUtils.showToast("请输入手机号码")
                }
            }
        }
    }

    /**
     * Enables confirm only for an 11-character string starting with "1"; a 10-character or
     * otherwise-prefixed number disables it.
     */
    private val phoneTextWatcher = object : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            val mobile = findViewById<QbbValidatorEt>(AppIds.ViewIds.loginQbbVEt).qbbValidatorEt.text.toString()
            findViewById<TextView>(AppIds.ViewIds.tv_sure_wd).isEnabled = mobile.length == 11 && mobile.startsWith("1")
        }

        override fun afterTextChanged(s: Editable) {}
    }
    /**
     * Enables confirm only when the code has exactly 6 characters. It writes the same flag as the
     * phone watcher, so whichever field changed last decides the button's state.
     */
    private val authTextWatcher = object : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            val code = findViewById<EditText>(AppIds.ViewIds.edit_auth).text.toString()
            findViewById<TextView>(AppIds.ViewIds.tv_sure_wd).isEnabled = code.length == 6
        }

        override fun afterTextChanged(s: Editable) {}
    }

    /**
     * Needs the inflated layout, so it must run after setContentView. The confirm button starts
     * disabled until a watcher enables it.
     */
    private fun bindListeners() {
        findViewById<TimeButton>(AppIds.ViewIds.loginTimeBtn).setOnClickListener(this)
        findViewById<TextView>(AppIds.ViewIds.tv_sure_wd).setOnClickListener(this)
        findViewById<TextView>(AppIds.ViewIds.tv_sure_wd).isEnabled = false

        findViewById<EditText>(AppIds.ViewIds.qbbValidatorEt).addTextChangedListener(phoneTextWatcher)
        findViewById<TimeButton>(AppIds.ViewIds.loginTimeBtn).setIdleText("获取验证码").setOnClickListener(this)

        findViewById<EditText>(AppIds.ViewIds.edit_auth).addTextChangedListener(authTextWatcher)
    }

    /**
     * Use start() rather than a hand-built intent: it puts the amount under the "money" key that
     * onCreate reads with a non-null assertion.
     */
    companion object Launcher {
        fun start(context: Context, money: Float) {
            val bundle = Bundle()
            bundle.putFloat("money", money)
            ActivityLauncher.launch(context, WithdrawPhoneSureActivity::class.java, false, bundle)
        }
    }
}
