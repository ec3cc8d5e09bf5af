/*
 * Shows a list of answer-card tasks under a collapsing app bar and lets the user claim cards from
 * them. Each time the screen resumes, it asks CardTaskPresenter for data. The presenter answers
 * through showCardTask, which fills the adapter with one title row followed by task rows. Tapping
 * a row's button either claims cards through the service or opens the task's url. A successful
 * claim posts EventType.REFRESH_ANSWER_CARD_TASK on EventBus, and this activity receives that
 * event and reloads, so the list and the progress bar pick up the new card count.
 */
package com.jalmerio.ansquestion.view.activity

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.appbar.AppBarLayout
import com.statusbar.util.StatusBarUtils
import com.analytics.agent.EventTracker
import de.greenrobot.event.EventBus
import com.obdeno.common.proxy.ResultCallback
import com.obdeno.common.util.ActivityLauncher
import com.obdeno.common.util.DensityUtil
import com.obdeno.common.util.Logger
import com.obdeno.common.util.StringUtils
import com.obdeno.common.views.decoration.SpaceItemDecoration
import com.jalmerio.ansquestion.AppIds
import com.jalmerio.ansquestion.R
import com.jalmerio.ansquestion.base.model.WebSchemeRedirect
import com.jalmerio.ansquestion.base.model.misc.ReloadEvent
import com.jalmerio.ansquestion.base.view.tabs.BaseTaskActivity
import com.jalmerio.ansquestion.model.TrackEvent
import com.jalmerio.ansquestion.model.api.AnswerApi as ApiService
import com.jalmerio.ansquestion.model.api.AppServiceLocator
import com.jalmerio.ansquestion.model.data.BannerItem
import com.jalmerio.ansquestion.model.data.ret.CardTaskReturn
import com.jalmerio.ansquestion.model.data.ret.CardTaskReturn.CardTaskInfoMult
import com.jalmerio.ansquestion.model.state.EventType
import com.jalmerio.ansquestion.model.state.WeixinReturnEvent
import com.jalmerio.ansquestion.model.state.TencentReturnEvent
import com.jalmerio.ansquestion.model.ui.AppUtils
import com.jalmerio.ansquestion.presenter.CardTaskPresenter
import com.jalmerio.ansquestion.view.activity.login.LoginActivity
import com.jalmerio.ansquestion.view.widget.AppBarStateListener
import com.jalmerio.ansquestion.view.widget.AppBarStateListener.AppBarState
import com.jalmerio.ansquestion.view.widget.DialogFactory
import com.jalmerio.ansquestion.view.widget.TaskProgressView
import kotlin.math.abs

class GetCardTaskActivity : BaseTaskActivity(), View.OnClickListener, CardTaskPresenter.CardTaskView {
    /**
     * The presenter is built during construction with this activity as its view, so its callbacks
     * arrive in showCardTask and showError.
     */
    private var presenter: CardTaskPresenter? = CardTaskPresenter(this)
    /**
     * Holds the most recent response from showCardTask; it is replaced on every reload.
     */
    private var cardTaskReturn: CardTaskReturn? = null
    protected override fun initData() {
    }

    protected override fun getLayoutId(): Int {
        return R.layout.activity_get_card_task
    }

    /**
     * Scales only the alpha of the given color by factor and uses the fixed RGB 134, 57, 224. For
     * example, alpha 255 with factor 0.5 gives alpha 127.
     */
    fun fadeColor(color: Int, factor: Float): Int {
        return Color.argb((Color.alpha(color) * factor).toInt(), 134, 57, 224)
    }

    /**
     * When the bar is expanded, the toolbar turns transparent. In every other state, the toolbar
     * and status bar take a color whose opacity grows as the bar collapses.
     */
    private fun updateToolbar(state: AppBarState, verticalOffset: Int) {
        if (state === AppBarState.EXPANDED) {
            //扩张后的状态
            (findCachedView(AppIds.ViewIds.mToolbar) as Toolbar).setBackgroundColor(resources.getColor(R.color.transparent))
            StatusBarUtils.setTranslucentForView(this, 0, findCachedView(AppIds.ViewIds.mToolbar) as Toolbar?)
            StatusBarUtils.setLightMode(this)

        } else {
            val offset = Math.abs(verticalOffset)
            val appBarLayout = findCachedView(AppIds.ViewIds.appBarLayout) as AppBarLayout?
            val totalScrollRange = appBarLayout!!.totalScrollRange
            // For example, verticalOffset -150 with totalScrollRange 300 gives offset 150 and
            // fraction 0.5, so the color is about half opaque. A fully collapsed bar gives 1.0.
            var fraction = offset / totalScrollRange.toFloat()
            val color = fadeColor(Color.parseColor("#ff4f54"), abs(fraction))
            // The toolbar is looked up before being cast, so a missing view skips only the toolbar
            // color; the status bar still gets the color.
            if (findCachedView(AppIds.ViewIds.mToolbar) != null) {

                (findCachedView(AppIds.ViewIds.mToolbar) as Toolbar).setBackgroundColor(color)
            }
            StatusBarUtils.setColor(this, color, 0)
            StatusBarUtils.setLightMode(this)
        }
    }


