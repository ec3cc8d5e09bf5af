/*
 * Drives a reward screen that shows the user's score, a daily sign-in strip, a timed treasure box
 * and an ad banner, all rebuilt from one boon list load. refreshData asks BoonPresenter for that
 * list. onListLoaded then stores the returned sign and box info in fields that the click handlers
 * read later, so those handlers rely on a load having finished. Sign and box clicks go back
 * through the presenter, and its callbacks show dialogs and trigger another refresh. The box
 * countdown keeps its timing in static fields on BoxCountDownTimer so a new timer can resume the
 * remainder, and the timer flips firstLoad to gate box clicks and box redraws.
 */
package com.jalmerio.ansquestion.view.fragments

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.android.material.appbar.AppBarLayout
import com.obdeno.common.util.DateUtils
import com.obdeno.common.util.DensityUtil
import com.obdeno.common.util.Logger
import com.obdeno.common.util.StringUtils
import com.obdeno.common.util.ToastUtils
import com.obdeno.common.util.UrlUtil
import com.obdeno.common.widget.recycler.decoration.GridSpacingDecoration
import com.jalmerio.ansquestion.R
import com.jalmerio.ansquestion.base.model.AppConstants
import com.jalmerio.ansquestion.base.model.UserSession
import com.jalmerio.ansquestion.base.model.WebSchemeRedirect
import com.jalmerio.ansquestion.base.model.misc.RefreshEvent
import com.jalmerio.ansquestion.base.model.misc.ReloadEvent
import com.jalmerio.ansquestion.base.view.tabs.BaseListFragment
import com.jalmerio.ansquestion.model.TrackEvent
import com.jalmerio.ansquestion.model.data.BannerItem
import com.jalmerio.ansquestion.model.data.SignInfo
import com.jalmerio.ansquestion.model.data.Taskdrawpoint
import com.jalmerio.ansquestion.model.data.ret.BoonReturn
import com.jalmerio.ansquestion.model.state.EventType
import com.jalmerio.ansquestion.model.ui.AppUtils as AppUtil
import de.greenrobot.event.EventBus
import com.jalmerio.ansquestion.presenter.BoonPresenter
import com.jalmerio.ansquestion.view.activity.TaskRewardCallback
import com.jalmerio.ansquestion.view.activity.login.LoginActivity
import com.jalmerio.ansquestion.view.adapter.BoxAdapter
import com.jalmerio.ansquestion.view.adapter.BoxSignAdapter
import com.jalmerio.ansquestion.view.ads.AdLoader
import com.jalmerio.ansquestion.view.ads.AdViewCallback
import com.jalmerio.ansquestion.view.callback.TimerControl
import com.jalmerio.ansquestion.view.widget.AppBarStateListener
import com.jalmerio.ansquestion.view.widget.AppBarStateListener.AppBarState
import com.jalmerio.ansquestion.view.widget.BoxCountDownTimer
import com.jalmerio.ansquestion.view.widget.DialogFactory
import kotlinx.android.synthetic.main.fragment_make_money.*
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs
import kotlin.math.absoluteValue
import com.statusbar.util.StatusBarUtils
import com.analytics.agent.EventTracker

class MakeMoneyFragment : BaseListFragment(), TaskRewardCallback {

    /**
     * Last value passed to scrollCallback by onScrolled.
     */
    private var lastScrollY: Int = 0
    /**
     * Latest state reported by the app bar listener; while it is null, updateBarForState does
     * nothing.
     */
    var appBarState: AppBarState? = null
    /**
     * Current box countdown; startBoxCountDown replaces it and onDestroy cancels it.
     */
    private var boxTimer: BoxCountDownTimer? = null
    /**
     * Full countdown length in milliseconds, as last passed to scheduleBoxOpen.
     */
    private var boxOpenTime = 0L
    var rotateAnim: Animation? = null
        private set
    private var returnData: BoonReturn? = null
    /**
     * The sign click handler dereferences this with !!, so a tap is expected only after
     * onListLoaded has run.
     */
    var userSignInfo: BoonReturn.UserSignInfo? = null
        private set
    var boxInfo: BoonReturn.BoxInfo? = null
        private set
    var signList: List<SignInfo>? = null
        private set
    /**
     * The day tapped last; the video ad callback reads it when start() fires, so a later tap
     * changes which videoPoint gets claimed.
     */
    var selectedSign: SignInfo? = null
    /**
     * Main list adapter; loadBanner also appends and clears banner rows in its data.
     */
    var adapter: BoxAdapter = BoxAdapter(mutableListOf())
        private set
    private var signClickListener: OnItemClickListener? = null
    private var presenter: BoonPresenter = BoonPresenter(this)
    /**
     * Cleared on every countdown tick and set again when the countdown finishes; while it is
     * false, box taps are refused and onListLoaded leaves the box untouched.
     */
    var firstLoad: Boolean = true
    private var needSign = false
    private var boxReady: Boolean = true
    /**
     * Copy of today_is_sign from the last load.
     */
    private var todaySignState = 0

