/*
 * Hosts a mini-game screen. It inflates the layout, ties a collapsing app bar to the toolbar tint
 * and status bar style, shows the user's score and registers itself with CmGameSdk for several
 * callback interfaces. When a play-time callback reports seconds, it posts them to the app service
 * and shows either a reward dialog or a plain dialog, depending on the points returned. The score
 * label is refreshed from UserSession, or from a fresh getUserInfo request, on resume, on becoming
 * visible and on a REFRESH_SMALLGAME bus event. EventBus registration in onCreate is paired with
 * unregistering in onDestroy.
 */
package com.jalmerio.ansquestion.view.fragments

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.cmcm.cmgame.CmGameSdk
import com.cmcm.cmgame.GameView
import de.greenrobot.event.EventBus
import com.google.android.material.appbar.AppBarLayout
import com.obdeno.common.proxy.ResultCallback
import com.obdeno.common.qrcode.ConfigHelper
import com.obdeno.common.util.Logger
import com.obdeno.common.util.UrlUtil
import com.obdeno.common.util.ToastUtils
import com.jalmerio.ansquestion.R
import com.jalmerio.ansquestion.base.model.UserSession
import com.jalmerio.ansquestion.base.model.misc.LoginSuccessEvent
import com.jalmerio.ansquestion.base.model.misc.LoginOutEvent
import com.jalmerio.ansquestion.base.view.tabs.BaseFragment
import com.jalmerio.ansquestion.model.api.AppServiceLocator
import com.jalmerio.ansquestion.model.data.Taskdrawpoint
import com.jalmerio.ansquestion.model.data.UserInfoReturn
import com.jalmerio.ansquestion.model.state.EventType
import com.jalmerio.ansquestion.model.ui.AppUtils
import com.jalmerio.ansquestion.view.widget.AppBarStateListener
import com.jalmerio.ansquestion.view.widget.DialogFactory
import com.jalmerio.ansquestion.view.widget.MarqueeTextView
import com.statusbar.util.StatusBarUtils

/**
 * Implements six callback interfaces, so this single instance can be handed to each matching
 * CmGameSdk.a overload in onViewCreated.
 */
