/*
 * Renders the user's home/profile screen. It has a collapsing header with avatar, name and invite
 * line, point and money balances with their action buttons, three menu rows and an optional info
 * ad. onViewCreated registers for EventBus, builds the views and wires one shared click listener.
 * It then draws the header from UserSession with no server data. refreshUserInfo asks
 * UserInfoPresenter for fresh data and redraws the header through updateHeader. It runs on resume,
 * when the fragment is unhidden, after a points conversion and on user or account change events.
 * Most click actions check AppUtils.hasCachedFile and AppUtils.hasUserInfo and send the user to
 * LoginActivity when those checks fail.
 */
package com.jalmerio.ansquestion.view.fragments

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.appbar.AppBarLayout
import com.obdeno.common.proxy.ResultCallback
import com.obdeno.common.qrcode.ConfigHelper
import com.obdeno.common.util.Logger
import com.obdeno.common.util.StringUtils
import com.obdeno.common.util.ToastUtils
import com.obdeno.common.util.UrlUtil
import com.obdeno.common.widget.BadgeView
import com.jalmerio.ansquestion.AppIds
import com.jalmerio.ansquestion.R
import com.jalmerio.ansquestion.base.presenter.LauncherPresenter
import com.jalmerio.ansquestion.base.model.AppConstants
import com.jalmerio.ansquestion.base.model.ConfigKeys
import com.jalmerio.ansquestion.base.model.UserSession
import com.jalmerio.ansquestion.base.model.misc.MessageBadgeEvent
import com.jalmerio.ansquestion.base.model.misc.UserInfoChangedEvent
import com.jalmerio.ansquestion.base.model.misc.AccountChangedEvent
import com.jalmerio.ansquestion.base.view.tabs.BaseFragment
import com.jalmerio.ansquestion.model.TrackEvent
import com.jalmerio.ansquestion.model.api.AppServiceLocator
import com.jalmerio.ansquestion.model.data.UserInfoReturn
import com.jalmerio.ansquestion.model.ui.AppUiHelper
import com.jalmerio.ansquestion.model.ui.AppUtils
import com.jalmerio.ansquestion.presenter.UserInfoPresenter
import com.jalmerio.ansquestion.view.ads.AdLoader
import com.jalmerio.ansquestion.view.ads.AdViewCallback
import com.jalmerio.ansquestion.view.activity.ActivityWebActivity
import com.jalmerio.ansquestion.view.activity.EditProfileActivity
import com.jalmerio.ansquestion.view.activity.MyIncomeActivity
import com.jalmerio.ansquestion.view.activity.SetActivity
import com.jalmerio.ansquestion.view.activity.WithdrawActivity
import com.jalmerio.ansquestion.view.activity.login.LoginActivity
import com.jalmerio.ansquestion.view.callback.TimerControl
import com.jalmerio.ansquestion.view.widget.AppBarStateListener.AppBarState
import com.jalmerio.ansquestion.view.widget.DialogFactory
import com.jalmerio.ansquestion.view.widget.layout.HomeDefaultItemLayout

import de.greenrobot.event.EventBus
import com.statusbar.util.StatusBarUtils
import com.analytics.agent.EventTracker
class HomeFragment : BaseFragment() {

    companion object {
        /**
         * Takes no arguments, so no Bundle is set on the new fragment.
         */
        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }

    /**
     * The three menu rows are kept in fields because setupViews finds them and setupItems later
     * fills them. They stay null until setupViews has run.
     */
    private var setLayout: HomeDefaultItemLayout? = null
    private var encourageLayout: HomeDefaultItemLayout? = null
    private var userProduceLayout: HomeDefaultItemLayout? = null

