/*
 * Shows the common-questions list as a collapsible list. The presenter loads the rows, setData
 * hands them to showList, and tapping a title row's more icon inserts that question's child rows
 * straight after it or removes them again. Refresh and load-more are turned off, so the list is
 * loaded once from initViews. The activity registers with the default EventBus in onStart and
 * unregisters in onDestroy, and its event handlers do nothing.
 */
package com.jalmerio.ansquestion.view.activity

import android.content.Context
import android.content.Intent
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import de.greenrobot.event.EventBus
import com.obdeno.base.list.view.common.CommonListView as ListDataView
import com.jalmerio.ansquestion.R
import com.jalmerio.ansquestion.base.model.misc.AppEvent
import com.jalmerio.ansquestion.base.view.tabs.BaseTaskActivity
import com.jalmerio.ansquestion.model.data.QuesData
import com.jalmerio.ansquestion.model.state.StateEvent
import com.jalmerio.ansquestion.presenter.QuestionListPresenter
import com.jalmerio.ansquestion.view.adapter.QuestionsListAdapter

class QuestionsListAcitivity : BaseTaskActivity(), ListDataView {

    /**
     * Created on the first createAdapter call, and every later call returns this same instance.
     */
    private var adapter: QuestionsListAdapter? = null
    private val presenter: QuestionListPresenter

    companion object Launcher {
        fun start(context: Context) {
            val intent = Intent(context, QuestionsListAcitivity::class.java)
            context.startActivity(intent)
        }
    }

    init {
        // Built during construction, before initViews runs, so loadQuestions always has a
        // presenter with this activity as its view.
        presenter = QuestionListPresenter(this)
    }

    override fun initViews(savedInstanceState: android.os.Bundle?) {
        setToolbarTitle("常见问题")
        setRefreshEnabled(false)
        setLoadMoreEnabled(false)
        getRecyclerView().setBackgroundColor(resources.getColor(R.color.main_bg))
        // This first createAdapter call creates the adapter, so the listener is attached to the
        // same instance that later calls return.
        createAdapter().setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Only title rows react. Tapping iv_que_more flips that item's expanded flag, then
                // the whole list is redrawn with or without its child rows.
                if (adapter != null && adapter.getItemViewType(position) == QuestionsListAdapter.titleItemType) {
                    if (view.id == R.id.iv_que_more) {
                        // toggle the expanded state of the tapped question
                        val item = adapter.getItem(position) as QuesData
                        // The flag is flipped before the rows are edited, so it always says
                        // whether the children are currently in the list.
                        item.IsExpend = !item.IsExpend
                        // An expanded question shows its child questions right below it.
                        val rows = (adapter as QuestionsListAdapter).data
                        // Example: an expanded title at position 2 with three children puts them
                        // at positions 3, 4 and 5, and the next tap removes those same three
                        // objects by equality.
                        if (item.IsExpend) rows.addAll(position + 1, item.list) else rows.removeAll(item.list)
                        adapter.notifyDataSetChanged()
                    }
                } else if (adapter != null) {
                    // Taps on bottom rows are recognised here but have no effect.
                    if (adapter.getItemViewType(position) == QuestionsListAdapter.bottomItemType) {
                    }
                }
            }
        })
        initAdapter()
        presenter.loadQuestions()
    }

    override fun setData(list: List<MultiItemEntity>, page: Int) {
        // The page number is passed through unchanged.
        showList(list, page)
    }

    override fun showError(code: String, msg: String) {
        showErrorState(code, msg)
    }

    override fun createAdapter(): BaseQuickAdapter<*, *> {
        if (adapter == null) {
            adapter = QuestionsListAdapter(ArrayList<MultiItemEntity>())
        }
        return adapter as QuestionsListAdapter
    }

    override fun onStart() {
        super.onStart()
        // The check avoids a second registration when onStart runs again after the activity
        // returns to the foreground.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration made in onStart.
        EventBus.getDefault().unregister(this)
    }

    fun onEvent(event: AppEvent) {
    }

    fun onEvent(event: StateEvent) {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_question_list
    }

    override fun initHeader() {

    }

    override fun initFooter() {

    }
}
