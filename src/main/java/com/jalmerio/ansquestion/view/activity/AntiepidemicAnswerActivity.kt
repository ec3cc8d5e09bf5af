/*
 * Shows the mask challenge screen. loadData asks AntiepidemicPresenter for data, and the presenter
 * answers through onAntiepidemicLoaded, onResult, onDrawMoney or onError, which fill the counters,
 * the scrolling notice, the start button and the time-slot list in AntiepidemicAdapter. Clicking a
 * slot or the start button either books a slot through the presenter or opens
 * ChallengeMaskActivity while the slot's endtime is still ahead; otherwise a retry dialog appears
 * that reloads when it finishes. returnData and timelist hold the latest result for the click
 * handlers, so the cover and start buttons do nothing until the first load. An EventBus
 * CHALLENGE_NOTIFY event, registered for in onStart, also triggers a reload.
 */
package com.jalmerio.ansquestion.view.activity

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.statusbar.util.StatusBarUtils
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.reflect.TypeToken
import com.obdeno.common.qrcode.ConfigHelper
import com.obdeno.common.util.ActivityLauncher
import com.obdeno.common.util.ExternalBrowser
import com.obdeno.common.util.GsonUtils
import com.obdeno.common.util.Logger
import com.obdeno.common.util.ToastUtils
import com.analytics.agent.EventTracker
import de.greenrobot.event.EventBus
import com.jalmerio.ansquestion.R
import com.jalmerio.ansquestion.base.model.AppConstants
import com.jalmerio.ansquestion.base.view.tabs.ToolbarActivity
import com.jalmerio.ansquestion.model.TrackEvent
import com.jalmerio.ansquestion.model.data.AntiepidemicReturn
import com.jalmerio.ansquestion.model.data.ShareInfo
import com.jalmerio.ansquestion.model.state.EventType
import com.jalmerio.ansquestion.model.ui.AppUiHelper
import com.jalmerio.ansquestion.model.ui.AppUtils
import com.jalmerio.ansquestion.presenter.AntiepidemicPresenter
import com.jalmerio.ansquestion.view.ads.AdLoader
import com.jalmerio.ansquestion.view.adapter.AntiepidemicAdapter
import com.jalmerio.ansquestion.view.activity.login.LoginActivity
import com.jalmerio.ansquestion.view.callback.FinishListener
import com.jalmerio.ansquestion.view.callback.TimerControl
import com.jalmerio.ansquestion.view.widget.AppBarStateListener
import com.jalmerio.ansquestion.view.widget.BoxCountDownTimer
import com.jalmerio.ansquestion.view.widget.DialogFactory
import com.jalmerio.ansquestion.view.widget.NoticeView
import kotlinx.android.synthetic.main.activity_antiepidemic_answer.*
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import kotlin.math.abs

/**
 * 防疫本伦活动页面
 */