    /**
     * Sets up the status bar and back button, then hooks app bar scrolling to updateToolbar. The
     * loading indicator stays until the first list is shown.
     */
    override fun initViews(bundle: Bundle?) {

        hideToolbar()
        StatusBarUtils.setTranslucentForView(this, 0, findCachedView(AppIds.ViewIds.mToolbar) as Toolbar?)
        StatusBarUtils.setLightMode(this)

        setImmersive(false)
        hideToolbarBack()
        setBackClickListener(findCachedView(AppIds.ViewIds.iv_back) as ImageView?)
        (findCachedView(AppIds.ViewIds.appBarLayout) as AppBarLayout).addOnOffsetChangedListener(object : AppBarStateListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout?, state: AppBarState?, verticalOffset: Int) {
                // A null state is ignored, so updateToolbar always receives a non-null state.
                state?.let { updateToolbar(state, verticalOffset) }
            }
        })
        (findCachedView(AppIds.ViewIds.tv_right_title) as TextView).setOnClickListener(this)
        showLoading()
    }

    private var needsRefresh: Boolean = false
    /**
     * Reloads on every resume, so returning from a task page or from login shows fresh counts.
     */
    override fun onResume() {
        super.onResume()
        refreshTasks()
    }

    fun refreshTasks() {
        presenter?.loadCardTask()
    }

    /**
     * Applies the response only when its list is non-empty and page is 0; any other response
     * changes nothing on screen except the stored cardTaskReturn.
     */
    override fun showCardTask(cardTask: CardTaskReturn) {
        this.cardTaskReturn = cardTask
        if (StringUtils.isNotEmpty(cardTask.list) && page == 0) {
            if (isFinishing || isDestroyed) return
            // Without an adapter there is nowhere to put the rows, so the response is dropped
            // after being stored.
            if (adapter == null) {
                return
            }
            (findCachedView(AppIds.ViewIds.ll_task_card_progress) as TaskProgressView).updateProgress(cardTask.cardCount, cardTask.card_limit)
            (findCachedView(AppIds.ViewIds.tv_card_mpt) as TextView).setText("答题卡上限: " + cardTask.card_limit + " 答题消耗: " + "1")
            (adapter as GetCardTaskAdapter).cardLimit = cardTask.card_limit
            (adapter as GetCardTaskAdapter).cardCount = cardTask.cardCount
            // Rows are built in display order. The BannerItem is always first, tagged with
            // titleItemType, and each task follows tagged with cardItemType so the adapter picks
            // the matching layout.
            val detailList: MutableList<MultiItemEntity> = ArrayList<MultiItemEntity>()
            if (StringUtils.isNotEmpty(cardTask.list)) {
                val bannerItem = BannerItem()
                bannerItem.itemType = GetCardTaskAdapter.titleItemType
                detailList.add(bannerItem)
                // The non-null assertion holds because the enclosing check already required a
                // non-empty list.
                for (mult: CardTaskInfoMult in cardTask.list!!) {
                    mult._itemType = GetCardTaskAdapter.cardItemType
                    detailList.add(mult)
                }
            }

            // Passes the newly built list together with 0.
            showList(detailList, 0)
        }
    }


    override fun onClick(v: View) {
        when (v.id) {
        }
    }

    /**
     * REFRESH_ANSWER_CARD_TASK is posted by the adapter after a successful claim. Setting
     * RESULT_OK here lets a caller of launchForResult learn that cards were claimed. Other event
     * types are ignored.
     */
    fun onEvent(type: EventType) {
        when (type) {
            EventType.REFRESH_ANSWER_CARD_TASK -> {
                setResult(Activity.RESULT_OK)
                needsRefresh = true
                refreshTasks()
            }
            else -> {
            }
        }

    }

    /**
     * Any ReloadEvent triggers the same presenter reload as onResume.
     */
    fun onEvent(event: ReloadEvent) {
        refreshTasks()
    }

    override fun initListeners() {
    }

    /**
     * Registration happens in onStart, but unregistration happens only in onDestroy. The
     * isRegistered check keeps a second onStart, after the activity returns from the background,
     * from registering twice.
     */
    override fun onStart() {
        super.onStart()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Only errCode 0 leads to a reward request; every other code is only logged.
     */
    fun onEvent(event: WeixinReturnEvent) {
        val position = event.errCode
        Logger.d("WeixinReturnEvent =" + position)
        val extras = event.extras
        Logger.d("WeixinReturnEvent parmas=" + extras)
        when (position) {
            0 -> handleWeixinParams(extras)
        }
    }

    /**
     * The extras only gate the call: when they are null, or when the activity is finishing, no
     * request is sent. On success, the task list is reloaded.
     */
    fun handleWeixinParams(extras: Map<String, String>?) {
        if (extras == null || isFinishing) {
            return
        }
        val service = AppServiceLocator.getService()
        service?.requestTaskReward(object : ResultCallback<String>() {
            override fun onSuccess(result: String) {
            refreshTasks()
            }

            override fun onEvent(code: String, error: String) {
                super.onEvent(code, error)
            }
        })

    }

    /**
     * Logs the event and clears the shared holder once its resultCode has changed from the
     * default.
     */
    fun onEvent(event: TencentReturnEvent?) {
        if (event != null) {
            Logger.d("TencentReturnEvent parmas ")
            // The holder is reset only when its resultCode differs from the default.
            if (event.resultCode != TencentReturnEvent.defaultResultCode) {
                TencentReturnEvent.reset()
            }
        }
    }

    override fun showError(code: String, msg: String) {
    }

    /**
     * Puts 15dp of space between rows in a vertical list.
     */
    protected override fun createItemDecoration(): RecyclerView.ItemDecoration {
        val builder = SpaceItemDecoration.Builder(this)
        builder.setSpace(DensityUtil.dp2px(this, 15f), 0)
        builder.setOrientation(LinearLayout.VERTICAL)
        return builder.build()
    }

    /**
     * Builds the adapter at most once with an empty list; later calls return the same instance
     * that showCardTask fills.
     */
    protected override fun createAdapter(): BaseQuickAdapter<*, *> {
        if (adapter == null) {
            val detailList: MutableList<MultiItemEntity> = ArrayList<MultiItemEntity>()
            adapter = GetCardTaskAdapter(detailList)
        }
        return adapter
    }


    /**
     * Two-layout adapter. Rows are card tasks or a single title row, told apart by the item type
     * ids in the companion object.
     */
    class GetCardTaskAdapter(data: MutableList<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {
        /**
         * Both values are copied in by showCardTask before showList. The click handler compares
         * them to decide which dialog, if any, to show.
         */
        var cardLimit: Int = 0
        var cardCount: Int = 0
        /**
         * Only card rows are bound here; the title row shows its layout without any per-item data.
         */
        protected override fun convert(holder: BaseViewHolder, item: MultiItemEntity) {
            val viewType = holder.itemViewType
            if (viewType == cardItemType) {
                bindCardTask(holder, item as CardTaskInfoMult)
            }
        }

        private fun bindCardTask(helper: BaseViewHolder, item: CardTaskInfoMult) {
            // With a positive limit, the title shows progress such as "(2/5)", and num is passed
            // as the keyword to highlight in that progress. Otherwise the plain title is used.
            if (item.limit > 0) {
                helper.setText(R.id.tv_task_title,  StringUtils.fromHtml(item.title + AppUtils.highlightFirstKeyword("#FE852A","(" + item.num + "/" + item.limit + ")",item.num.toString())))

            } else {
                helper.setText(R.id.tv_task_title, item.title)
            }
            helper.setText(R.id.tv_add_card_num, "+" + item.show)
            helper.setText(R.id.tv_task_desc, item.content)

            // Loads the task's cover image into the icon view.
            helper.getView<SimpleDraweeView>(R.id.tv_new_list_icon).setImageURI(item.cover)
            val getTask = helper.getView<TextView>(R.id.tv_get_task)
            // finish 1 and finish 0 each get their own button colors and background, and any other
            // value gets a third style. The button text always comes from button_name.
            if (item.finish == 1) {
                getTask.setTextColor(Color.parseColor("#9B2222"))
                getTask.background = context.resources.getDrawable(R.drawable.bg_ffbd61_14)
            } else if (item.finish == 0) {
                getTask.setTextColor(Color.parseColor("#FFFFFF"))
                getTask.background = context.resources.getDrawable(R.drawable.bg_ff2b13_14)
            } else {
                getTask.setTextColor(Color.parseColor("#999999"))
                getTask.background = context.resources.getDrawable(R.drawable.bg_f5f5f8_14)
            }
            getTask.text = item.button_name
            getTask.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val hashMap = HashMap<String, String>()
                    // The tracked position is the row's adapter position, which counts the title
                    // row as position 0.
                    hashMap["position"] = helper.adapterPosition.toString()
                    EventTracker.track(context, TrackEvent.Answer_sheet_details_page.code, hashMap)
                    // Only finish 1 claims cards. Every other value opens the task's url, or opens
                    // LoginActivity when AppUtils.hasCachedFile() is false.
                    if (item.finish == 1) {
                        // When the count already equals the limit, no claim is made; the dialog's
                        // banner instead opens the category page and finishes the hosting
                        // activity.
                        if (cardCount == cardLimit) {
                            var dialog = DialogFactory.showAnswerCardEnoughDialog(context)
                            dialog.bannerView?.setOnClickListener {
                                dialog.dismiss()
                                WebSchemeRedirect.handleWebClick(context, "qbansquestion://qbansquestion.com/answerCategoryPage")
                                if (context is Activity) {
                                    (context as Activity).finish()
                                }
                            }
                            dialog.show()
                        } else {
                            // If the claim would exceed the limit, a confirmation dialog is shown
                            // first. For example, count 3, show "3" and limit 5 give 6 > 5, so the
                            // claim waits for the banner tap. With show "2" the total is 5, and
                            // the claim runs at once.
                            if (cardCount + item.show.toInt() > cardLimit) {
                                var dialog = DialogFactory.showAnswerCardEnoughMaxDialog(context)
                                dialog.bannerView?.setOnClickListener {
                                    answerCardTask(item.id.toString())
                                    dialog.dismiss()
                                }
                                dialog.show()
                            } else {
                                answerCardTask(item.id.toString())
                            }

                        }
                    } else {
                        if (AppUtils.hasCachedFile())
                            WebSchemeRedirect.handleWebClick(context, item.url)
                        else
                            LoginActivity.launch(context)
                    }

                }

            })
        }

        /**
         * 领取答题卡
         */
        fun answerCardTask(taskId: String) {

            // Claims the task by id. On success it posts two events, but only while the hosting
            // activity is not finishing; failures go to the base callback and nothing is
            // refreshed.
            val service: ApiService? = AppServiceLocator.getService()
            service?.receiveCardTask(taskId, object : ResultCallback<String>() {

                override fun onSuccess(result: String) {
                    if (context is Activity) {
                        if (!(context as Activity).isFinishing) {
                            EventBus.getDefault().post(EventType.REFRESH_ANSWER_CARD_TASK)
                            EventBus.getDefault().post(EventType.REFRESH_ANSWER)
                        }
                    }
                }

                override fun onEvent(code: String, error: String) {
                    super.onEvent(code, error)
                }
            })
        }

        /**
         * The two type ids are registered against their layouts in init. Items must carry one of
         * them, or the adapter has no layout registered for that row.
         */
        companion object {
            var cardItemType: Int = 0x0211
                private set
            var titleItemType: Int = 0x0212
                private set
        }

        init {
            addItemType(cardItemType, R.layout.vh_get_card_task)
            addItemType(titleItemType, R.layout.vh_task_card_title)

        }
    }

    /**
     * Created on first use. A lookup that finds nothing stores null, so the next call for that id
     * searches the view tree again.
     */
    private var viewCache: HashMap<Int, View?>? = null
    override fun findCachedView(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View?>()
        }
        var view: View? = viewCache!!.get(viewId)
        if (view == null) {
            view = findViewById(viewId)
            viewCache!!.put(viewId, view)
        }
        return view
    }


    /**
     * Opens this screen when AppUtils.hasCachedFile() is true, and otherwise opens LoginActivity
     * instead.
     */
    companion object {
        fun launch(context: Context) {
            if (AppUtils.hasCachedFile()) {
                ActivityLauncher.launch(context, GetCardTaskActivity::class.java, false, Bundle())
            } else {
                LoginActivity.launch(context)
            }

        }

        /**
         * Behaves like launch but passes requestCode through. The caller sees RESULT_OK once a
         * REFRESH_ANSWER_CARD_TASK event has reached this activity.
         */
        fun launchForResult(context: Context, requestCode: Int) {
            if (AppUtils.hasCachedFile()) {
                ActivityLauncher.launch(context, GetCardTaskActivity::class.java, false, Bundle(), requestCode)
            } else {
                LoginActivity.launch(context)
            }

        }
    }
}
