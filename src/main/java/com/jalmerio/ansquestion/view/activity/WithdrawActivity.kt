/*
 * Shows the user's cash balance and points, lists the withdrawal amounts the server offers, and
 * lets the user pick one and withdraw it to WeChat, bind WeChat, or turn points into cash.
 * onCreate sets up the views and the grid click listener, then asks the presenter to load the cash
 * config. The presenter answers through onCashConfigLoaded, which stores cashConfigure and builds
 * the option rows. Item clicks and the withdraw button both read that stored config, so they
 * depend on it having loaded first. WeChat binding is a round trip: requestWechatLogin sends an
 * auth request, the reply arrives as an EventBus event, and the bindWeixin call saves the unionId
 * into UserSession.
 */
package com.jalmerio.ansquestion.view.activity

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.statusbar.util.StatusBarUtils
import com.google.android.material.appbar.AppBarLayout
import com.obdeno.common.proxy.ResultCallback
import com.obdeno.common.qrcode.MiniAppLauncher
import com.obdeno.common.util.ActivityLauncher
import com.obdeno.common.util.DensityUtil
import com.obdeno.common.util.ExternalBrowser
import com.obdeno.common.util.Logger
import com.obdeno.common.util.StringUtils
import com.obdeno.common.util.ToastUtils
import com.obdeno.common.widget.recycler.decoration.GridSpacingDecoration
import com.jalmerio.ansquestion.R
import com.jalmerio.ansquestion.base.model.UserSession
import com.jalmerio.ansquestion.base.view.tabs.ToolbarActivity
import com.jalmerio.ansquestion.model.api.AppServiceLocator
import com.jalmerio.ansquestion.model.data.CashOptionItem
import com.jalmerio.ansquestion.model.data.ret.CashConfigureRetrun
import com.jalmerio.ansquestion.model.state.AuthResponseHolder
import com.jalmerio.ansquestion.model.state.EventType
import com.jalmerio.ansquestion.model.state.WxAuthCancelEvent
import com.jalmerio.ansquestion.model.ui.AppUtils
import com.jalmerio.ansquestion.presenter.CashConfigPresenter
import com.jalmerio.ansquestion.view.activity.login.LoginActivity
import com.jalmerio.ansquestion.view.activity.login.WithdrawPhoneSureActivity
import com.jalmerio.ansquestion.view.adapter.WithdrawCashAdapter
import com.jalmerio.ansquestion.view.ads.AdLoader
import com.jalmerio.ansquestion.view.ads.AdViewCallback
import com.jalmerio.ansquestion.view.callback.TimerControl
import com.jalmerio.ansquestion.view.widget.AppBarStateListener
import com.jalmerio.ansquestion.view.widget.DialogFactory
import com.tencent.mm.opensdk.modelmsg.SendAuth
import de.greenrobot.event.EventBus
import kotlinx.android.synthetic.main.activity_withdraw.*
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements CashConfigView so the presenter can report back through onCashConfigLoaded and
 * onError.
 */
class WithdrawActivity : ToolbarActivity(), View.OnClickListener, CashConfigView {
    /**
     * Built with this activity as its view; loadCashConfig is called from onCreate, after a
     * successful coin conversion, and on refresh events.
     */
    val presenter: CashConfigPresenter = CashConfigPresenter(this)

    /**
     * Used by the grid click listener; it is null until the first onCashConfigLoaded.
     */
    fun getCashConfigure() = cashConfigure

    /**
     * onCashConfigLoaded reads the stored index to re-check the same row after a reload.
     */
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    /**
     * -1 means no amount picked yet, which the withdraw click turns into a prompt to choose one.
     */
    private var selectedPosition = -1
    private var cashConfigure: CashConfigureRetrun? = null
    private var withdrawAdapter: WithdrawCashAdapter? = null
    private var cashItemClickListener: OnItemClickListener? = null
    /**
     * Filled with selectedLoginDay from the checked row when withdraw is tapped; both keep their
     * old values if no row is checked.
     */
    private var selectedMoney = 0f
    private var selectedLoginDay = 0

