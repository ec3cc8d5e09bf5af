/*
 * Runs the million-challenge page: it asks the presenter for the challenge state, renders the
 * result, and sends taps to a reservation, a challenge launch or a dialog. Data flows from
 * loadData to the presenter, then back through showChallenge or showError. showChallenge stores
 * challengeReturn and timelist, which the click handlers read later. Four things call loadData
 * again: a successful reservation, the end of the countdown, the end of the delayed-round dialog,
 * and a CHALLENGE_NOTIFY event. The row-tap handler and the start button use the same rule: launch
 * ChallengeActivity only while the current Unix second is below the row's endtime, and otherwise
 * show the delayed-round dialog.
 */
package com.jalmerio.ansquestion.view.activity

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.greenrobot.event.EventBus
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.statusbar.util.StatusBarUtils
import com.google.android.material.appbar.AppBarLayout
import com.obdeno.common.util.ActivityLauncher
import com.obdeno.common.util.ExternalBrowser
import com.obdeno.common.util.Logger
import com.obdeno.common.util.ToastUtils
import com.jalmerio.ansquestion.AppIds
import com.jalmerio.ansquestion.R
import com.jalmerio.ansquestion.base.model.AppConstants
import com.jalmerio.ansquestion.base.model.ConfigKeys
import com.jalmerio.ansquestion.base.view.tabs.ToolbarActivity
import com.jalmerio.ansquestion.model.data.MillionChallengeReturn
import com.jalmerio.ansquestion.model.data.MillionChallengeReturn.Timelist
import com.jalmerio.ansquestion.model.state.EventType
import com.jalmerio.ansquestion.model.ui.AppUiHelper
import com.jalmerio.ansquestion.model.ui.AppUtils
import com.jalmerio.ansquestion.presenter.MillionChallengePresenter
import com.jalmerio.ansquestion.view.activity.login.LoginActivity
import com.jalmerio.ansquestion.view.adapter.MillionChallengeAdapter
import com.jalmerio.ansquestion.view.ads.AdLoader
import com.jalmerio.ansquestion.view.callback.FinishListener
import com.jalmerio.ansquestion.view.callback.TimerControl
import com.jalmerio.ansquestion.view.widget.AppBarStateListener
import com.jalmerio.ansquestion.view.widget.BoxCountDownTimer
import com.jalmerio.ansquestion.view.widget.DialogFactory
import com.jalmerio.ansquestion.view.widget.WidgetAnimations
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs

/**
 * 百万挑战页 Activity，负责：
 * 1. 通过 Presenter 获取挑战列表及状态
 * 2. 渲染列表、按钮、倒计时等 UI
 * 3. 响应用户操作与弹窗确认
 * 4. 与 EventBus 协同处理挑战结果通知
 */
