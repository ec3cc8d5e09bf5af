/*
 * Shows a paged list of the user's prize records, cash or coin, under a titled toolbar. loadData
 * asks MyAwardPresenter for the base class's current page and pageSize, and the presenter answers
 * through showAwardCoin or showError. showAwardCoin passes the list to showList, which fills the
 * MyAwardCoinAdapter that createAdapter builds once, and it also switches load-more on or off from
 * the reported total. Refresh, reload and EventBus RefreshEvent posts all repeat loadData; the
 * EventBus subscription is registered in onStart and removed in onDestroy.
 */
package com.jalmerio.ansquestion.view.activity

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import de.greenrobot.event.EventBus
import com.obdeno.common.util.ActivityLauncher
import com.obdeno.common.util.StringUtils
import com.jalmerio.ansquestion.R
import com.jalmerio.ansquestion.base.model.misc.RefreshEvent
import com.jalmerio.ansquestion.base.view.tabs.BaseTaskActivity
import com.jalmerio.ansquestion.model.data.MyAwardCoinReturn
import com.jalmerio.ansquestion.model.data.MyAwardCoinReturn.AwardItem
import com.jalmerio.ansquestion.model.ui.AppUtils
import com.jalmerio.ansquestion.presenter.MyAwardPresenter
import com.jalmerio.ansquestion.view.activity.login.LoginActivity

class MyAwardCoinActivity : BaseTaskActivity(), View.OnClickListener, MyAwardPresenter.MyAwardView {
    private var presenter: MyAwardPresenter? = MyAwardPresenter(this)

    override fun getLayoutId(): Int {
        return R.layout.activity_my_award_cion
    }

    companion object {

        /**
         * Opens this screen only when AppUtils.hasCachedFile() is true; otherwise the login screen
         * is launched instead.
         */
        fun start(context: Context) {
            if (AppUtils.hasCachedFile()) {
                val bundle = Bundle()
                ActivityLauncher.start(context, MyAwardCoinActivity::class.java, false, bundle)
            } else {
                LoginActivity.launcher.launch(context)
            }
        }
    }

    override fun initViews(bundle: Bundle?) {
        // Unlike the answer-award screen, the base initViews runs here, and no loading state is
        // shown before the first load.
        super.initViews(bundle)
        setStatusBarDark(false)
        setToolbarTitle("我的奖励")
        loadData()
    }

    override fun onRefresh() {
        loadData()
    }

    override fun onReload() {
        loadData()
    }

    fun loadData() {
        presenter?.loadMyAwardCoin(page, pageSize)
    }

    override fun showAwardCoin(t: MyAwardCoinReturn) {
        // Stored in the base class's total before the list is shown.
        total = t.total
        if (StringUtils.isNotEmpty(t.list)) {
            showList(t.list, t.total)
            // On the first page, a total below 10 disables load-more: total 7 on page 0 disables
            // it, while total 25, or any later page, enables it. An empty list leaves this setting
            // as it was.
            if (page == 0 && total < 10) {
                setLoadMoreEnabled(false)
            } else {
                setLoadMoreEnabled(true)
            }
        } else {
            // An empty result clears the list to nothing with total 0, and no placeholder row is
            // added here.
            showList(ArrayList(), 0)
        }
    }


    override fun showError(code: String, errorMsg: String) {
        // Only the error state is shown, with no toast.
        showErrorState(code, errorMsg)
    }

    override fun onClick(v: View) {
        when (v.id) {
        }
    }

    fun onEvent(event: RefreshEvent) {
        loadData()
    }

    override fun onStart() {
        super.onStart()
        // Guarded because onStart repeats and EventBus throws on a second register of the same
        // subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Created once and cached in the base class's adapter field.
     */
    override fun createAdapter(): BaseQuickAdapter<*, *> {
        if (adapter == null) {
            adapter = MyAwardCoinAdapter(ArrayList())
        }
        return adapter as MyAwardCoinAdapter
    }

    class MyAwardCoinAdapter(data: MutableList<MultiItemEntity>) :
        BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

        init {
            addItemType(coinItemType, R.layout.vh_my_award_coin)
        }

        override fun convert(holder: BaseViewHolder, item: MultiItemEntity) {
            bindItem(holder, item)
        }


        /**
         * Only coinItemType rows are bound, and each must be a MyAwardCoinReturn.AwardItem or the
         * cast throws.
         */
        protected fun bindItem(holder: BaseViewHolder, item: MultiItemEntity) {
            val type = holder.itemViewType
            if (type == coinItemType) {
                bindCoinItem(holder, item as AwardItem)
            }
        }

        fun bindCoinItem(helper: BaseViewHolder, item: AwardItem) {

            helper.setText(R.id.tv_date, item.date.toString())
            helper.setText(R.id.tv_rank_num, item.ranking.toString())
            val tv_money_count = helper.getView<TextView>(R.id.tv_money_count)
            val iv_money = helper.getView<ImageView>(R.id.iv_money)
            // Type 1 is a cash prize, shown as a ¥-prefixed amount in red with the red-packet
            // icon. Any other type shows the bare number in yellow with the coin icon.
            if (item.type == 1) {
                tv_money_count.text = "¥" + item.prizenum
                tv_money_count.setTextColor(Color.parseColor("#F1493A"))
                iv_money.setImageResource(R.mipmap.ic_money_redbag)
            } else {
                tv_money_count.text = item.prizenum.toString()
                tv_money_count.setTextColor(Color.parseColor("#FFBD00"))
                iv_money.setImageResource(R.mipmap.ic_money_icon)
            }
        }

        companion object {
            /**
             * 0x0101 = 257, the same value as the answer adapter's awardItemType; the two adapters
             * are separate, so the values do not clash.
             */
            var coinItemType = 0x0101

        }
    }
}
