/*
 * Shows answer categories in a two-column grid under a collapsing header that displays a top
 * category and the user's answer-card counts. Loads start from onResume, onRefresh, onLoadMoreData
 * or a RefreshEvent, and each goes through loadData to the presenter. The presenter answers with
 * onCategoriesLoaded, which stores topCategory, cardLimit and cardCount and hands the rows to
 * showList. Tapping a grid item opens AnswerActivity when cardCount is above zero and otherwise
 * shows a no-card dialog. App bar offset changes recolor the toolbar and status bar, and EventBus
 * stays registered from onStart until onDestroy.
 */
package com.jalmerio.ansquestion.view.activity

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.android.material.appbar.AppBarLayout
import com.obdeno.common.qrcode.ConfigHelper
import com.obdeno.common.util.ActivityLauncher
import com.obdeno.common.util.StringUtils
import com.obdeno.common.util.ToastUtils
import com.jalmerio.ansquestion.R
import com.jalmerio.ansquestion.base.model.UserSession
import com.jalmerio.ansquestion.base.model.misc.RefreshEvent
import com.jalmerio.ansquestion.base.view.tabs.BaseTaskActivity
import com.jalmerio.ansquestion.model.TrackEvent
import com.jalmerio.ansquestion.model.data.AnswerCategoryReturn
import com.jalmerio.ansquestion.model.data.AnswerCategoryReturn.CategoryInfo
import com.jalmerio.ansquestion.model.data.BannerItem
import com.jalmerio.ansquestion.model.state.EventType
import com.jalmerio.ansquestion.model.ui.AppUtils
import com.jalmerio.ansquestion.presenter.AnswerCategoryPresenter
import com.jalmerio.ansquestion.view.activity.login.LoginActivity
import com.jalmerio.ansquestion.view.adapter.AnswerCategoryAdapter
import com.jalmerio.ansquestion.view.widget.AppBarStateListener
import com.jalmerio.ansquestion.view.widget.AppBarStateListener.AppBarState
import com.jalmerio.ansquestion.view.widget.DialogFactory

import de.greenrobot.event.EventBus
import kotlinx.android.synthetic.main.activity_anwser_category.*
import kotlin.math.abs
import com.statusbar.util.StatusBarUtils
import com.analytics.agent.EventTracker

/**
 * Description: 回答问题分类
 */
class AnswerCategoryActivity : BaseTaskActivity(), View.OnClickListener, AnswerCategoryPresenter.AnswerCategoryView {

    /**
     * Built with this activity as its view, so results come back through onCategoriesLoaded or
     * onError.
     */
    private var presenter: AnswerCategoryPresenter? = AnswerCategoryPresenter(this)

    /* 是否每日题目达到限制 */
    var dayLimit: Int = 0
        /**
         * Set once in initViews from the "is_day_limit" extra and passed on unchanged to every
         * AnswerActivity launch.
         */
        private set
    /* 顶部分类 */
    var topCategory: CategoryInfo? = null
        /**
         * Stays null until the first onCategoriesLoaded, and grid item taps are ignored while it
         * is null.
         */
        private set
    /* 领取卡片限制数量 */
    private var cardLimit: Int = 0
    /* 已领取卡片数量 */
    var cardCount: Int = 0
        /**
         * Holds the count from the latest load. A value above zero is what lets a grid item open
         * AnswerActivity.
         */
        private set