class MillionChallengeActivity : ToolbarActivity(),
    View.OnClickListener,
    MillionChallengePresenter.MillionChallengeView,
    MillionChallengeAdapter.ChallengeListener {

    /**
     * Opens this page only when AppUtils.hasCachedFile() returns true, and otherwise sends the
     * user to LoginActivity.launch.
     */
    companion object Launcher {
        fun start(context: Context) {
            if (AppUtils.hasCachedFile())
                ActivityLauncher.start(context, MillionChallengeActivity::class.java, false, null)
            else
                LoginActivity.launch(context)
        }
    }

    /** 挑战列表数据源 */
    private var timelist: List<Timelist>? = null

    /** 挑战页数据来源 */
    private var challengeReturn: MillionChallengeReturn? = null

    /** 倒计时控制器 */
    private var countDownTimer: BoxCountDownTimer? = null

    /** 是否允许启动倒计时的开关 */
    var autoStartEnabled: Boolean = true

    /** 点击挑战的时间点（秒） */
    private var lastClickSeconds: Long = 0

    /**
     * Only the alpha comes from color, scaled by alphaFraction and truncated. The red, green and
     * blue channels are the fixed values passed to argb. For example, #FFAB5C has alpha 255, so a
     * fraction of 0.5 gives 127.5, which truncates to an alpha of 127.
     */
    fun fadeColor(color: Int, alphaFraction: Float): Int {
        val alpha = (Color.alpha(color) * alphaFraction).toInt()
        return Color.argb(alpha, 255, 171, 98)
    }

    /**
     * When the app bar is fully expanded, the toolbar is cleared to transparent and the status bar
     * is made translucent over it. In every other state, the toolbar and the status bar are tinted
     * with an alpha that grows as the bar collapses.
     */
    private fun updateToolbarForState(state: AppBarStateListener.AppBarState, verticalOffset: Int) {
        if (state == AppBarStateListener.AppBarState.EXPANDED) {
            findViewById<Toolbar>(AppIds.ViewIds.toolbar_challenge).setBackgroundColor(resources.getColor(R.color.transparent))
            StatusBarUtils.setTranslucentForView(this, 0, findViewById<Toolbar>(AppIds.ViewIds.toolbar_challenge))
            StatusBarUtils.setLightMode(this)
        } else {
            // The fraction of the bar that has collapsed is the absolute offset divided by the
            // total scroll range. For example, an offset of -150 with a range of 300 gives 0.5,
            // which fadeColor turns into an alpha of 127.
            val percentage = abs(verticalOffset).toFloat() / findViewById<AppBarLayout>(AppIds.ViewIds.appBarLayout).totalScrollRange
            val color = fadeColor(Color.parseColor("#FFAB5C"), abs(percentage))
            val toolbar = findViewById<Toolbar>(AppIds.ViewIds.toolbar_challenge)
            toolbar?.setBackgroundColor(color)
            StatusBarUtils.setColor(this, color, 0)
            StatusBarUtils.setLightMode(this)
        }

    }

    /** 百万挑战专属 Presenter */
    val presenter = MillionChallengePresenter(this)
    /** RecyclerView 适配器 */
    private val adapter = MillionChallengeAdapter(mutableListOf())
  /**
   * Holds the most recent delayed-round dialog so that its own FinishListener can dismiss it. Each
   * call to showChallengeDialog replaces it.
   */
  var challengeDialog : DialogFactory.CustomDialog? = null
    /**
     * 初始化百万挑战页面、状态栏与工具条。
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The base toolbar is hidden because the layout supplies its own collapsing toolbar.
        hideToolbar()
        setContentView(R.layout.activity_million_challenge)
        // Starts in the expanded look. After this, updateToolbarForState takes over as the bar
        // scrolls.
        StatusBarUtils.setTranslucentForView(this, 0, findViewById<Toolbar>(AppIds.ViewIds.toolbar_challenge))
        StatusBarUtils.setLightMode(this)
        setBackClickListener(findViewById<ImageView>(AppIds.ViewIds.iv_back))
        findViewById<AppBarLayout>(AppIds.ViewIds.appBarLayout).addOnOffsetChangedListener(object : AppBarStateListener() {
            public override fun onStateChanged(appBarLayout: AppBarLayout?, state: AppBarState?, verticalOffset: Int) {
                // Callbacks with a null state are ignored.
                if (state != null) {
                    this@MillionChallengeActivity.updateToolbarForState(state, verticalOffset)
                }
            }
        })
        findViewById<TextView>(AppIds.ViewIds.tv_right_title).setOnClickListener(this)
        findViewById<TextView>(AppIds.ViewIds.tv_start_challenge).setOnClickListener(this)
        findViewById<TextView>(AppIds.ViewIds.tv_bonus_record).setOnClickListener(this)
        findViewById<TextView>(AppIds.ViewIds.tv_get_resurgence_card).setOnClickListener(this)
        findViewById<ImageView>(AppIds.ViewIds.iv_money).setOnClickListener(this)
        findViewById<RecyclerView>(AppIds.ViewIds.basePullRV).setNestedScrollingEnabled(false)
        val list = findViewById<RecyclerView>(AppIds.ViewIds.basePullRV)
        list.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))
        findViewById<RecyclerView>(AppIds.ViewIds.basePullRV).setAdapter(adapter)
        // The listener is attached before the first load, so row taps reach onChallengeClicked as
        // soon as rows appear.
        adapter.setChallengeListener(this)
        loadData()
    }

    /**
     * 通知 Presenter 拉取百万挑战数据。
     */
    fun loadData() {
        presenter.loadMillionChallenge()
    }

    /**
     * 更新顶部收益、按钮状态、底部列表等视图。
     */
    override fun showChallenge(result: MillionChallengeReturn) {
        //绑定数据
        this.challengeReturn = result
        // The click handlers read these stored values later. They stay unchanged until the next
        // successful response.
        this.timelist = result.timelist
        //绑定顶部默认数据
        findViewById<TextView>(AppIds.ViewIds.tv_my_bonus).setText(result.bonus)
        findViewById<TextView>(AppIds.ViewIds.tv_resurgence_card).setText(result.rebirth_card)
        // A null game_btn_info, or a status other than -1, 0 or 1, matches no branch and leaves
        // the start button as it was.
        when (result.game_btn_info?.game_btn_status) {
            -1 -> {
                findViewById<TextView>(AppIds.ViewIds.tv_start_challenge).clearAnimation()
                findViewById<TextView>(AppIds.ViewIds.tv_start_challenge).setBackgroundResource(R.mipmap.ic_start_challenge_yes)
                findViewById<TextView>(AppIds.ViewIds.tv_hint).setVisibility(View.VISIBLE)
                findViewById<TextView>(AppIds.ViewIds.tv_start_challenge).setText("")

            }

            0 -> {
                findViewById<TextView>(AppIds.ViewIds.tv_start_challenge).clearAnimation()
                findViewById<TextView>(AppIds.ViewIds.tv_start_challenge).setBackgroundResource(R.mipmap.ic_start_challenge)
                // The !! cannot fail here, because reaching branch 0 means the safe call above
                // found a non-null game_btn_info.
                val remainingSec = result.game_btn_info!!.juli_next_startsec
                // The countdown starts only when autoStartEnabled is true. onTick clears that
                // flag, so a reload that happens while a countdown is running does not start a
                // second timer.
                if (remainingSec > 0 && autoStartEnabled) {
                    // Seconds are converted to milliseconds. For example, 90 seconds becomes 90000
                    // ms, which the timer shows as 00:01:30.
                    startCountdown(remainingSec * 1000)
                }
                findViewById<TextView>(AppIds.ViewIds.tv_hint).setVisibility(View.GONE)
            }

            1 -> {
                WidgetAnimations.startPulse(findViewById<TextView>(AppIds.ViewIds.tv_start_challenge))
                findViewById<TextView>(AppIds.ViewIds.tv_start_challenge).setBackgroundResource(R.mipmap.ic_start_challenge_now)
                findViewById<TextView>(AppIds.ViewIds.tv_hint).setVisibility(View.GONE)
                findViewById<TextView>(AppIds.ViewIds.tv_start_challenge).setText("")

            }
        }
        // prize_btn_status 0 hides both icons, 1 shows only iv_money, and 2 shows only iv_get. Any
        // other value leaves both icons unchanged.
        when (result.prize_btn_status) {
            0 -> {
                findViewById<ImageView>(AppIds.ViewIds.iv_money).setVisibility(View.GONE)
                findViewById<ImageView>(AppIds.ViewIds.iv_get).setVisibility(View.GONE)
            }

            1 -> {
                findViewById<ImageView>(AppIds.ViewIds.iv_money).setVisibility(View.VISIBLE)
                findViewById<ImageView>(AppIds.ViewIds.iv_get).setVisibility(View.GONE)
            }

            2 -> {
                findViewById<ImageView>(AppIds.ViewIds.iv_money).setVisibility(View.GONE)
                findViewById<ImageView>(AppIds.ViewIds.iv_get).setVisibility(View.VISIBLE)
            }
        }

        // The empty placeholder shows when timelist is null or has no items.
        findViewById<RelativeLayout>(AppIds.ViewIds.rl_million_empty)?.visibility =
            if (timelist?.isNotEmpty() == true) View.GONE else View.VISIBLE

        // With a null list, the adapter keeps its previous rows while the placeholder is shown.
        if (timelist != null) {
            adapter.setNewInstance(timelist as MutableList<MultiItemEntity>)
        }
    }

    /**
     * 处理列表项点击：根据状态选择预约、进入挑战或弹窗提示。
     */
    override fun onChallengeClicked(item: Timelist) {
        // Taps rejected by canClick are dropped, so rapid repeats do not reserve or launch
        // twice.
        if (!ExternalBrowser.canClick()) {
            Logger.log("隔离连续点击");
            return
        }

        // Status 0 reserves the round by its start time, and success comes back through
        // showStartTime. Status 1 launches the challenge or shows the dialog. Any other status
        // does nothing.
        when (item.status) {
            0 ->
                presenter.loadChallengeByStartTime(item.starttime.toString())
            1 -> {
                // lastClickSeconds is written only here. The comparison uses whole Unix seconds.
                lastClickSeconds = System.currentTimeMillis() / 1000
                // For example, with an endtime of 1000, a tap at second 999 launches the
                // challenge, and a tap at second 1000 or later shows the delayed-round dialog.
                if (lastClickSeconds < item.endtime) {
                    ChallengeActivity.Launcher.start(this@MillionChallengeActivity, item.start)
                } else {
                    showChallengeDialog()
                }
            }
        }
    }

    /**
     * 预约成功提示。
     */
    override fun showStartTime(result: String) {
        ToastUtils.showToast("预约成功")
        // Reloads so the reserved row and the button reflect the new state.
        loadData()
    }

    /**
     * 展示领取奖励后的弹窗。
     */
    override fun showDrawMoney(result: String) {
        // The result string from loadDrawMoney is passed straight into the dialog.
        DialogFactory.showChallengeTwoDialog(this, result).show()

    }

    /**
     * Presenter 回调错误信息后刷新 Toast 及列表占位.
     */
    override fun showError(code: String, msg: String) {
        ToastUtils.showToast(msg)
        // Uses the same placeholder rule as showChallenge, based on the last list that loaded
        // successfully.
        findViewById<RelativeLayout>(AppIds.ViewIds.rl_million_empty)?.visibility =
            if (timelist?.isNotEmpty() == true) View.GONE else View.VISIBLE
    }

    /**
     * 统一处理页面上的单击事件。
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_right_title -> {
                ActivityWebActivity.Launcher.start(this, AppConstants.WebUrls.dareRulesUrl)
            }

            R.id.tv_start_challenge -> {
                if (!ExternalBrowser.canClick()) {
                    Logger.log("隔离连续点击");
                    return
                }
                // Nothing happens until a response has been stored and it carries game_btn_info.
                challengeReturn?.let {
                    it.game_btn_info?.let {
                        Log.e("TAG_in: ", "tv_start_challenge")
                        when (it.game_btn_status) {
                            -1 -> {
                                ToastUtils.showToast("今日已挑战成功！")
                            }

                            0 -> {
                                ToastUtils.showToast("下轮挑战时间未到！")
                            }

                            1 -> {
                                // The start button acts only when the adapter has a selected row.
                                // With selectedPosition at -1, the tap does nothing.
                                if (timelist != null && adapter.selectedPosition != -1) {
                                    val currentTime = (System.currentTimeMillis() / 1000)
                                    // This value is used only in the log line below.
                                    val minuteBeforeEnd = (timelist!![adapter.selectedPosition].endtime - 60)
                                    Log.e("TAG_in: currentTime", currentTime.toString())
                                    Log.e("TAG_in: currentTime", SimpleDateFormat(
                                        "yyyy-MM-dd hh:mm:ss",
                                        Locale.CHINA
                                    ).format(Date(currentTime * 1000))
                                    )
                                    Log.e("TAG_in: afterFiveMinute", SimpleDateFormat(
                                        "yyyy-MM-dd hh:mm:ss",
                                        Locale.CHINA
                                    ).format(Date(minuteBeforeEnd * 1000))
                                    )
                                    // Applies the same endtime rule as onChallengeClicked, to the
                                    // row selected in the adapter.
                                    if (currentTime < timelist!![adapter.selectedPosition].endtime) {
                                        ChallengeActivity.Launcher.start(
                                            this@MillionChallengeActivity,
                                            timelist!![adapter.selectedPosition].start
                                        )

                                    } else {
                                        showChallengeDialog()

                                    }
                                }
                            }
                        }
                    }
                }
            }

            R.id.tv_bonus_record -> {
                MyIncomeActivity.start(
                    this@MillionChallengeActivity,
                    ConfigKeys.ConType.MONEY
                )
            }

            R.id.tv_get_resurgence_card -> {
                AppUiHelper.shareWithFromType(this@MillionChallengeActivity)
            }

            // Shows a dialog whose banner loads a video ad. The ad's start callback triggers the
            // draw-money request, whose result reaches showDrawMoney.
            R.id.iv_money -> {
                val answerTwoDialog =
                    DialogFactory.showAnswerTwoDialog(this@MillionChallengeActivity)
                answerTwoDialog.bannerView?.setOnClickListener {
                    AdLoader.loadVideoAd(this@MillionChallengeActivity, object : TimerControl {
                        override fun start() {
                            // Only the dismiss is guarded by this condition. loadDrawMoney on the
                            // next line runs on every start callback.
                            if (answerTwoDialog.isShowing && !isFinishing && !isDestroyed)
                                answerTwoDialog.dismiss()
                                presenter.loadDrawMoney()
                        }

                        override fun stop() {
                        }

                    })

                }
                // Not shown while the activity is finishing or destroyed.
                if (!isFinishing && !isDestroyed)
                    answerTwoDialog.show()
            }
        }
    }

    /**
     * 消费来自 EventBus 的百万挑战通知事件。
     */
    fun onEvent(event: EventType) {
        // EventBus delivers events through this onEvent method. Only CHALLENGE_NOTIFY is handled,
        // and all other event types are ignored.
        when (event) {
            EventType.CHALLENGE_NOTIFY -> {
                // The sticky copy is removed so that a later registerSticky does not deliver the
                // same notification again and trigger another reload.
                EventBus.getDefault().removeStickyEvent(EventType.CHALLENGE_NOTIFY)
                loadData()
            }

            else -> {
            }
        }
    }

    /**
     * 当前轮次已结束时展示提示弹窗。
     */
    fun showChallengeDialog() {
         // When the dialog's FinishListener fires, it dismisses the dialog and reloads the page
         // data.
         challengeDialog =
            DialogFactory
                .showChallengeDelayedDialog(this@MillionChallengeActivity,
                    object : FinishListener {
                        override fun onFinish() {
                            challengeDialog?.let {
                                it.dismiss()
                            }
                            loadData()

                        }
                    })
        // The dialog is built in every case but shown only while the activity is alive.
        if (!isFinishing && !isDestroyed)
            challengeDialog?.show()
    }

    /**
     * 通知下一轮挑战时启动倒计时更新 UI。
     */
    fun startCountdown(millis: Long) {
        // A new timer is built for this duration and replaces the reference in countDownTimer
        // before it starts.
        setupCountdownTimer(millis)
        countDownTimer?.start(true)
    }

    /**
     * 构建倒计时 TextView 的自定义计时器逻辑.
     */
    private fun setupCountdownTimer(durationMillis: Long) {
        // Formatting the remaining milliseconds as a date in GMT+00:00 shows them as a plain
        // duration. For example, 3725000 ms is shown as 01:02:05.
        val format = SimpleDateFormat("HH:mm:ss", Locale.CHINA)
        format.timeZone = TimeZone.getTimeZone("GMT+00:00")
        // A single Date object is reused on every tick by setting its time.
        val date = Date()
        Log.e("TAG_in: ", "tv_start_challenge" + format.format(durationMillis))
        countDownTimer = object : BoxCountDownTimer(durationMillis, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                date.time = millisUntilFinished
                val formatted = format.format(date)
                findViewById<TextView>(AppIds.ViewIds.tv_start_challenge)?.setText(formatted)
                // Clearing the flag stops showChallenge from starting another countdown while this
                // one runs.
                autoStartEnabled = false
            }

            // The page reloads when the countdown ends. autoStartEnabled is set back to true so
            // the next status-0 response can start a new countdown.
            override fun onFinish() {
                loadData()
                Log.e("TAG_in: error", "onFinish")
                autoStartEnabled = true
                cancel()
                BoxCountDownTimer.lastFinishTime = System.currentTimeMillis()
            }
        }
    }

    /**
     * 注销 EventBus 并停止倒计时，避免泄漏.
     */
    override fun onDestroy() {
        super.onDestroy()
        // EventBus registration is removed only here, not in onStop, so events can still arrive
        // while the page is stopped.
        EventBus.getDefault().unregister(this)
        // The timer is cancelled so that its callbacks no longer update views or reload data after
        // the activity is destroyed.
        countDownTimer?.cancel()
        countDownTimer = null
    }

    /**
     * 重新注册 EventBus 以便在恢复时接收事件。
     */
    override fun onStart() {
        super.onStart()
        // registerSticky is called only when isRegistered reports false for this activity, so
        // returning to the page does not repeat it.
        if (!EventBus.getDefault().isRegistered(this))
            // registerSticky also delivers any pending sticky event to onEvent right away, so a
            // CHALLENGE_NOTIFY posted earlier is handled on arrival.
            EventBus.getDefault().registerSticky(this)
    }

}