class AntiepidemicAnswerActivity : ToolbarActivity(), View.OnClickListener,
    AntiepidemicPresenter.AntiepidemicView, AntiepidemicAdapter.OnTimelistClickListener {

    /**
     * Latest presenter result, null until onAntiepidemicLoaded runs; the cover and start-button
     * handlers read game_btn_info, chance_info and benlun_chance_balance from it.
     */
    private var returnData: AntiepidemicReturn? = null
    private var countdownTimer: BoxCountDownTimer? = null
    /**
     * Seconds since the epoch at the last slot click, compared against the slot's endtime, which
     * is treated as seconds as well.
     */
    private var lastClickSeconds: Long = 0
    /**
     * Slot list from the last successful load; onError also uses it to decide whether the empty
     * view shows.
     */
    private var timelist: List<AntiepidemicReturn.Timelist>? = null
    /**
     * Last retry dialog, kept in a field so its own finish callback can dismiss it through
     * getPopupDialog.
     */
    private var popupDialog: DialogFactory.CustomDialog? = null
    private val adapter: AntiepidemicAdapter = AntiepidemicAdapter(arrayListOf())
    val presenter: AntiepidemicPresenter = AntiepidemicPresenter(this)
    private var isFirstLoad:Boolean = true
    /**
     * The layout must be set before the synthetic view references are used, and loadData runs
     * after the adapter and click listeners are attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        hideToolbar()
        setContentView(R.layout.activity_antiepidemic_answer)
        StatusBarUtils.setTranslucentForView(this, 0, toolbar_challenge)
        StatusBarUtils.setLightMode(this)
        setBackClickListener(iv_back)
        // Recolours the toolbar as the app bar collapses or expands; a null state is ignored.
        appBarLayout.addOnOffsetChangedListener(object : AppBarStateListener() {
            override fun onStateChanged(layout: AppBarLayout?, state: AppBarStateListener.AppBarState?, offset: Int) {
                if (state != null) {
                    updateToolbar(state, offset)
                }
            }
        })
        // Loads a bundled font from assets for the two large buttons; createFromAsset throws if
        // the asset is absent.
        val typeface = Typeface.createFromAsset(
            assets, "fonts/our_firm_black.ttf"
        )
        tv_start_challenge?.setTypeface(typeface)
        tv_invite_antiepidemic?.setTypeface(typeface)
        tv_right_title.setOnClickListener(this)
        iv_challenges_cover.setOnClickListener(this)
        tv_start_challenge.setOnClickListener(this)
        tv_invite_antiepidemic.setOnClickListener(this)
        tv_bonus_record.setOnClickListener(this)
        tv_get_resurgence_card.setOnClickListener(this)
        iv_money.setOnClickListener(this)

        basePullRV.setNestedScrollingEnabled(false);
        basePullRV.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        basePullRV.adapter = adapter
        adapter.setOnTimelistClickListener(this)
        loadData()
        Log.e("TAG","onCreate")
        val extras = intent?.extras
        val type: String? = extras?.getString("type")
        "1".equals(type)
    }




    /**
     * When expanded, the toolbar is transparent over the header. In any other state it is filled
     * with a withAlpha colour in proportion to how far the bar has scrolled, and the status bar
     * takes the same colour.
     */
    private fun updateToolbar(state: AppBarStateListener.AppBarState, offset: Int) {
        if (state == AppBarStateListener.AppBarState.EXPANDED) {
            toolbar_challenge.setBackgroundColor(resources.getColor(R.color.transparent))
            StatusBarUtils.setTranslucentForView(
                this,
                0,
                toolbar_challenge
            )
            StatusBarUtils.setLightMode(this)

        } else {
            // Fraction of the collapse, e.g. offset -150 with totalScrollRange 300 gives 0.5.
            val toolbarAlpha = abs(offset).toFloat() / appBarLayout!!.totalScrollRange
            // #ff4f54 is opaque, so withAlpha gives alpha 255 × fraction, e.g. 0.5 gives 127,
            // applied to the fixed colour inside withAlpha.
            val toolbarBg = withAlpha(Color.parseColor("#ff4f54"), abs(toolbarAlpha))
            toolbar_challenge?.setBackgroundColor(toolbarBg)
            StatusBarUtils.setColor(
                this,
                toolbarBg,
                0
            )
            StatusBarUtils.setLightMode(this)
        }
    }

    /**
     * 加载防疫数据
     */
    fun loadData() {
        presenter.loadAntiepidemic()
    }

    /**
     * 防疫数据加载成功回调
     */
    override fun onAntiepidemicLoaded(result: AntiepidemicReturn) {
        returnData = result;
        timelist = result.timelist
        tv_my_bonus?.setText(result.myface_count)
        tv_resurgence_card?.setText(result.invite_count)
        val shareInfo = result.mark_share
        if (shareInfo != null) {
            // Serialised to JSON and cached under the key mark_share; a null mark_share leaves any
            // earlier cached value untouched.
            val shareInfoString = GsonUtils.toJson(shareInfo, object : TypeToken<ShareInfo>() {}.type)
            ConfigHelper.getInstance().putString("mark_share", shareInfoString)
        }
        // The new-user dialog is built whenever is_newuser is 1, but it is shown only while the
        // activity is alive, because showing a dialog on a finishing activity can fail.
        if (result.is_newuser == 1) {
            val dialog: DialogFactory.CustomDialog = DialogFactory.instance.showNewUserPrizeDialog(this);
            //显示
            if (!isFinishing && !isDestroyed) {
                dialog.show()
            }

        }
        var gameBtnInfo = result.game_btn_info
        if (gameBtnInfo != null) {
            // Status 1 hides the hint and appends the remaining chances unless the balance is 0,
            // e.g. balance 2 appends " x2". Status -1 shows the hint and the done label. Any other
            // value leaves the button as it was.
            when (gameBtnInfo?.game_btn_status) {
                1 -> {// 去挑战
                    tv_hint.visibility = View.GONE;
                    tv_start_challenge.setText(if (result.benlun_chance_balance == 0) "开始挑战" else "开始挑战 x" + result.benlun_chance_balance)
                }
                -1 -> {// 已挑战
                    tv_hint.visibility = View.VISIBLE;
                    tv_start_challenge.setText("已挑战")
                }
            }
        }
        // Html.fromHtml renders the total inside a coloured font span between the two labels.
        tv_send_surgical_mask.setText(Html.fromHtml("已发放口罩  <font color='#D6C058'>" + result.hisfacetotal + "</font>  个"))
        // Entries are copied into a new list for the notice view. When today_rolldata is null, the
        // notice is neither updated nor started.
        val rollBoardData: ArrayList<AntiepidemicReturn.TodayRolldata> = ArrayList<AntiepidemicReturn.TodayRolldata>()
        if (result.today_rolldata != null) {
            for (noteData in result.today_rolldata!!) {
                rollBoardData.add(noteData)
            }
            nv_noticeContent.setNoticeList(rollBoardData);
            nv_noticeContent.startFlipping()
            nv_noticeContent.setOnNoticeClickListener(object : NoticeView.OnNoticeClickListener {
                override fun onNoticeClick(position: Int, content: String?) {
                }

            })
        }

        // The empty view shows when timelist is null or empty. The adapter is replaced only for a
        // non-null list, so a null list keeps the old rows.
        rl_million_empty?.setVisibility(if (timelist != null && timelist!!.size > 0) View.GONE else View.VISIBLE)
        if (timelist != null) {
            adapter.setNewInstance(timelist as MutableList<MultiItemEntity>)
        }
    }


    /**
     * Clicks are throttled by ExternalBrowser.canClick. Status 0 books the slot by its starttime,
     * answered in onResult. Status 1 opens the challenge only before endtime, e.g. now 1000 with
     * endtime 1200 opens it, while now 1200 shows the retry dialog. Any other status does nothing.
     */
    override fun onTimelistClick(item: AntiepidemicReturn.Timelist) {
        if (!ExternalBrowser.canClick()) {
            Logger.log("隔离连续点击")
            return
        }
        when (item.status) {
            0 -> {
                presenter.loadByStartTime(item.starttime.toString())
            }
            1 -> {
                lastClickSeconds = System.currentTimeMillis() / 1000
                if (lastClickSeconds < item.endtime) {
                    ChallengeMaskActivity.start(this, item.start)
                } else {
                    showRetryDialog()
                }
            }
        }

    }

    /**
     * Booking succeeded, so a reload refreshes the slot statuses.
     */
    override fun onResult(result: String) {
        ToastUtils.instance.showToast("预约成功")
        loadData()
    }

    /**
     * Shows the loadDrawMoney result in a dialog.
     */
    override fun onDrawMoney(result: String) {
                DialogFactory.instance.showChallengeTwoDialog(this,result).show()
    }

    /**
     * On failure the old list stays, so the empty view is recomputed from the last known timelist.
     */
    override fun onError(code: String, msg: String) {
        ToastUtils.instance.showToast(msg)
        rl_million_empty?.setVisibility(if (timelist != null && timelist!!.size > 0) View.GONE else View.VISIBLE)
    }

    override fun onClick(v: View) {
        when (v.getId()) {
            // The free-challenge dialog needs both the loaded data and its chance_info; without
            // either, the click is ignored.
            R.id.iv_challenges_cover -> {
                val chanceInfo = returnData?.chance_info
                if (returnData != null && chanceInfo != null) {
                    EventTracker.track(this, TrackEvent.Receive_challenge_suspension.code)
                    DialogFactory.instance.showChallengesForFreeDialog(
                        this,
                        returnData!!, chanceInfo
                    ).show()
                }
            }
            // The dialog's banner starts a video ad. When the ad callback calls start, the dialog
            // is dismissed if it is still showing and loadDrawMoney is requested, whose answer
            // arrives in onDrawMoney; stop does nothing.
            R.id.iv_money -> {
                var dialog = DialogFactory.instance.showAnswerTwoDialog(
                    this@AntiepidemicAnswerActivity
                )
                var banner=dialog.bannerView;
                banner?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        AdLoader.loadVideoAd(
                            this@AntiepidemicAnswerActivity,
                            object : TimerControl {
                                override fun start() {
                                    if (dialog.isShowing && !this@AntiepidemicAnswerActivity.isFinishing && !this@AntiepidemicAnswerActivity.isDestroyed) {
                                        dialog.dismiss()
                                    }
                                    //加载数据
                                    presenter.loadDrawMoney()
                                }

                                override fun stop() {
                                }
                            }
                        )
                    }
                })
                //显示
                dialog.show()


        }
        R.id.tv_bonus_record ->                 //口罩奖励
            MyPrizeActivity.start(this)
        R.id.tv_get_resurgence_card ->                 //邀请抗疫小屋好友
        {
            EventTracker.track(this, TrackEvent.Invite_Friends_Button.code);
            AppUiHelper.instance.shareWithFromType(this)
        }
        R.id.tv_invite_antiepidemic ->                 //邀请抗疫小屋好友
        {
            if (ExternalBrowser.canClick()) {
                EventTracker.track(this, TrackEvent.Invite_Friends_masks.code)
                AppUiHelper.instance.shareWithFromType(this)
            } else {
                Logger.log("隔离连续点击")
            }
        }
        R.id.tv_right_title ->                 //防疫规则
            ActivityWebActivity.start(this, AppConstants.WebUrls.instance.maskRulesUrl)
        R.id.tv_start_challenge -> { //抗疫本伦
            if (!ExternalBrowser.canClick()) {
                Logger.log("隔离连续点击")
                return
            }
            EventTracker.track(this, TrackEvent.Mask_Challenge.code);
            // Status -1 only shows a toast. Status 1 opens the selected slot if at least one
            // chance is left and a slot is selected; otherwise it falls through to the
            // free-challenge dialog when chance_info exists.
            if (returnData != null && returnData?.game_btn_info != null) {
                Log.e("TAG_in: ", "tv_start_challenge")
                var gameBtnInfo = returnData?.game_btn_info
                var chanceInfo = returnData?.chance_info
                when (gameBtnInfo?.game_btn_status) {
                    -1 -> { //finished
                        ToastUtils.instance.showToast("今日已挑战成功！")
                    }
                    1 -> { //go challenge
                        if (timelist != null) {
                            var timeSlots = timelist!!
                            if (returnData!!.benlun_chance_balance > 0) {
                                // A selectedPosition of -1 means no slot has been chosen in the
                                // adapter.
                                if (adapter.selectedPosition != -1) { //selectTimeSuccess
                                    // Converted to seconds to match endtime. The same rule as in
                                    // onTimelistClick applies: before endtime opens the challenge,
                                    // and at or after it shows the retry dialog.
                                    var currentTime: Long = System.currentTimeMillis()
                                    currentTime /= 1000
                                    var minuteBeforeEnd: Long =
                                        timeSlots.get(adapter.selectedPosition).endtime - 60
                                    Log.e("TAG_in: currentTime", "" + currentTime)
                                    Log.e(
                                        "TAG_in: currentTime",
                                        "" + SimpleDateFormat(
                                            "yyyy-MM-dd hh:mm:ss", Locale.CHINA
                                        ).format(Date(currentTime * 1000))
                                    )
                                    Log.e(
                                        "TAG_in: afterFiveMinute",
                                        "" + SimpleDateFormat(
                                            "yyyy-MM-dd hh:mm:ss", Locale.CHINA
                                        ).format(Date(minuteBeforeEnd * 1000))
                                    )
                                    if (currentTime < timeSlots.get(adapter.selectedPosition).endtime) {
                                        ChallengeMaskActivity.start(
                                            this,
                                            timeSlots.get(adapter.selectedPosition).start
                                        )
                                    } else {
                                        showRetryDialog()
                                    }
                                    // Returns so that the free-challenge dialog below is not also
                                    // shown.
                                    return
                                }
                            }
                        }
                        if (chanceInfo != null)
                            DialogFactory.instance.showChallengesForFreeDialog(
                                this,
                                returnData!!,
                                chanceInfo
                            ).show()


                    }
                }
            }
        }
    }
}

    /**
     * EventBus delivers events of type EventType here. The sticky CHALLENGE_NOTIFY copy is cleared
     * and the data reloaded; other event types are ignored.
     */
    fun onEvent(event: EventType) {
        if (EventType.CHALLENGE_NOTIFY == event){
            EventBus.getDefault().removeStickyEvent(EventType.CHALLENGE_NOTIFY)
            loadData()
        }
    }
    /**
     * Lets the finish callback reach the dialog stored in popupDialog, which is assigned only
     * after the callback object is created.
     */
    fun getPopupDialog(): DialogFactory.CustomDialog?{
        return popupDialog
    }
    /**
     * Each call builds a new delay dialog that replaces popupDialog; finishing it dismisses that
     * dialog and reloads. It is shown only while the activity is alive.
     */
    fun showRetryDialog() {
        popupDialog = DialogFactory.instance.showChallengeDelayedDialog(this,object:FinishListener{
            override fun onFinish() {
                getPopupDialog()?.dismiss()
                loadData()
            }
        })
        if (!isFinishing && !isDestroyed) {
            if (popupDialog != null) {
                popupDialog!!.show()
            }
        }
    }
    companion object {
        /**
         * Opens this screen with the type extra when AppUtils.hasCachedFile is true, and opens the
         * login screen otherwise.
         */
        fun start(context: Context, type: String) {
            if (AppUtils.hasCachedFile()) {
                val bundle = Bundle()
                bundle.putString("type", type)
                ActivityLauncher.start(
                    context,
                    AntiepidemicAnswerActivity::class.java,
                    false,
                    bundle
                )

            } else
                LoginActivity.launch(context)
        }

    }

    /**
     * Clears all sticky events on the default bus, not only this screen's, then unregisters and
     * cancels any countdown timer.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().removeAllStickyEvents()
        EventBus.getDefault().unregister(this);
        if (countdownTimer != null)
            countdownTimer!!.cancel()
        countdownTimer = null
    }

    /**
     * Registers on every start, guarded so that a repeated onStart does not register twice;
     * unregistering happens only in onDestroy.
     */
    override fun onStart() {
        super.onStart()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Keeps only the alpha of originalColor, scaled by alpha, and always uses RGB 154, 206, 251;
     * e.g. an opaque input with 0.5 gives alpha 127.
     */
    fun withAlpha(originalColor: Int, alpha: Float): Int {
        val alphaInt = (Color.alpha(originalColor) * alpha).toInt()
        return Color.argb(alphaInt, 154, 206, 251) // #9ACEFB
    }
}
