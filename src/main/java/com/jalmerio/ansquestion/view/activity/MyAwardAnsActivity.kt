/*
 * Shows the user's answer-award totals and a paged list of award records below an app bar that
 * collapses on scroll. loadData asks MyAwardPresenter for data, and the presenter answers through
 * showAward or showError. showAward fills the four totals and hands the list to the base class's
 * showList, which feeds the MyAwardAdapter that createAdapter builds once. Scrolling the app bar
 * calls updateToolbarForState, which fades in a toolbar and status bar colour as the header
 * scrolls away. Pull-to-refresh, reload and EventBus RefreshEvent posts all run loadData again.
 */
package com.jalmerio.ansquestion.view.activity

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.android.material.appbar.AppBarLayout
import com.obdeno.common.util.ActivityLauncher
import com.obdeno.common.util.StringUtils
import com.obdeno.common.util.ToastUtils
import com.jalmerio.ansquestion.R
import com.jalmerio.ansquestion.base.model.misc.RefreshEvent
import com.jalmerio.ansquestion.base.view.tabs.BaseTaskActivity
import com.jalmerio.ansquestion.model.data.BannerItem
import com.jalmerio.ansquestion.model.data.MyAwardReturn
import com.jalmerio.ansquestion.model.data.MyAwardReturn.AwardItem
import com.jalmerio.ansquestion.model.state.EventType
import com.jalmerio.ansquestion.model.ui.AppUtils
import com.jalmerio.ansquestion.presenter.MyAwardPresenter
import com.jalmerio.ansquestion.view.activity.login.LoginActivity
import com.jalmerio.ansquestion.view.widget.AppBarStateListener
import com.statusbar.util.StatusBarUtils
import de.greenrobot.event.EventBus
import kotlinx.android.synthetic.main.activity_my_award.*

class MyAwardAnsActivity : BaseTaskActivity(), View.OnClickListener, MyAwardPresenter.MyAwardView {
    private var presenter: MyAwardPresenter? = MyAwardPresenter(this)

    override fun getLayoutId(): Int {
        return R.layout.activity_my_award
    }


    companion object {

        /**
         * Opens this screen with an empty bundle only when AppUtils.hasCachedFile() is true;
         * otherwise the login screen is launched instead.
         */
        fun start(context: Context) {
            if (AppUtils.hasCachedFile()) {
                val bundle = Bundle()
                ActivityLauncher.start(context, MyAwardAnsActivity::class.java, false, bundle)
            } else {
                LoginActivity.launcher.launch(context)
            }
        }
    }

    // Keeps only the alpha channel of color, scaled by alpha, and pairs it with the fixed RGB 134,
    // 57, 224, so the RGB of color is not used. Example: #ff4f54 has alpha 255, so alpha 0.5 gives
    // (255 * 0.5).toInt() = 127.
    fun alphaColor(color: Int, alpha: Float): Int {
        return Color.argb((Color.alpha(color) * alpha).toInt(), 134, 57, 224)
    }

    // When expanded, clears the toolbar background and lays the translucent status bar over it;
    // any other state tints both by how far the bar has scrolled.
    private fun updateToolbarForState(state: AppBarStateListener.AppBarState, offset: Int) {
        if (state == AppBarStateListener.AppBarState.EXPANDED) {
            mToolbar.setBackgroundColor(resources.getColor(R.color.transparent))
            StatusBarUtils.setTranslucentForView(this@MyAwardAnsActivity, 0, mToolbar)
            StatusBarUtils.setLightMode(this@MyAwardAnsActivity)
        } else {
            // fraction of the app bar that has been scrolled away
            val scrolledFraction = Math.abs(offset).toFloat() / appBarLayout!!.totalScrollRange
            val color = alphaColor(Color.parseColor("#ff4f54"), Math.abs(scrolledFraction))
            mToolbar?.setBackgroundColor(color)
            StatusBarUtils.setColor(this@MyAwardAnsActivity, color, 0)
            StatusBarUtils.setLightMode(this@MyAwardAnsActivity)
        }
    }