    /**
     * Opens this screen only when AppUtils.hasCachedFile() is true; otherwise it sends the user to
     * login.
     */
    companion object LAUNCHER {
        fun launch(context: Context) {
            if (AppUtils.hasCachedFile()) {
                ActivityLauncher.launch(context, WithdrawActivity::class.java, false, Bundle())
            } else {
                LoginActivity.launch(context)
            }
        }
    }

    /**
     * EXPANDED gives a translucent status bar over the toolbar and a transparent header; every
     * other state gives a white status bar and header. Title color and back icon are the same in
     * both branches.
     */
    private fun applyAppBarState(state: AppBarStateListener.AppBarState) {
        Logger.log("state=$state")
        if (state == AppBarStateListener.AppBarState.EXPANDED) {
            StatusBarUtils.setTranslucentForView(this, 0, toolbar_withdraw)
            StatusBarUtils.setLightMode(this)
            tv_title.setTextColor(resources.getColor(R.color.v333333))
            rl_withdraw_top.setBackgroundColor(resources.getColor(R.color.transparent))
            iv_back.setImageResource(R.mipmap.ic_back_b)
        } else {
            StatusBarUtils.setColor(this, resources.getColor(R.color.white), 0)
            StatusBarUtils.setLightMode(this)
            rl_withdraw_top.setBackgroundColor(resources.getColor(R.color.white))
            tv_title.setTextColor(resources.getColor(R.color.v333333))
            iv_back.setImageResource(R.mipmap.ic_back_b)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The base toolbar is hidden because this layout draws its own header, rl_withdraw_top.
        hideToolbar()

        setContentView(R.layout.activity_withdraw)
        // Applies the same look as the EXPANDED branch of applyAppBarState before any offset
        // callback arrives.
        StatusBarUtils.setTranslucentForView(this, 0, toolbar_withdraw)
        StatusBarUtils.setLightMode(this)

        appBarLayout.addOnOffsetChangedListener(object : AppBarStateListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout?, state: AppBarState?, verticalOffset: Int) {
                applyAppBarState(state!!)
            }

            override fun onOffset(offset: Int) {

            }
        })

        //设置字体
        val typeface = Typeface.createFromAsset(this.assets, "fonts/din_condensed_bold.woff.ttf")
        tv_my_point.typeface = typeface
        tv_my_money.typeface = typeface

        iv_back.setOnClickListener(this)
        rl_right.setOnClickListener(this)
        ll_to_bind_wx.setOnClickListener(this)
        iv_withdraw_wx.setOnClickListener(this)
        tv_point_chang_money.setOnClickListener(this)
        ll_withdraw_detail_list.setOnClickListener(this)

        // Empty and error results hide the banner container; the view results show it and put the
        // ad inside.
        AdLoader.loadBannerAd(this, object : AdViewCallback() {
            override fun onEmpty() {
                fl_banner?.visibility = View.GONE
            }

            override fun onView(adView: View) {
                fl_banner?.visibility = View.VISIBLE
                fl_banner?.removeAllViews()
                fl_banner?.addView(adView)
            }

            override fun onError(code: Int, error: String) {
                fl_banner?.removeAllViews()
                fl_banner?.visibility = View.GONE
            }

            override fun onFrameView(adView: FrameLayout) {
                fl_banner?.visibility = View.VISIBLE
                // An Android view can have only one parent, so the frame is added only when it is
                // not already attached, which avoids an exception from addView.
                if (null == adView.parent) {
                    fl_banner?.removeAllViews()
                    fl_banner?.addView(adView)
                }
            }
        })

        // Three withdrawal options per row.
        rv_withdrawal.layoutManager = GridLayoutManager(this, 3)
        // Removes any existing decoration so the 15dp spacing is not applied twice.
        if (rv_withdrawal.itemDecorationCount > 0) {
            rv_withdrawal.removeItemDecorationAt(0)
        }
        rv_withdrawal.addItemDecoration(GridSpacingDecoration(DensityUtil.dp2px(this, 15f), DensityUtil.dp2px(this, 15f), resources.getColor(R.color.white)))
        // Keeps exactly one option checked and updates the login-day progress and the button
        // opacity for it.
        cashItemClickListener = object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                setSelectedPosition(position)
                val item = adapter.getItem(position) as CashOptionItem
                // Clears every row first so the tapped row ends up as the only checked one.
                for (i in 0..(adapter.data.size - 1)) {
                    if (adapter.getItem(i) is CashOptionItem) {
                        (adapter.getItem(i) as CashOptionItem).isChecked = false
                    }
                }
                item.isChecked = true
                adapter.notifyDataSetChanged()