class SmallGameFragment : BaseFragment(), com.cmcm.cmgame.b, com.cmcm.cmgame.c, com.cmcm.cmgame.d,
        com.cmcm.cmgame.e, com.cmcm.cmgame.g, com.cmcm.cmgame.h {
    /**
     * Runs when a fragment transaction shows or hides this fragment, so the score label is reset
     * from the cached UserSession.score each time it becomes visible; an empty score shows "0".
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            view?.findViewById<TextView>(R.id.tv_game_count)?.text = if (TextUtils.isEmpty(UserSession.score)) "0" else UserSession.score
        }
    }

    /**
     * 游戏时长回调，时长大于0时领取奖励
     * @param gameId 游戏id
     * @param playTimeInSeconds 游戏时间
     */
    override fun a(gameId: String, playTimeInSeconds: Int) {
        Log.d("cmgamesdk :", "play game ：" + gameId + "playTimeInSeconds : " + playTimeInSeconds)
        // Zero or negative seconds skip the server call and only show the plain play dialog.
        if (playTimeInSeconds <= 0) {
            // Dialogs are shown only while the host activity exists and is neither finishing nor
            // destroyed, because a window cannot be attached to a dead activity.
            if (activity != null && !activity!!.isFinishing && !activity!!.isDestroyed) {
                DialogFactory.instance.showPlayGameDialog(activity!!).show()
            }
            return
        }
        // Seconds go as a string, with "0" as the second argument; for example, 90 seconds is sent
        // as "90". If getService() returns null, no request is made and no dialog appears.
        AppServiceLocator.getService()?.gameOver(playTimeInSeconds.toString(), "0", object : ResultCallback<Taskdrawpoint>() {
            override fun onSuccess(taskdrawpoint: Taskdrawpoint) {
                // Positive points open the reward dialog with both points and seconds; zero or
                // fewer points fall back to the plain play dialog.
                if (taskdrawpoint.points > 0) {
                    if (activity != null && !activity!!.isFinishing && !activity!!.isDestroyed) {
                        DialogFactory.instance.showPlayGameGetMoneyDialog(activity!!, taskdrawpoint.points, playTimeInSeconds).show()
                    }
                } else {
                    if (activity != null && !activity!!.isFinishing && !activity!!.isDestroyed) {
                        DialogFactory.instance.showPlayGameDialog(activity!!).show()
                    }
                }

            }

            // A failed request surfaces only as a toast of the error text.
            override fun onEvent(code: String, error: String) {
                super.onEvent(code, error)
                ToastUtils.instance.showToast(error)
            }
        })

    }

    /**
     * gameId: 游戏ID
     * adType: 广告类型
     * adAction: 广告动作
     */
    override fun a(gameId: String, adType: Int, adAction: Int) {
        // This and the following SDK callbacks only write to the log and change no state.
        Log.d("cmgamesdk :", "onGameAdAction gameId: " + gameId + " adType: " + adType + " adAction: " + adAction)
    }


    /**
     * 游戏登录信息的回调
     */
    override fun a(loginInfo: String) {
        Log.d("cmgamesdk :", "onGameAccount loginInfo: $loginInfo")
    }

    /**
     * 游戏退出信息的回调
     */
    override fun b(gameExitInfo: String) {
        Log.d("cmgamesdk :", "gameExitInfoCallback: $gameExitInfo")
    }

    /**
     * 游戏的当前状态的回调
     */
    override fun a(gameState: Int) {
        Log.d("cmgamesdk :", "gameStateCallback: $gameState")
    }

    /**
     * 游戏名称与ID的回调
     */
    override fun a(gameName: String, gameID: String) {
        Log.d("cmgamesdk :", "$gameID----$gameName")
    }

    override fun onRetry() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Unregistering here rather than in onDestroyView lets bus events still arrive after the view
     * is gone; handlers look views up with view?. so they do nothing then.
     */
    override fun onDestroy() {
        super.onDestroy()
        // 反注册事件总线
        EventBus.getDefault().unregister(this)
        CmGameSdk.d()

        // The cast selects which CmGameSdk.a overload receives the null.
        CmGameSdk.a(null as com.cmcm.cmgame.view.a?)
        CmGameSdk.e()
        CmGameSdk.g()

        CmGameSdk.h()
        CmGameSdk.m()
        CmGameSdk.f()
    }

    /**
     * Last app bar state reported by onStateChanged; it stays null until the first change, so
     * refreshStatusBar does nothing before that.
     */
    var state: AppBarStateListener.AppBarState? = null
    private fun applyStatusBar(state: AppBarStateListener.AppBarState) {
        Logger.log("state=$state")
        // Expanded makes the status bar translucent over toolbar_box; any other state paints it
        // solid. Both branches set light mode.
        if (state == AppBarStateListener.AppBarState.EXPANDED) {
            StatusBarUtils.setTranslucentForView(context as Activity?, 0, view?.findViewById<Toolbar>(R.id.toolbar_box))
            StatusBarUtils.setLightMode(context as Activity?)
        } else {
            StatusBarUtils.setColor(context as Activity?, Color.parseColor("#ff4f54"), 0)
            StatusBarUtils.setLightMode(context as Activity?)
        }

    }

    /**
     * Re-applies the last recorded app bar style without waiting for a new scroll event.
     */
    fun refreshStatusBar(){
        state?.let { applyStatusBar(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val ll_speak_fragme = requireView().findViewById<CoordinatorLayout>(R.id.ll_speak_fragme)
        registerLoadTarget(ll_speak_fragme)

        requireView().findViewById<AppBarLayout>(R.id.appBarLayout).addOnOffsetChangedListener(object : AppBarStateListener() {
            override fun onOffset(offset: Int) {
                // Opacity follows the scroll fraction: for offset -150 with totalScrollRange 300,
                // fraction 0.5 gives alpha 127, and an unscrolled bar stays fully transparent.
                val verticalOffset = Math.abs(offset).toFloat()
                val fraction = verticalOffset / requireView().findViewById<AppBarLayout>(R.id.appBarLayout).totalScrollRange
                val solidColor = withAlpha(Color.parseColor("#ff4f54"), Math.abs(fraction))
                this@SmallGameFragment.view?.findViewById<Toolbar>(R.id.toolbar_box)?.setBackgroundColor(solidColor)
            }

            override fun onStateChanged(appBarLayout: AppBarLayout?, state: AppBarState?, offset: Int) {
                this@SmallGameFragment.state = state
                applyStatusBar(state!!)

            }
        })

        val typeface = Typeface.createFromAsset(activity?.assets, "fonts/din_condensed_bold.woff.ttf")
        requireView().findViewById<TextView>(R.id.tv_game_count)?.typeface = typeface
        // A TextView marquee only scrolls while the view is selected.
        requireView().findViewById<MarqueeTextView>(R.id.tv_message)?.isSelected = true

        // The coin icon and the score label both open the same play dialog.
        requireView().findViewById<ImageView>(R.id.iv_money)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                DialogFactory.instance.showPlayGameDialog(activity!!).show()
            }
        })



        requireView().findViewById<TextView>(R.id.tv_game_count)?.text = if (TextUtils.isEmpty(UserSession.score)) "0" else UserSession.score

        requireView().findViewById<TextView>(R.id.tv_game_count)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                DialogFactory.instance.showPlayGameDialog(activity!!).show()
            }
        })



        // Start time for measuring how long the setup below takes.
        val startTime= System.currentTimeMillis()
        Logger.log("game-timea-$startTime")

        // User info is handed to the SDK here and again through initGameSdk, so it is set twice
        // per view creation.
        updateGameUserInfo()
        // Older devices only get a warning toast; setup still continues.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ToastUtils.instance.showToast("不支持低版本，仅支持android 5.0或以上版本!")
        }

        val gameView = view.findViewById<GameView>(R.id.gameView)
        gameView.a(context as Activity)
        // Each cast picks one overload, so this instance is passed six times, once per implemented
        // interface.
        CmGameSdk.a(this as com.cmcm.cmgame.b)
        CmGameSdk.a(this as com.cmcm.cmgame.g)
        CmGameSdk.a(this as com.cmcm.cmgame.d)
        CmGameSdk.a(this as com.cmcm.cmgame.c)
        CmGameSdk.a(this as com.cmcm.cmgame.e)
        CmGameSdk.a(this as com.cmcm.cmgame.h)

        initGameSdk()
        // Logs the milliseconds spent since startTime.
        Logger.log("game-timeb-${System.currentTimeMillis() - startTime}")
    }



    /** Hands the signed-in user to the game SDK before the first game starts. */
    private fun initGameSdk() {
        updateGameUserInfo()
    }

    /**
     * Fills a com.cmcm.cmgame.gamedata.a.a with the URL-encoded string form of UserSession.userId
     * and the raw userName, then passes it to the object from getCmGameAppInfo.
     */
    fun  updateGameUserInfo() {
        val gameUserInfo: com.cmcm.cmgame.gamedata.a.a = com.cmcm.cmgame.gamedata.a.a()
        Log.d("smallGame user_id :", UserSession.userId.toString())
        gameUserInfo.a(UrlUtil.encode(UserSession.userId.toString()))
        gameUserInfo.a(UserSession.userName)
        val cmGameAppInfo = CmGameSdk.getCmGameAppInfo()
        cmGameAppInfo.a(gameUserInfo)
    }

    override fun onResume() {
        super.onResume()
        // Everything on resume is gated by AppUtils.hasCachedFile(); when it returns false,
        // resuming changes nothing.
        if (AppUtils.hasCachedFile()) {

            // The stored flag limits the dialog to the first qualifying resume; after it is set to
            // true, only the user info refresh repeats.
            if (!ConfigHelper.getInstance().getBoolean("is_game_show_dialog")) {
                DialogFactory.instance.showPlayGameDialog(activity!!).show()
                ConfigHelper.getInstance().putBoolean("is_game_show_dialog", true)
            }
            refreshUserInfo()

        }
    }

    /**
     * Only the input color's alpha is used, scaled by the fraction; the RGB channels are fixed to
     * match #ff4f54. For example, 255 * 0.4 gives alpha 102.
     */
    fun withAlpha(color: Int, alpha: Float): Int {
        return Color.argb((Color.alpha(color) * alpha).toInt(),
                0xff, 0x4f, 0x54)
    }

    /**
     * Registered for the whole fragment lifetime, matching the unregister in onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 注册事件总线
        EventBus.getDefault().register(this)

    }

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.fragment_small_gamen, container, false)
    }

    companion object {
        fun newInstance() = SmallGameFragment()
    }

    /**
     * 登录成功的通知
     */
    fun onEvent(event: LoginSuccessEvent) {
        Log.d("smallGame :", "LoginSuccessEvent ：")
        // A new login re-sends the current UserSession id and name to the SDK.
        updateGameUserInfo()

    }

    /**
     * 退出登录的通知
     */
    fun onEvent(event: LoginOutEvent) {
        // Logout is only logged; the user info last handed to the SDK is not changed here.
        Log.d("smallGame :", "LoginOutEvent ：")
    }

    /**
     * 事件总线
     */
    fun onEvent(event: EventType) {
        // EventBus delivers each posted object to the onEvent overload whose parameter matches its
        // type; of the EventType values, only REFRESH_SMALLGAME triggers work.
        when (event) {
            EventType.REFRESH_SMALLGAME -> refreshUserInfo()
            else -> {
            }

        }
    }

    fun refreshUserInfo() {
        // 请求用户信息
        AppServiceLocator.getService()?.getUserInfo(object : ResultCallback<UserInfoReturn>() {
            // An empty error message produces an empty toast.
            override fun onEvent(code: String, error: String) {
                ToastUtils.instance.showToast(if (TextUtils.isEmpty(error)) "" else error
                )
            }

            override fun onSuccess(userInfoReturn: UserInfoReturn) {
                // The response is cached in UserSession before the label update, so later
                // onHiddenChanged calls read the new score; the label is updated only if the view
                // still exists.
                UserSession.saveUserInfo(userInfoReturn)
                view?.findViewById<TextView>(R.id.tv_game_count)?.text = if (TextUtils.isEmpty(userInfoReturn.score)) "0" else userInfoReturn.score
            }
        })
    }

}
