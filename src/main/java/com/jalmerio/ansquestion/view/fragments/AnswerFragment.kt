package com.jalmerio.ansquestion.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.jalmerio.ansquestion.R
import com.jalmerio.ansquestion.base.model.WebSchemeRedirect
import com.jalmerio.ansquestion.base.view.tabs.BaseFragment
import com.jalmerio.ansquestion.model.data.NumberedItem
import com.jalmerio.ansquestion.model.data.SignInfo
import com.jalmerio.ansquestion.model.data.Taskdrawpoint
import com.jalmerio.ansquestion.model.data.ret.AnswerCardReturn
import com.jalmerio.ansquestion.model.data.ret.HomeInfoReturn
import com.jalmerio.ansquestion.model.state.EventType
import com.jalmerio.ansquestion.presenter.HomePresenter
import com.jalmerio.ansquestion.view.activity.AnswerCategoryActivity
import com.jalmerio.ansquestion.view.activity.GetCardTaskActivity
import com.jalmerio.ansquestion.view.adapter.AnswerAdapter
import com.jalmerio.ansquestion.view.widget.DialogFactory
import com.jalmerio.ansquestion.view.widget.WaterView
import com.obdeno.common.util.ToastUtils
import com.google.android.material.appbar.AppBarLayout
import de.greenrobot.event.EventBus
import com.statusbar.util.StatusBarUtils

/**
 * The answer tab: the user's coins, the floating bubbles (red packet, sign-in, box, answer card,
 * coins) that are collected with a tap, the way into answering and the activity list.
 */
class AnswerFragment : BaseFragment(), HomePresenter.HomeView, WaterView.WaterListener {

    private val presenter = HomePresenter(this)

    private val adapter = AnswerAdapter(ArrayList())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /** A reward was granted elsewhere (award dialog, answering, cards): the home info again. */
    fun onEvent(event: EventType) {
        if (event == EventType.REFRESH_ANSWER && view != null) {
            presenter.loadHomeInfo()
        }
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_answer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(R.id.rv_activity)
        list.layoutManager = GridLayoutManager(context, 2).apply { spanSizeLookup = DoubleSpanLookup() }
        list.adapter = adapter
        view.findViewById<View>(R.id.tv_start_answer).setOnClickListener { AnswerCategoryActivity.open(requireContext()) }
        view.findViewById<WaterView>(R.id.wv_water).setWaterViewOnClickListener(this)
    }

    override fun onLazyLoad() {
        presenter.loadHomeInfo()
        presenter.loadAdList()
    }

    /** The tab is shown: a white status bar with dark icons (nothing to do before it is attached). */
    fun refreshAppBar() {
        val host = activity ?: return
        StatusBarUtils.setColor(host, host.resources.getColor(R.color.white), 0)
    }

    override fun scrollToTop() {
        val view = view ?: return
        view.findViewById<RecyclerView>(R.id.rv_activity).scrollToPosition(0)
        view.findViewById<AppBarLayout>(R.id.appBarLayout).setExpanded(true)
    }

    override fun onHomeInfoLoaded(info: HomeInfoReturn) {
        val view = view ?: return
        view.findViewById<TextView>(R.id.tv_coin_total).text = "金币 " + info.score
        // The bubbles' slots: red packet 0, sign-in 1, box 2, answer card 3, coins from 4 on.
        val waters = ArrayList<NumberedItem>()
        waters.add(NumberedItem(0, "", "", 0, info.redPacket.firstOrNull() ?: HomeInfoReturn.RedPacketInfo()))
        waters.add(NumberedItem(1, "", "", 0, info.signInfo ?: SignInfo()))
        waters.add(NumberedItem(2, "", "", 0, info.boxInfo ?: HomeInfoReturn.BoxInfo()))
        waters.add(NumberedItem(3, "", "", 0, info.datiInfo?.cardTime?.data ?: AnswerCardReturn()))
        info.coinInfo.forEach { waters.add(NumberedItem(4, "", "", 0, it)) }
        val water = view.findViewById<WaterView>(R.id.wv_water)
        water.mWaters = waters
        water.refreshWaters()
    }

    override fun onAdListLoaded(list: List<MultiItemEntity>, adShowWay: Int) {
        adapter.setList(list)
    }

    override fun onError(code: String, error: String) {
        ToastUtils.showToast(error)
    }

    override fun onTaskPointsDrawn(taskPoint: Taskdrawpoint) {
        DialogFactory.showAwardDialog(requireContext(), taskPoint.title, taskPoint.points.toString()).show()
        presenter.loadHomeInfo()
    }

    override fun onSignInDone(type: Int, view: View) {
        this.view?.findViewById<WaterView>(R.id.wv_water)?.collectView(type, view)
    }

    override fun onWaterClick(index: Int, view: View, item: NumberedItem) {
        when (val payload = item.anyObject) {
            is HomeInfoReturn.RedPacketInfo -> WebSchemeRedirect.handleWebClick(requireContext(), payload.link)
            is SignInfo -> presenter.doSignIn(payload.point.toString(), index, view)
            is HomeInfoReturn.BoxInfo -> presenter.drawTaskPoints(payload.boxpoints)
            is AnswerCardReturn -> GetCardTaskActivity.launch(requireContext())
            is HomeInfoReturn.CoinInfo -> presenter.drawCoinPoints(payload.coin, index, view)
        }
    }

    // The home info comes again once the bubble has gone; a new list before then would lose its slot.
    override fun onWaterRemoved(index: Int) {
        presenter.loadHomeInfo()
    }

    // The bubble itself turns into its open state; reloading here would start its countdown anew.
    override fun onCountDownFinished(index: Int, view: View, item: NumberedItem) {
    }

    // Every item spans two columns of the grid.
    class DoubleSpanLookup : GridLayoutManager.SpanSizeLookup() {
        /**
         * The span is the same for every position, so each item always takes two spans.
         */
        override fun getSpanSize(position: Int): Int {
            return 2
        }
    }

    companion object {
        fun newInstance() = AnswerFragment()
    }
}