                // subtitle holds the bare number set in onCashConfigLoaded, so it parses; title
                // carries the currency sign and would not.
                val amount = item.subtitle.toFloat()
                // Throws if the config has not loaded yet, because of the non-null assertion.
                val loginDays = getCashConfigure()?.login_day!!
                // Example: login_day 3 and rank 7 show a bar with max 7 and progress 3, texts "3"
                // and "/7", and the detail with "*" replaced by 3.
                if (loginDays < item.rank) {
                    ll_cash_pb.visibility = View.VISIBLE
                    pb_cash_login_day.max = item.rank
                    pb_cash_login_day.progress = getCashConfigure()?.login_day!!
                    val detail = item.detail.replace("*", "${getCashConfigure()?.login_day}", false)
                    tv_cash_money_day.text = "${getCashConfigure()?.login_day}"
                    tv_cash_money.text = "/${item.rank}"
                    tv_cash_day_mpt.text = detail
                } else {
                    ll_cash_pb.visibility = View.GONE
                }

                // Only dims or brightens the button. For example, a balance of "5.0" and an amount
                // of 10 give alpha 0.6, yet onClick still runs and checks everything again.
                if (getCashConfigure()!!.money.toFloat() >= amount && loginDays >= item.rank) {
                    iv_withdraw_wx.alpha = 1f
                } else {
                    iv_withdraw_wx.alpha = 0.6f
                }
            }
        }
        // The result comes back through onCashConfigLoaded or onError.
        presenter.loadCashConfig()
    }

    /**
     * Set when the auth request goes to WeChat, so that returning to this screen in onResume
     * clears the loading dialog even if no auth event arrives.
     */
    private var waitingForWechatAuth = false

    override fun onResume() {
        super.onResume()
        if (waitingForWechatAuth) {
            waitingForWechatAuth = false
            dismissLoadingDialog()
        }
    }

    /**
     * Each load replaces the adapter and rebuilds every row from config, re-attaching the click
     * listener to the new adapter.
     */
    override fun onCashConfigLoaded(configureRes: CashConfigureRetrun) {
        cashConfigure = configureRes
        tv_my_money.text = ExternalBrowser.format(cashConfigure!!.money.toFloat())
        tv_my_point.text = cashConfigure?.score.toString()
        refreshBindWxStatus()
        withdrawAdapter = WithdrawCashAdapter(arrayListOf<MultiItemEntity>())
        withdrawAdapter?.setOnItemClickListener(cashItemClickListener)
        rv_withdrawal.adapter = withdrawAdapter

        val items = arrayListOf<MultiItemEntity>()
        for (i in 0..(cashConfigure!!.config.size - 1)) {
            val configMoneyInfo = cashConfigure!!.config[i]
            val item = CashOptionItem()
            item.itemType = WithdrawCashAdapter.getCashItemType()
            // rank is the required login days from day, detail is the des template whose "*" is
            // filled with the current login days, and count comes from new.
            item.title = "￥${configMoneyInfo.money}"
            item.subtitle = configMoneyInfo.money.toString()
            item.count = configMoneyInfo.new
            item.rank = configMoneyInfo.day
            item.detail = configMoneyInfo.des
            // Restores the earlier choice by index, so it re-checks whichever option now sits at
            // that position.
            if (selectedPosition == i) {
                item.isChecked = true
            }
            items.add(item)
        }
        // Rows are added through setNewInstance after the adapter is attached, which lets the grid
        // show the complete list.
        withdrawAdapter?.setNewInstance(items)
    }

    /**
     * The labels and the bind arrow depend only on whether UserSession.unionId has text. This runs
     * after each config load and after a successful bind.
     */
    fun refreshBindWxStatus() {
        if (StringUtils.hasText(UserSession.unionId)) {
            tv_bind_wx_mpt.text = "已绑定"
            tv_wx_name.text = "微信"
            iv_bind_wx.visibility = View.GONE
        } else {
            tv_bind_wx_mpt.text = "去绑定"
            tv_wx_name.text = "设置微信账户"
            iv_bind_wx.visibility = View.VISIBLE
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> finish()
            R.id.rl_right -> {
                // The rules text comes from the config, so the dialog opens only after it has
                // loaded.
                if (null != cashConfigure) {
                    DialogFactory.instance.showWithdrawRulesDialog(this, cashConfigure!!.rule).show()
                }
            }
            R.id.ll_withdraw_detail_list -> {
                WithdrawDetailListActivity.start(this)
            }

            R.id.ll_to_bind_wx -> {
                // Auth starts only while no unionId is stored, so an account that is already bound
                // is not asked again.
                if (TextUtils.isEmpty(UserSession.unionId.toString())) {
                    requestWechatLogin()
                }
            }

            R.id.iv_withdraw_wx -> {
                // The checks run in order: bound phone, then bound WeChat and a loaded adapter,
                // then balance and login days.
                if (!StringUtils.hasText(UserSession.phone)) {
                    val dialog = DialogFactory.instance.showConfirmDialog(
                            this, "绑定手机", "你还未绑定手机，需要绑定手机后才能提现。", "去绑定", "关闭")
                    dialog.confirmButton?.setOnClickListener(View.OnClickListener {
                        EditProfileActivity.start(this)
                        dialog.dismiss()
                    })
                    dialog.cancelButton?.setOnClickListener(DismissClickListener(dialog))
                    dialog.show()
                } else if (TextUtils.isEmpty(UserSession.unionId.toString()) || withdrawAdapter == null) {
                    ToastUtils.instance.showToast("请先绑定微信提现账号")
                } else {
                    // Scans for the checked row; with single selection that row supplies the
                    // amount and the required days.
                    for (i in 0..(withdrawAdapter!!.data.size - 1)) {
                        if (withdrawAdapter!!.getItem(i) is CashOptionItem) {
                            val item = withdrawAdapter!!.getItem(i) as CashOptionItem
                            if (item.isChecked) {
                                selectedMoney = item.subtitle.toFloat()
                                selectedLoginDay = item.rank
                            }
                        }
                    }

                    // Example: balance 20, chosen amount 10, login_day 5 and 7 days required give
                    // a toast saying 2 more days of login are needed; with 7 or more days it opens
                    // the phone confirmation screen with 10.
                    if (getCashConfigure()!!.money.toFloat() >= selectedMoney) {
                        if (selectedPosition == -1) {
                            ToastUtils.instance.showToast("请先选择提现金额")
                        } else if (getCashConfigure()?.login_day!! < selectedLoginDay) {
                            ToastUtils.instance.showToast("再连续登录${selectedLoginDay - getCashConfigure()?.login_day!!}天可提现")
                        } else {
                            WithdrawPhoneSureActivity.start(this, selectedMoney)
                        }
                    } else {
                        // When the balance is too low, the login-day message still takes priority
                        // over the insufficient-funds message.
                        if (getCashConfigure()?.login_day!! < selectedLoginDay) {
                            ToastUtils.instance.showToast("再连续登录${selectedLoginDay - getCashConfigure()?.login_day!!}天可提现")
                        }else{
                            ToastUtils.instance.showToast("提现金额不足")
                        }
                    }
                }
            }

            // Tapping the exchange dialog's banner plays a video ad. Its start callback closes the
            // dialog and calls goldChangeMoney, and on success the config is reloaded to refresh
            // balance and points.
            R.id.tv_point_chang_money -> {
                if (null != cashConfigure) {
                    val dialog = DialogFactory.instance.showPointChangeMoneyDialog(this, cashConfigure!!.score)
                    if (dialog.bannerView != null) {
                        dialog.bannerView!!.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                AdLoader.loadVideoAd(this@WithdrawActivity, object : TimerControl {
                                    override fun start() {
                                        // Dismissing a dialog whose activity is finishing or
                                        // destroyed can throw, so the state is checked first.
                                        if (dialog.isShowing && !isFinishing && !isDestroyed) {
                                            dialog.dismiss()
                                        }
                                        val api = AppServiceLocator.getService()!!
                                        api.goldChangeMoney(object : ResultCallback<String>() {
                                            override fun onEvent(code: String?, errorMsg: String) {
                                                ToastUtils.instance.showToast(errorMsg)
                                                if (dialog != null && dialog.isShowing && !isFinishing && !isDestroyed) {
                                                    dialog.dismiss()
                                                }
                                            }

                                            override fun onSuccess(result: String) {
                                                ToastUtils.instance.showToast("金币转换成功")
                                                if (this@WithdrawActivity.presenter != null) {
                                                    this@WithdrawActivity.presenter.loadCashConfig()
                                                }
                                            }
                                        })
                                    }

                                    override fun stop() {

                                    }
                                })
                            }
                        })
                    }
                    dialog.show()
                }
            }
        }
    }

    private class DismissClickListener(val dialog: DialogFactory.CustomDialog) : View.OnClickListener {
        override fun onClick(v: View?) {
            dialog.dismiss()
        }
    }

    /**
     * Needs WeChat installed. It shows a loading dialog and sends a SendAuth request with the
     * snsapi_userinfo scope; the reply comes back as an AuthResponseHolder event.
     */
    private fun requestWechatLogin() {
        if (MiniAppLauncher.isWxInstalled(this)) {
            showLoadingDialog("加载中...")
            waitingForWechatAuth = true
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "wechat_sdk_demo_test"
            MiniAppLauncher.getWxApi(this).sendReq(req)
        } else {
            ToastUtils.instance.showToast("请安装微信app以后再使用此功能")
        }
    }

    /**
     * EventBus picks this handler by its parameter type. It sends the auth code to bindWeixin, and
     * on success stores the returned unionid and refreshes the bind labels.
     */
    fun onEvent(event: AuthResponseHolder) {
        val api = AppServiceLocator.getService()!!
        api.bindWeixin(event.authResp!!.code, object : ResultCallback<String>() {
            override fun onComplete() {
                super.onComplete()
                // onComplete also dismisses the loading dialog, so the spinner clears whether the
                // call succeeds or fails.
                dismissLoadingDialog()
            }

            override fun onEvent(code: String, errorMsg: String) {
                dismissLoadingDialog()
                ToastUtils.instance.showToast(errorMsg)
                Logger.log("wxerrorMsg=$errorMsg")
            }

            override fun onSuccess(result: String) {
                try {
                    val jsonObject = JSONObject(result)
                    // getString throws JSONException when the key is missing; the catch below only
                    // logs it, leaving the session unchanged.
                    val unionId = jsonObject.getString("unionid")
                    if (StringUtils.hasText(unionId)) {
                        UserSession.unionId = unionId
                        this@WithdrawActivity.refreshBindWxStatus()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Sent when the user backs out of the WeChat auth screen; it clears the loading dialog started
     * by requestWechatLogin.
     */
    fun onEvent(event: WxAuthCancelEvent) {
        dismissLoadingDialog()
        ToastUtils.instance.showToast("取消绑定")
    }

    /**
     * A newly bound phone or a finished withdrawal reloads the config so that the balance and the
     * rows are up to date.
     */
    fun onEvent(event: EventType) {
        if (presenter != null && (event == EventType.REFRESH_BIND_PHONE || event == EventType.REFRESH_WITHDRAW)) {
            presenter.loadCashConfig()
        }
    }

    /**
     * A failed config load replaces the page with the empty view and the server's message.
     */
    override fun onError(code: String, error: String) {
        setEmptyPrompt(error)
        showEmpty()
    }

    /**
     * onStart runs each time the screen returns to the foreground, and EventBus throws when an
     * already registered subscriber is registered again, hence the check.
     */
    override fun onStart() {
        super.onStart()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Unregistering only at destroy keeps events arriving while another screen, such as WeChat, is
     * in front.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