    /**
     * The inflater is forced non-null, so a null inflater throws. attachToRoot is false because
     * the fragment host attaches the returned view itself.
     */
    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // This registration is paired with the unregister in onDestroy. This EventBus style
        // delivers events to the public methods named onEvent by their parameter type.
        EventBus.getDefault().register(this)
        // init calls requireView(), so it can only run here, once the view exists.
        init()
        val appBarLayout= requireView().findViewById<AppBarLayout>(AppIds.ViewIds.appBarLayout)
        // The listener reports both discrete collapse states and raw offsets. The state drives the
        // toolbar styling and the offset is only stored.
        appBarLayout.addOnOffsetChangedListener(object : com.jalmerio.ansquestion.view.widget.AppBarStateListener() {
            override fun onStateChanged(layout: AppBarLayout?, state: AppBarState?, offset: Int) {
                // The state is forced non-null, so a null state from the listener throws here.
                updateToolbar(state!!)
            }

            override fun onOffset(offset: Int) {
                setVerticalOffset(offset)
            }

        })
    }

    /**
     * Holds the last AppBarLayout offset from onOffset. It reads 0 until the first callback.
     */
    private var verticalOffset = 0

    fun setVerticalOffset(offset: Int) {
        this.verticalOffset = offset
    }

    /**
     * Each read is logged before the stored value is returned.
     */
    fun getVerticalOffset(): Int {
        Logger.log("verticalOffsetY=$verticalOffset")
        return this.verticalOffset
    }

    override fun onLazyLoad() {
    }

    /**
     * Only EXPANDED gets the translucent status bar over the toolbar, with a transparent toolbar
     * and a white title. Every other state gets a white status bar and toolbar with dark title
     * text. Both paths set light status bar mode and the same right icon.
     */
    private fun updateToolbar(state: AppBarState) {
        Logger.log("state=$state")
        if (state === AppBarState.EXPANDED) {
            StatusBarUtils.setTranslucentForView(
                requireActivity(), 0,
                requireView().findViewById<Toolbar>(AppIds.ViewIds.me_home_center)
            )
            StatusBarUtils.setLightMode(requireActivity())
            requireView().findViewById<TextView>(AppIds.ViewIds.tv_me_title).setTextColor(resources.getColor(R.color.white))
            requireView().findViewById<Toolbar>(AppIds.ViewIds.me_home_center).setBackgroundColor(resources.getColor(R.color.transparent))
            requireView().findViewById<ImageView>(AppIds.ViewIds.rightIcon).setImageResource(R.mipmap.my_message)
        } else {
            StatusBarUtils.setColor(
                requireActivity(),
                resources.getColor(R.color.white),
                0
            )
            StatusBarUtils.setLightMode(requireActivity())
            requireView().findViewById<Toolbar>(AppIds.ViewIds.me_home_center).setBackgroundColor(resources.getColor(R.color.white))
            requireView().findViewById<TextView>(AppIds.ViewIds.tv_me_title).setTextColor(resources.getColor(R.color.v333333))
            requireView().findViewById<ImageView>(AppIds.ViewIds.rightIcon).setImageResource(R.mipmap.my_message)
        }
    }

    /**
     * setupViews must run before setupItems, because setupItems writes into the row fields that
     * setupViews assigns. updateHeader(null) then draws defaults from UserSession before any
     * server data arrives.
     */
    fun init() {
        setupViews()
        setupItems()
        updateHeader(null)
    }

    /**
     * Reads balances from UserSession rather than from userInfo; userInfo only supplies the
     * nickname and the id line. For example, money "0.00" with points "" shows "0.00" and "0" and
     * greys out both buttons. Money "12.50" with points "300" enables both.
     */
    private fun updateHeader(userInfo: UserInfoReturn?) {
        Log.i("hhh---", "setHeader")
        // There is no view after onDestroyView, yet refreshUserInfo can still be reached through
        // EventBus until onDestroy. A call at that point returns here without touching any widget.
        if (view?.findViewById<SimpleDraweeView>(AppIds.ViewIds.home_avator) == null) {
            Log.e("setHeader=", "setHeader")
            return
        }
        val home_avator =
            requireView().findViewById<SimpleDraweeView>(AppIds.ViewIds.home_avator)
        home_avator?.setImageURI(UserSession.avatar)
        //login user
        if (AppUtils.hasCachedFile()) {
            if(userInfo!=null) {
                val title = requireView().findViewById<TextView>(AppIds.ViewIds.title)
                title.text = userInfo.nickname
                val sign_tx = requireView().findViewById<TextView>(AppIds.ViewIds.sign_tx)
                // The text shows userInfo.id. The copy button instead copies UserSession.userId.
                sign_tx.text = "邀请码：" + userInfo.id
            }
            requireView().findViewById<TextView>(AppIds.ViewIds.tv_copy_id).visibility=View.VISIBLE

        } else {
            val title = requireView().findViewById<TextView>(AppIds.ViewIds.title)
            title?.text = "登录/注册"
            val sign_tx = requireView().findViewById<TextView>(AppIds.ViewIds.sign_tx)
            sign_tx.text =  "登录赚金币提现金"
            requireView().findViewById<TextView>(AppIds.ViewIds.tv_copy_id).visibility=View.GONE
        }
        // Any non-empty points text enables the conversion button, including "0". The 100-point
        // minimum is checked only on click.
        if(StringUtils.isNotEmpty(UserSession.getPoints())){
            requireView().findViewById<TextView>(AppIds.ViewIds.tv_can_con_point).setBackgroundResource(R.mipmap.ic_btn_can)
            requireView().findViewById<TextView>(AppIds.ViewIds.tv_can_con_point).isClickable=true
        }else{
            requireView().findViewById<TextView>(AppIds.ViewIds.tv_can_con_point).setBackgroundResource(R.mipmap.ic_btn_can_g)
            requireView().findViewById<TextView>(AppIds.ViewIds.tv_can_con_point).isClickable=false
        }
        // The zero case is matched on the exact text "0.00". Any other non-empty text enables the
        // withdraw button.
        if(StringUtils.isNotEmpty(UserSession.money)&&!"0.00".equals(UserSession.money)){
            requireView().findViewById<TextView>(AppIds.ViewIds.tv_can_withdraw).setBackgroundResource(R.mipmap.ic_btn_can)
            requireView().findViewById<TextView>(AppIds.ViewIds.tv_can_withdraw).isClickable=true
        }else{
            requireView().findViewById<TextView>(AppIds.ViewIds.tv_can_withdraw).setBackgroundResource(R.mipmap.ic_btn_can_g)
            requireView().findViewById<TextView>(AppIds.ViewIds.tv_can_withdraw).isClickable=false
        }
        // Empty values are shown as "0" and "0.00" so the balance fields never appear blank.
        requireView().findViewById<TextView>(AppIds.ViewIds.tv_my_point).text=if(StringUtils.isNotEmpty(UserSession.getPoints())) UserSession.getPoints() else "0"
        requireView().findViewById<TextView>(AppIds.ViewIds.tv_my_money).text=if(StringUtils.isNotEmpty(UserSession.money)) UserSession.money else "0.00"
    }

    /**
     * Every clickable view shares clickListener, which tells them apart by view id. The two
     * balance fields also get the DIN font.
     */
    private fun setupViews() {
        setLayout = requireView().findViewById<HomeDefaultItemLayout>(AppIds.ViewIds.mySetLayout)
        encourageLayout = requireView().findViewById<HomeDefaultItemLayout>(AppIds.ViewIds.myEncourageLayout)
        userProduceLayout = requireView().findViewById<HomeDefaultItemLayout>(AppIds.ViewIds.myUserProduceLayout)
        setLayout?.setOnClickListener(clickListener)
        encourageLayout?.setOnClickListener(clickListener)
        userProduceLayout?.setOnClickListener(clickListener)
        requireView().findViewById<TextView>(AppIds.ViewIds.tv_can_con_point).setOnClickListener(clickListener)
        requireView().findViewById<TextView>(AppIds.ViewIds.tv_can_withdraw).setOnClickListener(clickListener)
        requireView().findViewById<LinearLayout>(AppIds.ViewIds.ll_head).setOnClickListener(clickListener)
        requireView().findViewById<TextView>(AppIds.ViewIds.tv_my_point).setOnClickListener(clickListener)
        requireView().findViewById<TextView>(AppIds.ViewIds.tv_my_money).setOnClickListener(clickListener)
        requireView().findViewById<TextView>(AppIds.ViewIds.tv_copy_id).setOnClickListener(clickListener)
        AppUiHelper.applyDinFont(requireContext(),requireView().findViewById(AppIds.ViewIds.tv_my_point))
        AppUiHelper.applyDinFont(requireContext(),requireView().findViewById(AppIds.ViewIds.tv_my_money))

        // The info ad loads only when the config value under contactInfoKey is the text "2".
        // Calling equals on the literal means a null config value just counts as not matching, and
        // the ad container is hidden.
        if("2".equals(ConfigHelper.getInstance().getString(LauncherPresenter.keys.contactInfoKey))){
            AdLoader.loadInfoAd(requireActivity(), object : AdViewCallback(){
                override fun onView(view: View) {
                    // Each ad callback looks the container up again through the fragment's current
                    // view, because the ad may arrive after the view is gone. Each null check then
                    // skips that step.
                    if(this@HomeFragment.view?.findViewById<FrameLayout>(AppIds.ViewIds.fl_home_ad)!=null){
                        this@HomeFragment.view?.findViewById<FrameLayout>(AppIds.ViewIds.fl_home_ad)!!.visibility=View.VISIBLE
                    }
                    // Old children are cleared before the new ad view is added, so repeated loads
                    // do not stack ads.
                    if(this@HomeFragment.view?.findViewById<FrameLayout>(AppIds.ViewIds.fl_home_ad)!=null){
                        this@HomeFragment.view?.findViewById<FrameLayout>(AppIds.ViewIds.fl_home_ad)!!.removeAllViews()
                    }
                    if(this@HomeFragment.view?.findViewById<FrameLayout>(AppIds.ViewIds.fl_home_ad)!=null){
                        this@HomeFragment.view?.findViewById<FrameLayout>(AppIds.ViewIds.fl_home_ad)!!.addView(view)
                    }
                }

                // On error the container is cleared and hidden. The onEmpty path below only hides
                // it.
                override fun onError(code: Int, message: String) {
                    if(this@HomeFragment.view?.findViewById<FrameLayout>(AppIds.ViewIds.fl_home_ad)!=null){
                        this@HomeFragment.view?.findViewById<FrameLayout>(AppIds.ViewIds.fl_home_ad)!!.removeAllViews()
                    }
                    if(this@HomeFragment.view?.findViewById<FrameLayout>(AppIds.ViewIds.fl_home_ad)!=null){
                        this@HomeFragment.view?.findViewById<FrameLayout>(AppIds.ViewIds.fl_home_ad)!!.visibility=View.GONE
                    }
                }
                override fun onEmpty() {
                    if(this@HomeFragment.view?.findViewById<FrameLayout>(AppIds.ViewIds.fl_home_ad)!=null){
                        this@HomeFragment.view?.findViewById<FrameLayout>(AppIds.ViewIds.fl_home_ad)!!.visibility=View.GONE
                    }
                }
            })
        }else{
            requireView().findViewById<FrameLayout>(AppIds.ViewIds.fl_home_ad).visibility=View.GONE
        }
    }

    /**
     * The listener dispatches on view id. Account-bound actions (conversion, withdrawal, profile,
     * income) run only when hasCachedFile is true and hasUserInfo is false; in every other case
     * they launch LoginActivity.
     */
    private val clickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            val vid: Int = view.id
            if (vid == R.id.myEncourageLayout) {
                EventTracker.track(context, TrackEvent.Share_Friends.code)
                AppUiHelper.shareInvite(requireActivity())
            } else if (vid == R.id.mySetLayout) {
                // The settings row checks only hasUserInfo. It opens SetActivity when that returns
                // false and launches login when it returns true.
                if(!AppUtils.hasUserInfo()){
                    SetActivity.start(requireContext())
                } else {
                    LoginActivity.launcher.launch(requireContext())
                }
            }  else if (vid == R.id.myUserProduceLayout) {
                ActivityWebActivity.start(requireContext(),
                    AppConstants.WebUrls.ActivityWebUrls.getUrl())
            } else if (vid == R.id.tv_can_con_point) {
                EventTracker.track(context, TrackEvent.Cash_Conversion.code)
                if(AppUtils.hasCachedFile()&&!AppUtils.hasUserInfo()){
                    // The points text is parsed before any dialog is built. For example, "99"
                    // shows the toast and returns, while "100" goes on to open the conversion
                    // dialog.
                    if(UrlUtil.parseInt(UserSession.getPoints())<100){
                        ToastUtils.get().showToast("兑换金币数必须大于100才可兑换")
                        return
                    }
                    var dialog: DialogFactory.CustomDialog? = null
                    // toInt on the same points text passes the point count to the dialog. The
                    // dialog is held in a var so the ad and network callbacks below can reach it.
                    dialog=DialogFactory.get().showPointChangeMoneyDialog(requireContext(),UserSession.getPoints().toInt())
                    dialog.bannerView?.setOnClickListener(object : View.OnClickListener{
                        override fun onClick(v: View) {
                            EventTracker.track(context, TrackEvent.Redeem_Now.code)
                            // The conversion request is sent from the video ad's start callback,
                            // so it goes out only once the ad reports start. stop does nothing.
                            AdLoader.loadVideoAd(requireActivity(),object : TimerControl {
                                override fun start() {
                                    // The dialog is dismissed only if it is still showing and the
                                    // context is an Activity that is not finishing. This avoids
                                    // dismissing against a window that is being torn down.
                                    if(dialog!=null && dialog!!.isShowing && context is Activity){
                                        if(!(requireContext() as Activity).isFinishing){
                                            dialog!!.dismiss()
                                        }
                                    }
                                    AppServiceLocator.getService()!!.goldChangeMoney(object : ResultCallback<String>(){
                                        override fun onSuccess(data: String) {
                                            ToastUtils.get().showToast("金币转换成功")
                                            // Success reloads user info, which redraws the header
                                            // with the new balances from UserSession.
                                            refreshUserInfo()
                                        }

                                        override fun onEvent(code: String, msg: String) {
                                            ToastUtils.get().showToast(msg)
                                            // A non-success event shows the message it carries and
                                            // dismisses the dialog.
                                            dialog!!.dismiss()
                                        }
                                    })
                                }

                                override fun stop() {
                                }
                            })
                        }
                    })
                    // The dialog is shown only after the banner click handler is attached, so the
                    // handler is in place before the user can tap it.
                    dialog.show()
                } else {
                    LoginActivity.launcher.launch(requireContext())
                }
            } else if (vid == R.id.tv_can_withdraw) {
                EventTracker.track(context, TrackEvent.Cash_Withdrawal.code)
                if(AppUtils.hasCachedFile()&&!AppUtils.hasUserInfo()){
                    WithdrawActivity.LAUNCHER.launch(requireActivity())
                } else {
                    LoginActivity.launcher.launch(requireContext())
                }
            } else if (vid == R.id.ll_head) {
                if(AppUtils.hasCachedFile()&&!AppUtils.hasUserInfo()){
                    EditProfileActivity.start(requireContext())
                } else {
                    LoginActivity.launcher.launch(requireContext())
                }
            }  else if (vid == R.id.tv_my_point) {
                if(AppUtils.hasCachedFile()&&!AppUtils.hasUserInfo()){
                    MyIncomeActivity.start(requireActivity(),ConfigKeys.ConType.POINT)
                } else {
                    LoginActivity.launcher.launch(requireContext())
                }
            }  else if (vid == R.id.tv_my_money) {
                if(AppUtils.hasCachedFile()&&!AppUtils.hasUserInfo()){
                    MyIncomeActivity.start(requireActivity(),ConfigKeys.ConType.MONEY)
                } else {
                    LoginActivity.launcher.launch(requireContext())
                }
            }  else if (vid == R.id.tv_copy_id) {
                // Copies UserSession.userId as plain text under the clip label "Label" and
                // confirms with a toast.
                val clipboardManager: ClipboardManager =
                    requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip: ClipData = ClipData.newPlainText("Label", UserSession.userId.toString());
                clipboardManager.setPrimaryClip(clip)
                ToastUtils.get().showToast("复制成功")
            }

        }
    }

    /**
     * Each row gets an icon, a title and an empty third argument.
     */
    private fun setupItems() {
        setLayout?.setItem(R.mipmap.my_set, "设置", "")
        encourageLayout?.setItem(R.mipmap.my_encourage, "分享给好友", "")
        userProduceLayout?.setItem(R.mipmap.logo, "用户协议与隐私政策", "")
    }

    fun onEvent(event: MessageBadgeEvent) {
        if (view?.findViewById<BadgeView>(AppIds.ViewIds.tv_home_msg_red_oval) == null) return
    }


    /**
     * With a cached file, the presenter loads home user info. Success redraws with the data and
     * errors redraw with null, and both then call showContent, so the screen leaves its loading
     * state either way. Without a cached file, the header is reset to defaults straight away.
     */
    private fun refreshUserInfo(){
        if(AppUtils.hasCachedFile()){
            var userInfoView = object : UserInfoView {
                override fun showUserInfo(userInfo: UserInfoReturn){
                    updateHeader(userInfo)
                    showContent()
                }
                override fun showError(code: String, msg: String) {
                    updateHeader(null)
                    showContent()
                }
            }
            UserInfoPresenter(userInfoView).loadHomeUserInfo()
        } else {
            updateHeader(null)
            showContent()
        }
    }

    /**
     * Unregistering here rather than in onDestroyView keeps event delivery alive while the view is
     * absent. updateHeader's early return covers that window.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Refreshes each time the fragment resumes, so balances changed on other screens (withdrawal,
     * profile edit) show up on return.
     */
    override fun onResume() {
        super.onResume()
        refreshUserInfo()
    }


    fun onEvent(event: UserInfoChangedEvent) {
        refreshUserInfo()
    }
    fun onEvent(event: AccountChangedEvent) {
        refreshUserInfo()
    }

    /**
     * Showing a hidden fragment through a transaction does not call onResume, so the refresh on
     * becoming visible is handled here.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if(!hidden){
            refreshUserInfo()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