    override fun initViews(bundle: Bundle?) {
        hideToolbar()
        StatusBarUtils.setTranslucentForView(this@MyAwardAnsActivity, 0, mToolbar)
        StatusBarUtils.setLightMode(this@MyAwardAnsActivity)
        setStatusBarDark(false)
        setBackClickListener(findViewById(R.id.iv_back))
        // Toolbar and status bar colouring is driven only from this listener, and a null state is
        // ignored.
        appBarLayout.addOnOffsetChangedListener(object : AppBarStateListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout?, state: AppBarState?, offset: Int) {
                state?.let { updateToolbarForState(it, offset) }
            }
        })
        // Font for the large bonus number; createFromAsset throws if the asset path is missing.
        val typeface: Typeface =
            Typeface.createFromAsset(assets, "fonts/din_condensed_bold.woff.ttf")
        tv_my_bonus?.typeface = typeface
        tv_right_title.setOnClickListener(this)
        // The loading state is shown before the first request, so the screen is not blank while
        // the presenter works.
        showLoading()
        loadData()

    }

    override fun onRefresh() {
        loadData()
    }

    override fun onReload() {
        loadData()
    }

    fun loadData() {
        // Every load path (initViews, refresh, reload, RefreshEvent) ends here and asks for the
        // base class's current page and pageSize.
        presenter?.loadMyAward(page, pageSize, "0")
    }

    override fun showAward(t: MyAwardReturn) {
        findViewById<TextView>(R.id.tv_my_bonus).text = t.total_coin.toString()
        findViewById<TextView>(R.id.tv_award_entry_num).text = t.total_match.toString()
        findViewById<TextView>(R.id.tv_award_high_num).text = t.max_coin.toString()
        findViewById<TextView>(R.id.tv_award_answer_num).text = t.total_answer.toString()
        // A non-empty list, or any page after the first, goes straight to showList, so an empty
        // later page adds nothing. Only an empty first page is replaced by a single placeholder
        // row.
        if (StringUtils.isNotEmpty(t.list) || page != 0) {
            showList(t.list, t.total)
        } else {
            // 空列表处理
            val emptyItem = BannerItem()
            // The adapter picks the empty layout from this type, so the placeholder needs no award
            // fields.
            emptyItem.itemType = MyAwardAdapter.emptyItemType
            val list = ArrayList<BannerItem?>()
            list.add(emptyItem)
            showList(list, 0)
        }
    }


    override fun showError(code: String, errorMsg: String) {
        showErrorState(code, errorMsg)
        // Unlike the coin screen, the error message is also shown as a toast.
        ToastUtils.instance.showToast(errorMsg)
    }

    override fun onClick(v: View) {
        when (v.id) {
        }
    }

    fun onEvent(event: EventType) {
    }

    fun onEvent(event: RefreshEvent) {
        loadData()
    }

    override fun onStart() {
        super.onStart()
        // onStart runs every time the screen becomes visible, and EventBus throws on a second
        // register of the same subscriber. Unregistering waits until onDestroy, so events still
        // arrive while the screen is stopped.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun createAdapter(): BaseQuickAdapter<*, *> {
        // Built once and kept in the base class's adapter field, so later calls return the same
        // instance.
        if (adapter == null) {
            adapter = MyAwardAdapter(ArrayList())
        }
        return adapter as MyAwardAdapter
    }

    // Binds two kinds of row from one data list, each chosen by its item type.
    class MyAwardAdapter(data: MutableList<MultiItemEntity>) :
        BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

        init {
            addItemType(awardItemType, R.layout.vh_my_award_ans)
            addItemType(emptyItemType, R.layout.vh_my_award_ans_empty)
        }

        override fun convert(holder: BaseViewHolder, item: MultiItemEntity) {
            bindItem(holder, item)
        }


        /**
         * Rows of awardItemType must be AwardItem instances, or the cast throws; any type other
         * than the two known ones is left unbound.
         */
        protected fun bindItem(holder: BaseViewHolder, item: MultiItemEntity) {
            val type = holder.itemViewType
            if (type == awardItemType) {

                bindAwardItem(holder, item as AwardItem)
            } else {
                if (type == emptyItemType) {  //无数据时点击不响应事件
                    holder.itemView.setOnClickListener(emptyClickListener)
                }
            }
        }

        fun bindAwardItem(helper: BaseViewHolder, item: AwardItem) {

            helper.setText(R.id.tv_time, item.date.toString())
            helper.setText(R.id.tv_award_pool_num, item.total_coin.toString())
            helper.setText(R.id.tv_award_num, item.coin.toString())
            helper.setText(R.id.tv_award_ranking_num, item.rank.toString())
            helper.setText(R.id.tv_status_name, item.status_text.toString())
            val tv_status_name = helper.getView<TextView>(R.id.tv_status_name)
            // Status 2 is shown in red and every other status in grey.
            if (item.status == 2) {
                tv_status_name.setTextColor(Color.parseColor("#F1493A"))
            } else {
                tv_status_name.setTextColor(Color.parseColor("#999999"))
            }
        }


        /**
         * A single shared instance serves every placeholder row.
         */
        private object emptyClickListener : View.OnClickListener {
            override fun onClick(v: View?) {
            }
        }

        companion object {
            /**
             * 0x0101 = 257 and 0x0102 = 258; an item's itemType must equal one of these for its
             * layout to be used.
             */
            var awardItemType = 0x0101
            var emptyItemType = 0x0102
        }
    }
}