    override fun initViews(savedInstanceState: Bundle?) {
        //去除原生Toolbar
        hideToolbar()
        StatusBarUtils.setTranslucentForView(this, 0, mToolbar)
        StatusBarUtils.setLightMode(this)
        setLoadMoreEnabled(false)
        setBackClickListener(iv_back)
        appBarLayout.addOnOffsetChangedListener(object : AppBarStateListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout?, state: AppBarState?, verticalOffset: Int) {
                state?.let {
                    updateToolbar(it, verticalOffset)
                }
            }
        })

        basePullRV.isNestedScrollingEnabled = false

        // Falls back to 0 when the key is absent. open() always puts this key into the bundle.
        dayLimit = intent.extras.getInt("is_day_limit", 0)

        getRecyclerView()?.let {
            // createAdapter returns the one cached adapter, so this listener is attached to the
            // same adapter the grid shows.
            createAdapter().setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    val itemType = adapter.getItemViewType(position)
                    val typeItem = AnswerCategoryAdapter.typeItem
                    itemType?.let {
                        // Only category rows respond. The banner header row uses typeTitle, so
                        // tapping it does nothing.
                        if (itemType == typeItem) {
                            val map = HashMap<String, String>()
                            map["position"] = position.toString()
                            EventTracker.track(this@AnswerCategoryActivity, TrackEvent.Answer_classification.code, map)
                            // Category rows are the entries copied from result.list, so getItem
                            // here yields the tapped CategoryInfo.
                            val categoryInfo = adapter.getItem(position) as CategoryInfo
                            topCategory?.let {
                                // With no cards left, a dialog is shown instead, and its banner
                                // leads to GetCardTaskActivity.
                                if (cardCount > 0)
                                    AnswerActivity.launch(this@AnswerCategoryActivity, dayLimit, categoryInfo.id, categoryInfo.title)
                                else {
                                    val answerNoCardDialog = DialogFactory.showAnswerDetailNoCardDialog(this@AnswerCategoryActivity)
                                    // The dialog is wired and shown only if it has a bannerView,
                                    // so without one the tap has no visible effect.
                                    answerNoCardDialog.bannerView?.let {
                                        answerNoCardDialog.bannerView!!.setOnClickListener {
                                            GetCardTaskActivity.launch(this@AnswerCategoryActivity)
                                            answerNoCardDialog.dismiss()
                                        }
                                        answerNoCardDialog.closeImage?.setOnClickListener {
                                            answerNoCardDialog.dismiss()
                                        }
                                        answerNoCardDialog.show()
                                    }
                                }
                            }
                        }
                    }
                }
            })
        }
        //数字字体
        var typeFace = Typeface.createFromAsset(assets, "fonts/din_condensed_bold.woff.ttf")
        // Applies the DIN condensed font from assets to every numeric text view in the header.
        tv_coin_total.typeface = typeFace
        tv_top_answer_card_num.typeface = typeFace
        tv_top_answer_card_num_total.typeface = typeFace
        tv_top_answer_card_num_bg.typeface = typeFace
        tv_top_answer_card_num_total_bg.typeface = typeFace
        // Taken from UserSession once at setup. loadData does not update it.
        tv_coin_total.text = UserSession.totalScore.toString()
        // Tapping the cover opens the top category directly, with no cardCount check.
        sdv_top_category_cover.setOnClickListener(View.OnClickListener {
            topCategory?.let {
                AnswerActivity.launch(this@AnswerCategoryActivity, dayLimit, topCategory!!.id, topCategory!!.title)
            }
        })
        // Triggers the first load through onRefresh. onResume also calls loadData.
        autoRefresh()
    }

    /**
     * When the bar is fully expanded, the toolbar is made transparent. Otherwise the toolbar's
     * opacity follows how far the bar has collapsed. For example, a verticalOffset of -150 with a
     * totalScrollRange of 300 gives a fraction of 0.5, which yields a color with alpha 127.
     */
    private fun updateToolbar(state: AppBarState, verticalOffset: Int) {
        if (state == AppBarState.EXPANDED) {
            mToolbar.setBackgroundColor(resources.getColor(R.color.transparent))
            StatusBarUtils.setTranslucentForView(this, 0, mToolbar)
            StatusBarUtils.setLightMode(this)
        } else {
            val y = abs(verticalOffset).toFloat()
            val totalScrollRange = appBarLayout!!.totalScrollRange.toFloat()
            var fraction = y / totalScrollRange
            val barColor = Color.parseColor("#F09BAA")
            var color = applyAlpha(barColor, Math.abs(fraction))
            mToolbar?.setBackgroundColor(color)
            StatusBarUtils.setColor(this, color, 0)
            StatusBarUtils.setLightMode(this)
        }
    }

    /**
     * Multiplies the alpha of the given color by the fraction. #F09BAA is opaque, so 0.5 gives
     * alpha 127 and 1.0 gives alpha 255.
     */
    fun applyAlpha(color: Int, alpha: Float): Int {
        // 只取传入颜色的透明度，RGB固定为#F09BAA
        return Color.argb((Color.alpha(color) * alpha).toInt(), 240, 155, 170)
    }

    fun loadData() {
        presenter?.loadAnswerCategories()
    }

    override fun onCategoriesLoaded(result: AnswerCategoryReturn) {

        topCategory = result.top
        cardLimit = result.card_limit
        cardCount = result.cardCount
        // The last-answered marker appears only when the top category has a non-empty title and
        // the "haveAnswer" flag in ConfigHelper is true.
        if (StringUtils.isNotEmpty(topCategory?.title) && topCategory?.title != "") {
            val haveAnswer = ConfigHelper.getInstance().getBoolean("haveAnswer", false)
            if (haveAnswer) {
                iv_category_last_mpt.visibility = View.VISIBLE
            } else {
                iv_category_last_mpt.visibility = View.GONE

            }
        } else {
            iv_category_last_mpt.visibility = View.GONE
        }
        val isNotEmpty = StringUtils.isNotEmpty(result.list)
        // The header views are filled and a banner row is added only when the list is non-empty
        // and this is page 0. Any other result is shown as is, with no banner, and the header
        // keeps its earlier text.
        val firstPage = page == 0
        val list by lazy { ArrayList<Any>() }
        if (isNotEmpty && firstPage) {
            sdv_top_category_cover?.setImageURI(topCategory?.cover)
            tv_category_title?.text = topCategory?.title
            tv_top_answer_card_num_total.text = "/" + result.card_limit
            tv_top_answer_card_num.text = result.cardCount.toString()

            tv_top_answer_card_num_total_bg.text = "/" + result.card_limit
            tv_top_answer_card_num_bg.text = result.cardCount.toString()
            // The banner entry goes first, so it becomes position 0 and spans both grid columns.
            list.add(BannerItem().apply {
                itemType = AnswerCategoryAdapter.typeTitle
            }) //添加头部条目到集合中，填充到adapter中展示
            result?.let { result.list?.let { list.addAll(it) } }
            showList(list, 0)
        } else {
            showList(result.list, 0)
        }
    }


    override fun onLoadMoreData() {
        loadData()
    }

    override fun onRefresh() {
        loadData()
    }

    /**
     * Creates the adapter on the first call and returns the same instance afterwards. initViews
     * and the span lookup both rely on getting that one instance.
     */
    override fun createAdapter(): BaseQuickAdapter<*, *> {
        if (adapter == null) {
            var titleList = ArrayList<MultiItemEntity>()
            adapter = AnswerCategoryAdapter(titleList)
        }

        return adapter
    }


    override fun onError(code: String, errorMsg: String) {
        showErrorState(code, errorMsg);
        ToastUtils.showToast(errorMsg)
    }


    companion object {
        /**
         * 开启分类页面
         */
        fun open(context: Context, dayLimit: Int = 0) {
            // Opens the category screen only if AppUtils.hasCachedFile() returns true. Otherwise
            // it sends the user to LoginActivity.
            if(AppUtils.hasCachedFile()){
                var bundle = Bundle()
                bundle.putInt("is_day_limit", dayLimit);
                ActivityLauncher.start(context, AnswerCategoryActivity::class.java, false, bundle)
            }else{
                LoginActivity.launcher.launch(context)
            }
        }
    }

    /**
     * No view IDs are handled, so clicks routed here have no effect.
     */
    override fun onClick(v: View) {
        when (v.id) {

        }
    }

    /**
     * Fetches categories and card counts again each time the screen returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        loadData()
    }

    /**
     * EventBus finds this handler by its onEvent name. Any posted RefreshEvent reloads the data.
     */
    fun onEvent(event: RefreshEvent) {
        loadData()
    }

    override fun onStart() {
        super.onStart()
        // onStart runs on every return to the foreground, but unregistering happens only in
        // onDestroy. This check keeps the activity from being registered twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        // Category items take one span each, so two share a row. Every other row type, including
        // the banner, takes both spans. For example, the banner at position 0 fills row one, and
        // items 1 and 2 share row two.
        val layoutManager = GridLayoutManager(this, 2)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                when (createAdapter().getItemViewType(position)) {
                    AnswerCategoryAdapter.typeItem -> return 1
                }
                return 2
            }
        }
        return layoutManager
    }

    override fun onDestroy() {
        // Unregistering here stops events from reaching the activity once it is being destroyed.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_anwser_category
    }


    /**
     * EventType events are received but cause no action.
     */
    fun onEvent(event: EventType) {
    }
}
