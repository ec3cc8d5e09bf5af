/*
 * Shows a daily ranking contest screen: it asks ActivityPresenter for the contest state and the
 * activity info, and the results come back through onOnrushLoaded and onActivityInfoLoaded. Each
 * contest load fills the header with the first three entries, passes the rest plus a trailing
 * "more" row to the RecyclerView adapter, fills the bottom bar with today's own rank, and may
 * start a countdown that reloads when it ends. The loaded result is kept in onrushReturn and read
 * later by the join flow, the toolbar cover logic and the timer text. Joining while not yet
 * entered plays a video ad and then calls joinChallengeMatch. EventBus is registered in onStart
 * and unregistered in onDestroy, and an EventBus refresh event triggers a reload.
 */
package com.jalmerio.ansquestion.view.activity

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.appbar.AppBarLayout
import com.obdeno.common.image.ImageLoader
import com.obdeno.common.image.callback.BaseBitmapListener
import com.obdeno.common.proxy.ResultCallback
import com.obdeno.common.qrcode.ConfigHelper
import com.obdeno.common.util.ActivityLauncher
import com.obdeno.common.util.ExternalBrowser
import com.obdeno.common.util.ToastUtils
import com.jalmerio.ansquestion.AppIds
import com.jalmerio.ansquestion.R
import com.jalmerio.ansquestion.base.model.ConfigKeys
import com.jalmerio.ansquestion.base.model.AppConstants
import com.jalmerio.ansquestion.base.model.UserSession
import com.jalmerio.ansquestion.base.view.tabs.ToolbarActivity
import com.jalmerio.ansquestion.model.TrackEvent
import com.jalmerio.ansquestion.model.data.AnswerOnrushReturn
import com.jalmerio.ansquestion.model.data.ActivityInfoReturn
import com.jalmerio.ansquestion.model.state.EventType
import com.jalmerio.ansquestion.model.ui.AppUtils
import com.jalmerio.ansquestion.model.api.AppServiceLocator
import com.jalmerio.ansquestion.presenter.ActivityPresenter
import com.jalmerio.ansquestion.view.activity.login.LoginActivity
import com.jalmerio.ansquestion.view.adapter.AnswerOnrushAdapter
import com.jalmerio.ansquestion.view.ads.AdLoader
import com.jalmerio.ansquestion.view.callback.TimerControl
import com.jalmerio.ansquestion.view.widget.AppBarStateListener
import com.jalmerio.ansquestion.view.widget.AppBarStateListener.AppBarState
import com.jalmerio.ansquestion.view.widget.BoxCountDownTimer
import com.jalmerio.ansquestion.view.widget.DialogFactory
import com.jalmerio.ansquestion.view.widget.polygonimageview.view.PolygonImageView
import de.greenrobot.event.EventBus
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import com.statusbar.util.StatusBarUtils
import com.analytics.agent.EventTracker

/**
 * 冲榜
 */