    companion object Factory {
        fun newInstance(): MakeMoneyFragment {
            return MakeMoneyFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_make_money
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stays registered until onDestroy, so the onEvent overloads receive posts for the whole
        // fragment lifetime.
        EventBus.getDefault().register(this)
    }

    /**
     * Expanded makes the status bar translucent over toolbar_box; any other state paints it a
     * solid color; both keep light mode.
     */
    private fun onAppBarStateChanged(state: AppBarState) {
        Logger.log("state=$state")
        if (state == AppBarState.EXPANDED) {
            StatusBarUtils.setTranslucentForView(context as Activity?, 0, toolbar_box)
            StatusBarUtils.setLightMode(context as Activity?)
        } else {
            StatusBarUtils.setColor(context as Activity?, Color.parseColor("#ff4f54"), 0)
            StatusBarUtils.setLightMode(context as Activity?)
        }
    }

    fun updateBarForState() {
        appBarState?.let { onAppBarStateChanged(it) }
    }

    /**
     * Only the alpha of color is used, scaled by fraction; the RGB channels are fixed. Example:
     * alpha 255 and fraction 0.5 give 127.5, truncated to 127.
     */
    fun getTintAlpha(color: Int, fraction: Float): Int {
        val alpha = (Color.alpha(color) * fraction).toInt()
        return Color.argb(alpha, 255, 79, 84)
    }

    override fun onScrolled(rv: RecyclerView?, dx: Int, dy: Int) {

        // dx and dy are ignored; the value reported is top.
        scrollCallback?.onScrollChanged(3, top)

        lastScrollY = top
    }

    override fun initData() {

    }

    override fun initView() {
        // One listener handles both discrete state changes (status bar) and the continuous offset
        // (toolbar tint).
        appBarLayout.addOnOffsetChangedListener(object : AppBarStateListener() {

            override fun onStateChanged(appBarLayout: AppBarLayout?, state: AppBarState?, verticalOffset: Int) {
                appBarState = state
                onAppBarStateChanged(state!!)
            }

            override fun onOffset(offset: Int) {
                // Fraction of the collapse: offset -150 with totalScrollRange 300 gives 0.5, so
                // the toolbar is tinted at alpha 127; offset 0 leaves it transparent.
                val fractionAbs = abs(offset).toFloat() / this@MakeMoneyFragment.appBarLayout!!.totalScrollRange
                val tint = getTintAlpha(Color.parseColor("#ff4f54"), fractionAbs.absoluteValue)
                toolbar_box?.setBackgroundColor(tint)

            }
        })

        needSign = activity!!.intent.getBooleanExtra("isNeedSign", false)

        // The list neither pages nor pulls to refresh; new data only comes through refreshData.
        isLoadMoreEnabled = false
        isRefreshEnabled = false

        var typeface = Typeface.createFromAsset(activity?.getAssets(), "fonts/din_condensed_bold.woff.ttf")
        tv_gem_num?.setTypeface(typeface)
        // An empty saved score is shown as "0" until the first load replaces it.
        tv_gem_num?.setText(if (TextUtils.isEmpty(UserSession.score)) "0" else UserSession.score)


        rotateAnim = AnimationUtils.loadAnimation(context, R.anim.anim_sign_rotate)
        iv_howMakeMoney?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                EventTracker.track(context, TrackEvent.How_Make_Money.code)
                WebSchemeRedirect.handleWebClick(context!!, AppConstants.WebUrls.instance.indexUrl)
            }
        })

        iv_gem_box_gray?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // With no box info loaded yet, a tap does nothing. While is_draw is 0 and a tick
                // has cleared firstLoad, a toast is shown instead of a claim. If is_draw is 0 but
                // firstLoad is true (countdown finished or not yet ticked), the claim still goes
                // ahead.
                if (boxInfo != null) {
                    if (boxInfo!!.is_draw == 0 && !firstLoad) {
                        ToastUtils.showToast("请在倒计时结束后开启宝箱")
                    } else if (AppUtil.hasCachedFile()) {
                        // The result arrives in onTaskDrawPoint, which refreshes and shows the
                        // reward dialog.
                        presenter.drawTaskPoints(boxInfo!!.boxpoints)
                    } else {
                        LoginActivity.launch(context!!)
                    }
                }
            }
        })

        // Adds 15dp transparent spacing between rows of the main list.
        getRecyclerView()?.addItemDecoration(GridSpacingDecoration(0, DensityUtil.dp2px(context, 15f), context!!.getResources().getColor(R.color.transparent)))

        rv_box_sign?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        signClickListener = object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                if (StringUtils.isNotEmpty(signList)) {
                    // Position indexes signList directly; this holds because onListLoaded builds
                    // BoxSignAdapter from the same list in the same order.
                    selectedSign = signList!!.get(position)
                    if (selectedSign != null && AppUtil.hasCachedFile()) {
                        // If today is both signed and watched, nothing is left to claim.
                        if (userSignInfo!!.today_is_sign != 0 && userSignInfo!!.today_is_video != 0) {
                            return
                        }
                        // Signing is only for an unsigned day while today is unsigned, and the
                        // date check below limits it to today's entry; the result comes back in
                        // onSignInfo.
                        if (selectedSign!!.is_sign == 0 && userSignInfo!!.today_is_sign == 0) {
                            Log.e("TAG___", "isToday : " + DateUtils.isToday(selectedSign!!.date) + "__Time" + DateUtils.getTime(selectedSign!!.date))

                            // An empty date, or any day other than today, is ignored silently.
                            if (TextUtils.isEmpty(selectedSign!!.date) || !DateUtils.isToday(selectedSign!!.date)) {
                                return
                            }

                            presenter.loadSignInfo(selectedSign!!.signPoint)
                        } else if (selectedSign!!.is_sign == 1 && selectedSign!!.is_video == 0) {
                            AdLoader.loadVideoAd(activity!!, object : TimerControl {
                                override fun start() {
                                    selectedSign?.let {
                                        val videoPoint = it.videoPoint
                                        if (videoPoint != null) {

                                            presenter.drawSonTask("5", videoPoint)
                                        }
                                    }
                                }

                                override fun stop() {
                                }
                            })
                        }
                    } else {
                        // Reached when AppUtil.hasCachedFile() is false.
                        LoginActivity.launch(context!!)
                    }
                }
            }
        }

        loadBanner()
    }

    override fun onListLoaded(list: List<MultiItemEntity>, boon: BoonReturn, pageNum: Int) {
        setListData(list, pageNum)
        // Fields are stored before the rv_box_sign null check, so click handlers see the newest
        // data even if the views are gone.
        returnData = boon
        userSignInfo = boon.signInfo
        boxInfo = boon.boxInfo
        signList = boon.signInfo?.sign_list
        if (rv_box_sign == null) {
            return
        }
        // A new BoxSignAdapter is built on every load, with the current today_is_sign and a copy
        // of the list, and the same click listener.
        rv_box_sign?.adapter = BoxSignAdapter(userSignInfo!!.today_is_sign, signList!!.toMutableList(), context!!).apply { setOnItemClickListener(signClickListener) }
        todaySignState = userSignInfo!!.today_is_sign
        if (tv_gem_num != null) {
            // The score is saved to UserSession only when the score view exists.
            UserSession.score = boon.userInfo!!.score
            tv_gem_num?.text = if (TextUtils.isEmpty(boon.userInfo!!.score)) "0" else boon.userInfo!!.score
        }
        // The box is redrawn only when firstLoad is true; ticks set it false, so refreshes during
        // a countdown do not restart the timer or overwrite its text.
        if (firstLoad) {
            if (boxInfo!!.is_draw == 0) {
                iv_gem_box_bg?.clearAnimation()
                iv_gem_box_gray?.setImageResource(R.mipmap.ic_gem_box_gray)

                iv_gem_box_bg?.setVisibility(View.INVISIBLE)
                // The interval is multiplied by 1000 before it reaches the millisecond timer, so
                // "600" becomes 600000 ms; zero or a negative value leaves the box gray with no
                // timer.
                val countDown = UrlUtil.parseLong(boxInfo!!.box_interval_opentime)
                if ((countDown > 0) && firstLoad) {
                    scheduleBoxOpen(countDown * 1000)
                }
            } else {
                iv_gem_box_gray?.setImageResource(R.mipmap.ic_gem_box)
                iv_gem_box_bg?.setVisibility(View.VISIBLE)
                iv_gem_box_bg?.startAnimation(rotateAnim)
                tv_gem_box_gray?.setText("开箱领金币")
            }
        }
        if (tv_sign_day_num != null) {
            var text = "已连续签到" + UrlUtil.formatNum(userSignInfo!!.sign_in_day.toString()) + "天"
            // The day count inside the text is highlighted in #FF5343.
            var signText = AppUtil.highlightKeyword("#FF5343", text, UrlUtil.formatNum(userSignInfo!!.sign_in_day.toString()))
            tv_sign_day_num?.setText(StringUtils.fromHtml(signText))
        }
        if (tv_sign_get_gem_num != null) {
            // today_is_sign 1 picks the first phrase and anything else the second; both show
            // tomorrowPoint, which is then highlighted.
            var text = if (userSignInfo!!.today_is_sign == 1) "明日签到" + userSignInfo!!.tomorrowPoint + "金币" else "今日签到" + userSignInfo!!.tomorrowPoint + "金币"
            var signText = AppUtil.highlightKeyword("#FF5343", text, userSignInfo!!.tomorrowPoint.toString())
            tv_sign_get_gem_num?.setText(StringUtils.fromHtml(signText))
        }
    }

    override fun onTaskDrawPoint(taskdrawpoint: Taskdrawpoint) {
        // Reloads first so the box state and score match the claim, then shows the dialog only
        // while the activity is alive.
        refreshData()
        if (activity != null && !activity!!.isFinishing()) {
            DialogFactory.showSignBoxDialog(activity!!, taskdrawpoint.point.toString()).show()
        }
    }

    /**
     * Unlike onTaskDrawPoint, this does not reload.
     */
    override fun onTaskDrawPointCollected(taskdrawpoint: Taskdrawpoint) {
        if (activity != null && !activity!!.isFinishing()) {
            DialogFactory.showAwardDialog(activity!!, taskdrawpoint.title, taskdrawpoint.point.toString()).show()
        }
    }

    override fun onError(code: String, msg: String) {
        ToastUtils.showToast(msg)
        // The message is toasted here before the base class handles the error code.
        handleError(code, msg)
    }

    override fun onSignInfo(signInfo: SignInfo) {

        if (!StringUtils.isNotEmpty(signList) && signList!!.size >= 7) {
            return
        }

        if (activity == null) return

        if (activity == null || activity!!.isFinishing()) {
            return
        }
        var dialog = DialogFactory.showSignDialog(activity!!, signInfo)
        dialog.show()
        // Confirm reloads the list, so the sign strip shows the new day, and then closes the
        // dialog.
        dialog.setConfirmClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                refreshData()
                dialog.dismiss()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Every resume reloads; onHiddenChanged covers showing a hidden fragment again, which does
        // not trigger onResume.
        refreshData()
    }

    private fun refreshData() {
        presenter.loadBoonList()
    }

    override fun onRetry() {
        refreshData()
    }

    override fun onDestroy() {
        super.onDestroy()
        boxTimer?.cancel()
        EventBus.getDefault().unregister(this)
    }

    fun onEvent(event: EventType) {
        when (event) {
            // Only these three event types reload; any other EventType is ignored.
            EventType.REFRESH_MAKEMONEY, EventType.REFRESH_BOON, EventType.DAYLIY_REDBAG -> {
                refreshData()
            }
            else -> {
            }
        }
    }

    fun onEvent(event: RefreshEvent) {
        refreshData()
    }

    fun onEvent(event: ReloadEvent) {
        refreshData()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            refreshData()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun loadBanner() {
        // The ad is shown in one of two ways: onView appends it as a list row, and onFrameView
        // puts it into fl_banner.
        AdLoader.loadBannerAd(activity!!, object : AdViewCallback() {
            override fun onView(view: View) {
                // While BoxAdapter.viewCache holds entries, no further banner row is appended.
                if (BoxAdapter.viewCache.size() > 0) {
                    return
                }
                var bannerItem: BannerItem = BannerItem()
                bannerItem.itemType = BoxAdapter.adItemType
                bannerItem.view = view
                // Appends at the end; the inserted index is size - 1 after the add.
                adapter.data.add(adapter.data.size, bannerItem)
                adapter.notifyItemInserted(adapter.data.size - 1)
            }

            override fun onFrameView(view: FrameLayout) {

                fl_banner?.setVisibility(View.VISIBLE)
                // A view that already has a parent is not re-added, since Android rejects adding a
                // child that has a parent.
                if (view.getParent() == null) {
                    fl_banner?.removeAllViews()
                    fl_banner?.addView(view)
                }
            }

            override fun onError(errorCode: Int, message: String) {
                fl_banner?.setVisibility(View.GONE)
                fl_banner?.removeAllViews()
            }

            // Banner rows stay in the list but lose their view, and the cache is cleared so a
            // later onView can append again; then the whole list is rebound.
            override fun onEmpty() {
                if (adapter.data.size > 0) {
                    for (item in adapter.data) {
                        if (item is BannerItem) {
                            if (item.itemType == BoxAdapter.adItemType) {
                                item.view = null
                                BoxAdapter.viewCache.clear()
                                adapter.notifyDataSetChanged()
                            }
                        }
                    }
                }
            }

        })
    }

    /**
     * Only builds the timer with a 1 s tick; the caller must start it.
     */
    private fun startBoxCountDown(openTime: Long) {

        val sdf = SimpleDateFormat("mm分ss秒", Locale.CHINA)

        // Formatting in GMT makes the remaining milliseconds print as a duration: 125000 ms gives
        // 02 minutes 05 seconds. Minutes wrap after 59, so 3600000 ms prints as 00.
        sdf.timeZone = TimeZone.getTimeZone("GMT+00:00")
        val date = Date()

        boxTimer = object : BoxCountDownTimer(openTime, 1000) {
            override fun onFinish() {

                iv_gem_box_gray?.setImageResource(R.mipmap.ic_gem_box)
                if (rotateAnim != null) iv_gem_box_bg?.startAnimation(rotateAnim)
                iv_gem_box_bg?.setVisibility(View.VISIBLE)
                tv_gem_box_gray?.setText("开箱领金币")

                // Lets the next tap claim the box and the next load redraw it, and records
                // lastFinishTime for scheduleBoxOpen to measure from.
                firstLoad = true
                cancel()
                BoxCountDownTimer.lastFinishTime = System.currentTimeMillis()
            }

            override fun onTick(millisUntilFinished: Long) {

                // One Date is reused for every tick instead of being allocated each second.
                date.time = millisUntilFinished

                val remaining = sdf.format(date)
                tv_gem_box_gray?.setText(remaining)
                firstLoad = false
            }
        }
    }

    /**
     * Rebuilds the box countdown. If the previous timer has not finished and lastFinishTime +
     * openTime is still ahead, only the remainder runs. For example, with openTime 600000 ms and
     * lastFinishTime 240000 ms ago, the timer gets 360000 ms. That path passes false to
     * start; a full countdown passes true.
     */
    fun scheduleBoxOpen(openTime: Long) {
        boxOpenTime = openTime

        // resume the countdown that is still running since the last finish
        if (!BoxCountDownTimer.isFinished && BoxCountDownTimer.lastFinishTime + boxOpenTime > System.currentTimeMillis()) {
            val countOpenTime = BoxCountDownTimer.lastFinishTime + boxOpenTime - System.currentTimeMillis()

            startBoxCountDown(countOpenTime)
            boxTimer?.let { it.start(false) }
            return
        }
        startBoxCountDown(boxOpenTime)
        boxTimer?.let { it.start(true) }
    }

    /**
     * Returns the same adapter that loadBanner adds banner rows to.
     */
    override fun getListAdapter(): BaseQuickAdapter<*, *> {
        if (adapter == null) {
            adapter = BoxAdapter(mutableListOf())
        }

        return adapter
    }
}