class AnswerOnrushActivity : ToolbarActivity(),
    View.OnClickListener,
    ActivityPresenter.ActivityView,
    AnswerOnrushAdapter.ItemClickListener {
    /**
     * Starts with an empty list; every contest load replaces its whole content through
     * setNewInstance.
     */
    private val adapter: AnswerOnrushAdapter = AnswerOnrushAdapter(ArrayList<MultiItemEntity>())
    /**
     * Built by createCountdownTimer on each startCountdown call, and cancelled and cleared in
     * onDestroy.
     */
    private var countDownTimer: BoxCountDownTimer? = null
    /**
     * Stays null until onActivityInfoLoaded runs, and while it is null a click on the ranking
     * background does nothing.
     */
    private var activityInfo: ActivityInfoReturn? = null
    private val presenter: ActivityPresenter = ActivityPresenter(this)
    /**
     * Holds the last yesterday-prize dialog, so that a successful join can dismiss it if it is
     * still showing.
     */
    var dialog: DialogFactory.CustomDialog? = null
    /**
     * The latest contest result, or null before the first load. While it is null, onJoinClick does
     * nothing and the collapsed toolbar hides the cover image.
     */
    var onrushReturn: AnswerOnrushReturn? = null
    /**
     * True while no countdown is ticking: onTick sets it to false and onFinish sets it back to
     * true. A reload during ticking therefore does not start a second countdown.
     */
    var canRefresh = true

    /**
     * Only the alpha of the given color is used, scaled by the fraction, and the RGB is fixed. For
     * #39225C (alpha 255) and a fraction of 0.4, the scaled alpha is (255*0.4).toInt() = 102, so
     * the result is argb(102, 57, 34, 92).
     */
    fun getScaledColor(color: Int, alphaFraction:Float):Int{
        val alpha = Color.alpha(color)
        val scaledAlpha = (alpha * alphaFraction).toInt()
        // RGB of #39225C
        return Color.argb(scaledAlpha, 57, 34, 92)
    }

    /**
     * When the app bar is expanded, the toolbar is transparent and the cover is hidden. In both
     * other states, the toolbar and status bar fade in with the scroll. Only the collapsed state
     * may show the cover, and only when a result is loaded whose join is 0.
     */
    private fun updateToolbarForState(state: AppBarState, verticalOffset:Int) {
        if (state == AppBarState.EXPANDED) {
            findViewById<Toolbar>(AppIds.ViewIds.toolbar_challenge).setBackgroundColor(resources.getColor(R.color.transparent))
            StatusBarUtils.setTranslucentForView(this, 0, findViewById<Toolbar>(AppIds.ViewIds.toolbar_challenge))
            StatusBarUtils.setLightMode(this)
            findViewById<ImageView>(AppIds.ViewIds.iv_challenges_cover).visibility = View.GONE
        } else if (state == AppBarState.COLLAPSED) {
            // With no result loaded, the elvis branch hides the cover, so the cover never shows
            // before the first load.
            onrushReturn?.let {
                if (it.join == 0) findViewById<ImageView>(AppIds.ViewIds.iv_challenges_cover).visibility = View.VISIBLE else findViewById<ImageView>(AppIds.ViewIds.iv_challenges_cover).visibility = View.GONE
            } ?: run { findViewById<ImageView>(AppIds.ViewIds.iv_challenges_cover).visibility = View.GONE }
            // The fraction scrolled is |offset| / totalScrollRange. For an offset of -150 and a
            // range of 300, that gives 0.5, which becomes alpha 127 in getScaledColor.
            var alpha = Math.abs(verticalOffset.toFloat())/(findViewById<AppBarLayout>(AppIds.ViewIds.appBarLayout).getTotalScrollRange())
            val scaledColor = getScaledColor(Color.parseColor("#39225C"),Math.abs(alpha))
            findViewById<Toolbar>(AppIds.ViewIds.toolbar_challenge)?.setBackgroundColor(scaledColor)
            StatusBarUtils.setColor(this, scaledColor, 0)
            StatusBarUtils.setLightMode(this)
        } else {
            // Same fade as the collapsed branch, computed from the current offset, but here the
            // cover is always hidden.
            var alpha = Math.abs(verticalOffset.toFloat())/(findViewById<AppBarLayout>(AppIds.ViewIds.appBarLayout).getTotalScrollRange())
            val scaledColor = getScaledColor(Color.parseColor("#39225C"),Math.abs(alpha))
            findViewById<Toolbar>(AppIds.ViewIds.toolbar_challenge)?.setBackgroundColor(scaledColor)
            StatusBarUtils.setColor(this, scaledColor, 0)
            StatusBarUtils.setLightMode(this)
            findViewById<ImageView>(AppIds.ViewIds.iv_challenges_cover).visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before setContentView, so the inherited toolbar is hidden and this layout
        // supplies its own toolbar.
        hideToolbar()
        setContentView(R.layout.activity_answer_onrush)
        StatusBarUtils.setTranslucentForView(this, 0, findViewById<Toolbar>(AppIds.ViewIds.toolbar_challenge))
        StatusBarUtils.setLightMode(this)
        setBackClickListener(findViewById<ImageView>(AppIds.ViewIds.iv_back))
        // The listener passes only non-null states on to updateToolbarForState, so a null state
        // leaves the toolbar unchanged.
        findViewById<AppBarLayout>(AppIds.ViewIds.appBarLayout).addOnOffsetChangedListener(object : AppBarStateListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout?, state: AppBarState?, verticalOffset:Int) {
                state?.let {
                    updateToolbarForState(state, verticalOffset)
                }
            }
            })
        // createFromAsset throws if this asset path is missing from the APK.
        val typeface = Typeface.createFromAsset(assets, "fonts/din_condensed_bold.woff.ttf")

        findViewById<TextView>(AppIds.ViewIds.tv_ranking_see_video)?.setTypeface(typeface)
        findViewById<TextView>(AppIds.ViewIds.tv_onrush_money)?.setTypeface(typeface)
        // onClick switches on R.id constants, so each view registered here only gets a branch if
        // its AppIds.ViewIds id equals the matching R.id value.
        findViewById<ImageView>(AppIds.ViewIds.tv_onrush_award).setOnClickListener(this)
        findViewById<RelativeLayout>(AppIds.ViewIds.rl_ranking).setOnClickListener(this)
        findViewById<ImageView>(AppIds.ViewIds.iv_right_title).setOnClickListener(this)
        findViewById<ImageView>(AppIds.ViewIds.iv_answer_onrush_car).setOnClickListener(this)
        findViewById<RelativeLayout>(AppIds.ViewIds.rl_answer_onrush_apply).setOnClickListener(this)
        findViewById<ImageView>(AppIds.ViewIds.iv_answer_onrush_ranking_bg).setOnClickListener(this)
        findViewById<ImageView>(AppIds.ViewIds.iv_challenges_cover).setOnClickListener(this)
        findViewById<RecyclerView>(AppIds.ViewIds.basePullRV).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(AppIds.ViewIds.basePullRV).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(AppIds.ViewIds.basePullRV).adapter = adapter
        adapter.setOnItemClickListener(this)
        // Starts two separate loads. Each result lands in its own callback, so activityInfo and
        // onrushReturn are filled independently of each other.
        reloadData()
        presenter.loadActivityInfo()
    }

    fun reloadData() {
        presenter.loadOnrushAnswer()
    }

    /**
     * Stores the result first, because onJoinClick, which a dialog banner may call, reads
     * onrushReturn. It then fills the header, the list and the bottom bar from this same object.
     */
    override fun onOnrushLoaded(onrushReturn: AnswerOnrushReturn) {
        this.onrushReturn = onrushReturn
        if (null != onrushReturn.yesterday_prize) {
            // A yesterday rank of -1 shows no dialog. A rank of 0 with status 0 shows the fail
            // dialog, and a positive rank with status 0 shows the prize dialog. Any other status
            // shows nothing.
            if (onrushReturn.yesterday_prize!!.rank != -1) { // -1未参加 0未获奖
                if (onrushReturn.yesterday_prize!!.rank == 0) {
                    if (onrushReturn.yesterday_prize!!.status == 0) {
                        // The dialog is built even when the activity is finishing, but it is shown
                        // only while the activity is still alive. Its banner click leads into the
                        // same join flow as the apply button.
                        dialog = DialogFactory.showAwardFailDialog(this, onrushReturn.yesterday_prize!!.date)
                        if (!isFinishing && !isDestroyed) dialog?.show()
                        dialog?.bannerView?.setOnClickListener {
                            EventTracker.track(this@AnswerOnrushActivity, TrackEvent.Sign_up_next_issue.getCode())
                            onJoinClick()
                        }
                    }
                } else if (onrushReturn.yesterday_prize!!.rank > 0) { //获奖
                    if (onrushReturn.yesterday_prize!!.status == 0) {
                        dialog = DialogFactory.showYesterdayPrizeDialog(this, onrushReturn.yesterday_prize!!)
                        if (!isFinishing && !isDestroyed) dialog?.show()
                        dialog?.bannerView?.setOnClickListener {
                            EventTracker.track(this@AnswerOnrushActivity, TrackEvent.Sign_up_next_issue.getCode())
                            onJoinClick()
                        }
                    }
                }
            }
        }
        findViewById<TextView>(AppIds.ViewIds.tv_ticket).text = ConfigHelper.getInstance().getString(ConfigKeys.ticketKey())
        // The participant count is wrapped in a font tag so that Html.fromHtml renders it
        // highlighted inside the sentence.
        findViewById<TextView>(AppIds.ViewIds.tv_onrush_apply).text = Html.fromHtml("当前已有<font color='#FFBD00'>" + onrushReturn.total_user + "</font>人参与")
        findViewById<TextView>(AppIds.ViewIds.tv_onrush_money).text = onrushReturn.total_coin
        if (onrushReturn.join == 0) { //未参加
            findViewById<TextView>(AppIds.ViewIds.tv_ranking_see_video).text = "看视频免费报名"
        } else {
            findViewById<TextView>(AppIds.ViewIds.tv_ranking_see_video).text = "立即答题冲榜"
        }
        // The server time is in seconds and is converted to milliseconds here, so 90 becomes
        // 90000. The countdown starts only when the time is positive and no countdown is already
        // running.
        if (onrushReturn.time > 0 && canRefresh) startCountdown(onrushReturn.time.toLong() * 1000)
        // The three header slots are filled by list position. With two entries, for example, slots
        // one and two show data and slot three gets the default icon, an empty name, "0题" and "0".
        if (onrushReturn.list.size > 0) {
            if (onrushReturn.list.size >= 1) {
                // The avatar loads asynchronously and only a successful load sets the bitmap. A
                // failed load leaves whatever image the slot already had.
                ImageLoader.loadBitmap(onrushReturn.list[0].avatar, object : BaseBitmapListener<Bitmap>() {
                    override fun onSuccess(uri: Uri, bitmap: Bitmap) {
                        findViewById<PolygonImageView>(AppIds.ViewIds.sdv_ranking_one).setImageBitmap(bitmap)
                    }

                })
                findViewById<TextView>(AppIds.ViewIds.tv_ranking_name_one).text = onrushReturn.list[0].nick_name
                findViewById<TextView>(AppIds.ViewIds.tv_ranking_subject_one).text = onrushReturn.list[0].get_value.toString() + "题"
                findViewById<TextView>(AppIds.ViewIds.tv_ranking_money_one).text = onrushReturn.list[0].coin
            } else {
                findViewById<PolygonImageView>(AppIds.ViewIds.sdv_ranking_one).setImageResource(R.mipmap.ic_ranking_defalut_icon)
                findViewById<TextView>(AppIds.ViewIds.tv_ranking_name_one).text = ""
                findViewById<TextView>(AppIds.ViewIds.tv_ranking_subject_one).text = "0题"
                findViewById<TextView>(AppIds.ViewIds.tv_ranking_money_one).text = "0"
            }
            if (onrushReturn.list.size >= 2) {
                ImageLoader.loadBitmap(onrushReturn.list[1].avatar, object : BaseBitmapListener<Bitmap>() {
                    override fun onSuccess(uri: Uri, bitmap: Bitmap) {
                        findViewById<PolygonImageView>(AppIds.ViewIds.sdv_ranking_two).setImageBitmap(bitmap)
                    }

                })
                findViewById<TextView>(AppIds.ViewIds.tv_ranking_name_two).text = onrushReturn.list[1].nick_name
                findViewById<TextView>(AppIds.ViewIds.tv_ranking_subject_two).text = onrushReturn.list[1].get_value.toString() + "题"
                findViewById<TextView>(AppIds.ViewIds.tv_ranking_money_two).text = onrushReturn.list[1].coin
            } else {
                findViewById<PolygonImageView>(AppIds.ViewIds.sdv_ranking_two).setImageResource(R.mipmap.ic_ranking_defalut_icon)
                findViewById<TextView>(AppIds.ViewIds.tv_ranking_name_two).text = ""
                findViewById<TextView>(AppIds.ViewIds.tv_ranking_subject_two).text = "0题"
                findViewById<TextView>(AppIds.ViewIds.tv_ranking_money_two).text = "0"
            }
            if (onrushReturn.list.size >= 3) {
                ImageLoader.loadBitmap(onrushReturn.list[2].avatar, object : BaseBitmapListener<Bitmap>() {
                    override fun onSuccess(uri: Uri, bitmap: Bitmap) {
                        findViewById<PolygonImageView>(AppIds.ViewIds.sdv_ranking_three).setImageBitmap(bitmap)
                    }

                })
                findViewById<TextView>(AppIds.ViewIds.tv_ranking_name_three).text = onrushReturn.list[2].nick_name
                findViewById<TextView>(AppIds.ViewIds.tv_ranking_subject_three).text = onrushReturn.list[2].get_value.toString() + "题"
                findViewById<TextView>(AppIds.ViewIds.tv_ranking_money_three).text = onrushReturn.list[2].coin
            } else {
                findViewById<PolygonImageView>(AppIds.ViewIds.sdv_ranking_three).setImageResource(R.mipmap.ic_ranking_defalut_icon)
                findViewById<TextView>(AppIds.ViewIds.tv_ranking_name_three).text = ""
                findViewById<TextView>(AppIds.ViewIds.tv_ranking_subject_three).text = "0题"
                findViewById<TextView>(AppIds.ViewIds.tv_ranking_money_three).text = "0"
            }
        }
        // With an empty list the nine header texts are made invisible and the hint is shown; a
        // later list with entries shows them again. INVISIBLE keeps their space in the layout.
        if (onrushReturn.list.size <= 0) {
            findViewById<TextView>(AppIds.ViewIds.tv_ranking_name_one).visibility = View.INVISIBLE
            findViewById<TextView>(AppIds.ViewIds.tv_ranking_subject_one).visibility = View.INVISIBLE
            findViewById<TextView>(AppIds.ViewIds.tv_ranking_money_one).visibility = View.INVISIBLE
            findViewById<TextView>(AppIds.ViewIds.tv_ranking_name_two).visibility = View.INVISIBLE
            findViewById<TextView>(AppIds.ViewIds.tv_ranking_subject_two).visibility = View.INVISIBLE
            findViewById<TextView>(AppIds.ViewIds.tv_ranking_money_two).visibility = View.INVISIBLE
            findViewById<TextView>(AppIds.ViewIds.tv_ranking_name_three).visibility = View.INVISIBLE
            findViewById<TextView>(AppIds.ViewIds.tv_ranking_subject_three).visibility = View.INVISIBLE
            findViewById<TextView>(AppIds.ViewIds.tv_ranking_money_three).visibility = View.INVISIBLE
            findViewById<TextView>(AppIds.ViewIds.tv_hint).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(AppIds.ViewIds.tv_ranking_name_one).visibility = View.VISIBLE
            findViewById<TextView>(AppIds.ViewIds.tv_ranking_subject_one).visibility = View.VISIBLE
            findViewById<TextView>(AppIds.ViewIds.tv_ranking_money_one).visibility = View.VISIBLE
            findViewById<TextView>(AppIds.ViewIds.tv_ranking_name_two).visibility = View.VISIBLE
            findViewById<TextView>(AppIds.ViewIds.tv_ranking_subject_two).visibility = View.VISIBLE
            findViewById<TextView>(AppIds.ViewIds.tv_ranking_money_two).visibility = View.VISIBLE
            findViewById<TextView>(AppIds.ViewIds.tv_ranking_name_three).visibility = View.VISIBLE
            findViewById<TextView>(AppIds.ViewIds.tv_ranking_subject_three).visibility = View.VISIBLE
            findViewById<TextView>(AppIds.ViewIds.tv_ranking_money_three).visibility = View.VISIBLE
            findViewById<TextView>(AppIds.ViewIds.tv_hint).visibility = View.GONE
        }
        // the top three are shown in the header, not in the list
        val iterator = onrushReturn.list.iterator();
        while (iterator.hasNext()){
            var data = iterator.next()
            if (data.rank_id == 1 || data.rank_id == 2 || data.rank_id == 3) {
                iterator.remove()
            }
        }

        // One footer entry of type typeMore (the "see more rankings" row) is always appended after
        // the remaining ranks, so the adapter gets at least one row even when the list is empty.
        val item = AnswerOnrushReturn.ListData()
        item.itemType = AnswerOnrushAdapter.typeMore
        // Adding at index size appends the entry, so the "more" row is always the last one.
        onrushReturn.list.add(onrushReturn.list.size, item)
        // The cast relies on ListData implementing MultiItemEntity, so the adapter can choose a
        // row layout from itemType.
        adapter.setNewInstance(onrushReturn.list as MutableList<MultiItemEntity>)
        //bottom bar data
        val todayRank = onrushReturn.today_rank
        // When today_rank is null, the whole bottom bar keeps the values from the previous load.
        if (null != todayRank) {
            findViewById<TextView>(AppIds.ViewIds.tv_onrush_data).text = onrushReturn.today_rank!!.date + "期"
            findViewById<SimpleDraweeView>(AppIds.ViewIds.sdv_onrush_award).setImageURI(UserSession.awardImage)
            findViewById<TextView>(AppIds.ViewIds.tv_onrush_award_name).text = UserSession.awardName
            findViewById<TextView>(AppIds.ViewIds.tv_onrush_award_name2).text = UserSession.awardName
            // A rank of -1 shows "暂未参与" and a rank of 0 shows "暂无排名", both with serial number 0
            // and the first award-name view. A positive rank shows the number and switches to the
            // second award-name view.
            if (onrushReturn.today_rank!!.rank == -1) {
                findViewById<TextView>(AppIds.ViewIds.tv_serial_num).text = "0"
                findViewById<TextView>(AppIds.ViewIds.tv_onrush_award_content).visibility = View.VISIBLE
                findViewById<TextView>(AppIds.ViewIds.tv_onrush_award_content).text = "暂未参与"
                findViewById<TextView>(AppIds.ViewIds.tv_onrush_award_name).visibility = View.VISIBLE
                findViewById<TextView>(AppIds.ViewIds.tv_onrush_award_name2).visibility = View.GONE
            } else if (onrushReturn.today_rank!!.rank == 0) {
                findViewById<TextView>(AppIds.ViewIds.tv_serial_num).text = "0"
                findViewById<TextView>(AppIds.ViewIds.tv_onrush_award_content).visibility = View.VISIBLE
                findViewById<TextView>(AppIds.ViewIds.tv_onrush_award_content).text = "暂无排名"
                findViewById<TextView>(AppIds.ViewIds.tv_onrush_award_name).visibility = View.VISIBLE
                findViewById<TextView>(AppIds.ViewIds.tv_onrush_award_name2).visibility = View.GONE
            } else {
                findViewById<TextView>(AppIds.ViewIds.tv_serial_num).text = onrushReturn.today_rank!!.rank.toString()
                findViewById<TextView>(AppIds.ViewIds.tv_onrush_award_name).visibility = View.GONE
                findViewById<TextView>(AppIds.ViewIds.tv_onrush_award_content).visibility = View.GONE
                findViewById<TextView>(AppIds.ViewIds.tv_onrush_award_name2).visibility = View.VISIBLE
            }
            // A Char appended to a String concatenates, so an answer count of 12 shows as "12题".
            findViewById<TextView>(AppIds.ViewIds.tv_onrush_award_subject).text = onrushReturn.today_rank!!.answer.toString() + '题'
            findViewById<TextView>(AppIds.ViewIds.tv_ranking_money).text = onrushReturn.today_rank!!.coin
        }
    }

    /**
     * Only stored here; it is read later when the ranking background is clicked.
     */
    override fun onActivityInfoLoaded(info: ActivityInfoReturn) {
        activityInfo = info
    }

    /**
     * Errors from either load show only a toast. The screen keeps its previous content and does
     * not retry.
     */
    override fun onError(errCode: String, errMsg: String) {
        ToastUtils.showToast(errMsg)
    }

    /**
     * Most branches return early when ExternalBrowser.canClick() is false. The cover branch skips
     * that check here, but onJoinClick applies it itself.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.rl_ranking -> {
                if (!ExternalBrowser.canClick()) return
                RankAnswerActivity.launch(this)
            }
            R.id.tv_onrush_award -> {
                if (!ExternalBrowser.canClick()) return
                MyAwardAnsActivity.start(this)
            }
            R.id.iv_answer_onrush_car -> {
                if (!ExternalBrowser.canClick()) return
                EventTracker.track(this, TrackEvent.Rush_free_answer_card.getCode())
                DialogFactory.showAnswer50Dialog(this).show()
            }
            R.id.iv_answer_onrush_ranking_bg -> {
                if (!ExternalBrowser.canClick()) return
                // Before onActivityInfoLoaded has run, this click is tracked nowhere and shows no
                // dialog.
                if (activityInfo != null) {
                    EventTracker.track(this, TrackEvent.Reward_distribution.getCode())
                    DialogFactory.showAwardShareDialog(this, activityInfo!!.image).show()
                }
            }
            R.id.iv_challenges_cover -> {
                EventTracker.track(this, TrackEvent.Free_registration_suspension.getCode())
                onJoinClick()
            }
            R.id.iv_right_title -> {
                if (!ExternalBrowser.canClick()) return
                EventTracker.track(this, TrackEvent.Rush_free_answer_card.getCode())
                ActivityWebActivity.start(this, AppConstants.WebUrls.getGameRuleUrl())
            }
            R.id.rl_answer_onrush_apply -> onJoinClick()
        }
    }

    /**
     * Does nothing until a result is loaded. When join is 0, the flow plays a video ad and then
     * sends the join request. Otherwise it opens answering when a ticket is left, or shows the
     * answer-card dialog when none are left.
     */
    fun onJoinClick() {
        if (!ExternalBrowser.canClick()) return
        onrushReturn?.let {
            if (it.join == 0) {//未参加报名
                EventTracker.track(this, TrackEvent.Watch_videos_free_registration.getCode())
                AdLoader.loadVideoAd(this, object : TimerControl {
                    override fun start() {
                        // If getService() returns null, the safe call skips the request, so the ad
                        // plays but no join is sent.
                        AppServiceLocator.getService()?.joinChallengeMatch(object : ResultCallback<String>() {
                            override fun onSuccess(result: String) {
                                if (!isFinishing) {
                                    dialog?.let {
                                        // Closes the prize or fail dialog that may have started
                                        // this flow, before the reward dialog opens.
                                        if (dialog!!.isShowing && !isFinishing && !isDestroyed) dialog!!.dismiss()
                                    }
                                    // JSONObject throws on a body that is not a JSON object. A
                                    // missing coin field gives the default "" through optString.
                                    val data = JSONObject(result)
                                    if (!isFinishing && !isDestroyed) DialogFactory.showSeeVideoOnrushAwardDialog(this@AnswerOnrushActivity, data.optString("coin", "")).show()
                                    // Posts a refresh to other subscribers. This screen itself
                                    // reloads only when it receives REFRESH_ANSWER_ONRUSH.
                                    EventBus.getDefault().post(EventType.REFRESH_ANSWER_CARD_TASK)
                                }
                            }

                            override fun onEvent(errCode: String, errMessage: String) {
                                super.onEvent(errCode, errMessage)
                                ToastUtils.showToast(errMessage)
                            }
                        })
                    }

                    override fun stop() {

                    }

                })
            } else {
                EventTracker.track(this, TrackEvent.Answer_questions_immediately.getCode())
                if (onrushReturn!!.ticket > 0) {
                    AnswerActivity.launch(this, 0)
                } else {
                    if (!isFinishing && !isDestroyed) DialogFactory.showAnswer50Dialog(this).show()
                }
            }
        }
    }


    override fun onItemClick(data: AnswerOnrushReturn.ListData) {

    }

    /**
     * This greenrobot EventBus version finds handlers by the method name onEvent, so renaming this
     * method stops delivery. Removing the sticky event keeps it from being delivered again later,
     * and other event types are ignored.
     */
    fun onEvent(type: EventType) {
        if (type == EventType.REFRESH_ANSWER_ONRUSH) {
            EventBus.getDefault().removeStickyEvent(EventType.REFRESH_ANSWER_ONRUSH)
            reloadData()
        }
    }

    /**
     * Builds a new timer for the given number of milliseconds and starts it at once.
     */
    fun startCountdown(timeUntilFinished: Long) {
        createCountdownTimer(timeUntilFinished)
        countDownTimer?.start(true)
    }

    /**
     * The formatter runs in GMT, so a remaining time in milliseconds prints as a duration. For
     * example, 3725000 prints as "01:02:05". Because the format uses HH, 25 hours (90000000 ms)
     * prints as "01:00:00". The same Date object is reused on every tick.
     */
    private fun createCountdownTimer(timeUntilFinished: Long) {
        val format = SimpleDateFormat("HH:mm:ss", Locale.CHINA)
        format.timeZone = TimeZone.getTimeZone("GMT+00:00")
        val date = Date()
        countDownTimer = object : BoxCountDownTimer(timeUntilFinished, 1000) {
            override fun onTick(time: Long) {
                date.time = time
                val timeStr = format.format(date)
                onrushReturn?.let {
                    // The prefix depends on the current join value. When join is 0 it counts down
                    // to the sign-up deadline; otherwise it counts down to the end of the contest.
                    findViewById<TextView>(AppIds.ViewIds.tv_start_time).text = onrushReturn!!.join.let { if (0 == onrushReturn!!.join) "距报名截止还剩 " else "距离比赛截止还剩 " } + timeStr
                }
                // Set on every tick, so while the timer runs, onOnrushLoaded does not start
                // another countdown.
                canRefresh = false
            }

            // Reloads the contest, allows the next countdown to start, and records the finish time
            // in the shared static lastFinishTime.
            override fun onFinish() {
                reloadData()
                Log.e("TAG: error", "onFinish")
                canRefresh = true
                cancel()
                BoxCountDownTimer.lastFinishTime = System.currentTimeMillis()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The check prevents a second register call each time the screen returns to the
        // foreground. Nothing unregisters it before onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // removeAllStickyEvents clears every sticky event on the default bus, not only the events
        // this screen uses.
        EventBus.getDefault().removeAllStickyEvents()
        EventBus.getDefault().unregister(this)
        countDownTimer?.let {
            // Cancels the timer so that no onTick or onFinish touches the views or reloads after
            // the screen is destroyed.
            it.cancel()
            countDownTimer = null
        }
    }

    companion object {

        /**
         * Opens this screen when AppUtils.hasCachedFile() returns true, and opens the login screen
         * otherwise.
         */
        fun start(context: Context) {
            if (AppUtils.hasCachedFile()) ActivityLauncher.start(context, AnswerOnrushActivity::class.java, false, null)
            else LoginActivity.launch(context)
        }
    }

}
