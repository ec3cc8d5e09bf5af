/*
 * Shows a task screen in one RecyclerView whose rows are an invite header, new-task and daily-task
 * section rows, and ad rows. Each section row takes its ItemGroup children, retags them with a
 * task item type and gives them to a fresh BoxAdapter in the row's own RecyclerView, so the same
 * class drives both the outer list and the nested task lists. Task buttons open the task URL
 * through WebSchemeRedirect, or open LoginActivity when AppUtils.hasCachedFile() is false, and
 * daily tasks of type "4" start a download instead. Ad rows move a prebuilt View into their
 * container and record it in viewCache, a companion-level SparseArray shared by every instance.
 */
package com.jalmerio.ansquestion.view.adapter

import android.app.Activity
import android.graphics.Color
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.facebook.drawee.view.SimpleDraweeView
import com.analytics.agent.EventTracker
import com.obdeno.common.download.UpdateDownloader
import com.obdeno.common.util.DensityUtil
import com.obdeno.common.widget.recycler.decoration.GridSpacingDecoration
import com.jalmerio.ansquestion.R
import com.jalmerio.ansquestion.base.model.WebSchemeRedirect
import com.jalmerio.ansquestion.base.view.App
import com.jalmerio.ansquestion.model.TrackEvent
import com.jalmerio.ansquestion.model.data.BannerItem
import com.jalmerio.ansquestion.model.data.ItemGroup
import com.jalmerio.ansquestion.model.data.ret.BoonReturn
import com.jalmerio.ansquestion.model.ui.AppUtils
import com.jalmerio.ansquestion.view.activity.InviteFriendActivity
import com.jalmerio.ansquestion.view.activity.login.LoginActivity

class BoxAdapter(data: MutableList<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {
    init {
        addItemType(titleItemType, R.layout.vh_rv_title)
        addItemType(titleImgItemType, R.layout.vh_rv_title_img)
        addItemType(newTaskItemType, R.layout.vh_boon_new_task)
        addItemType(dailyTitleImgItemType, R.layout.vh_rv_title_img)
        addItemType(dailyTaskItemType, R.layout.vh_boon_daily_task)
        addItemType(adItemType, R.layout.vh_make_money_ad)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        when (helper.itemViewType) {
            // The title row binds no data from its item; it only wires the image's click to
            // tracking and then the invite screen.
            titleItemType -> helper.getView<ImageView>(R.id.iv_vh_title).setOnClickListener {
                EventTracker.track(context, TrackEvent.Invite_Friends.code) //邀请好友埋点
                // The cast requires context to be an Activity.
                InviteFriendActivity.start(context as Activity)
            }

            titleImgItemType -> {
                bindNewTaskSection(helper, item as ItemGroup)
            }

            dailyTaskItemType -> {
                bindDailyTask(helper, item as BoonReturn.TaskInfoMult)
            }

            dailyTitleImgItemType -> {
                bindDailyTaskSection(helper, item as ItemGroup)
            }
            newTaskItemType -> {
                bindNewTask(helper, item as BoonReturn.TaskInfoMult)
            }
            adItemType -> {
                val bannerItem = item as BannerItem
                val flgContainer = helper.getView<FrameLayout>(R.id.container)
                if (bannerItem.view != null && bannerItem.view is View) {
                    val view = bannerItem.view as View
                    // A View can have only one parent, so the ad view is first detached from
                    // whatever container held it on an earlier bind; addView would throw
                    // IllegalStateException otherwise.
                    if (view.parent != null) {
                        (view.parent as ViewGroup).removeView(view)
                    }
                    flgContainer?.removeAllViews()
                    flgContainer?.addView(view)
                    flgContainer?.visibility = View.VISIBLE
                    // SparseArray.put replaces the entry under adItemType, so viewCache holds at
                    // most one ad view at a time across all BoxAdapter instances.
                    viewCache.put(adItemType, bannerItem.view)
                } else {
                    // Without a View the cache entry is dropped and the container emptied, while
                    // its visibility stays as an earlier bind left it.
                    viewCache.remove(adItemType)
                    flgContainer.removeAllViews()
                }
            }

        }
    }

    /**
     * 绑定新手任务组
     */
    private fun bindNewTaskSection(holder: BaseViewHolder, section: ItemGroup) {
        val dataList = ArrayList<MultiItemEntity>()
        // children!! throws NullPointerException for a group without children, and a child that is
        // not a TaskInfoMult fails the cast; each child's itemType is overwritten in place, so the
        // group's own objects become newTaskItemType rows for the nested adapter.
        for (task in section.children!!) {
            task as BoonReturn.TaskInfoMult
            task.itemType = newTaskItemType
            dataList.add(task)
        }
        // An empty group hides its header image but still gets an empty nested list.
        holder.getView<ImageView>(R.id.iv_vh_rv_title).visibility = if (dataList.size > 0)View.VISIBLE else View.GONE

        // A new nested adapter is built on every bind, so a recycled row drops the adapter of the
        // group it showed before.
        val adapter = BoxAdapter(dataList)
        holder.getView<ImageView>(R.id.iv_vh_rv_title).setImageResource(R.mipmap.ic_box_new_user)
        val rv = holder.getView<RecyclerView>(R.id.vh_rv)
        rv.isNestedScrollingEnabled = false
        rv.adapter = adapter
        rv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // Both section binders add exactly one decoration, so removing index 0 first keeps
        // rebinding a recycled row from stacking another one each time.
        if(rv.itemDecorationCount > 0) {
            rv.removeItemDecorationAt(0)
        }
        // dp2px converts 0.5dp to pixels for the decoration, which is drawn with R.color.line.
        rv.addItemDecoration(GridSpacingDecoration(0, DensityUtil.dp2px(context, .5f), context.resources.getColor(R.color.line)))
    }

    /**
     * 绑定新手任务
     */
    private fun bindNewTask(holder: BaseViewHolder, task: BoonReturn.TaskInfoMult) {
        // Rows with any other is_complete value set none of the views below and keep what the
        // layout or an earlier bind left in them.
        if (task.is_complete == 0) { //仅绑定未完成的新手任务

            holder.setText(R.id.tv_new_task_title, task.title)
            holder.setText(R.id.tv_new_task_qb, task.show + "")
            holder.setText(R.id.tv_new_task_desc, task.content)
            val tvGet = holder.getView<TextView>(R.id.tv_status)
            if (task.is_complete == 1) {//已完成
                tvGet.setTextColor(Color.parseColor("#ffffff"))
                tvGet.setBackgroundResource(R.mipmap.ic_get_task_gray)
            } else {
                tvGet.setTextColor(Color.parseColor("#ffffff"))
                tvGet.setBackgroundResource(R.mipmap.ic_get_task_bg)
            }
            tvGet.text = task.button_name
            // is_complete is read again from the same task object when the button is tapped, so
            // the tap does nothing if that field has changed to non-zero since binding.
            tvGet.setOnClickListener {
                if (task.is_complete == 0) {
                    // When AppUtils.hasCachedFile() returns false, the user is sent to
                    // LoginActivity instead of the task URL.
                    if (AppUtils.hasCachedFile()) {
                        WebSchemeRedirect.handleWebClick(context, task.url)
                    } else {
                        LoginActivity.launch(context)
                    }
                }
            }
        }
    }

    /**
     * 绑定日常任务组
     */
    private fun bindDailyTaskSection(holder: BaseViewHolder, section: ItemGroup) {
        val dataList = ArrayList<MultiItemEntity>()
        for (task in section.children!!) {
            task as BoonReturn.TaskInfoMult
            // This is the same in-place retagging as in bindNewTaskSection, here to
            // dailyTaskItemType, with the same null and cast rules.
            task.itemType = dailyTaskItemType
            dataList.add(task)
        }

        holder.getView<ImageView>(R.id.iv_vh_rv_title).visibility = if (dataList.size > 0) View.VISIBLE else View.GONE
        val adapter = BoxAdapter(dataList)
        // LinearLayoutManager(context) defaults to vertical, so it matches the new-task list's
        // explicit setup.
        val layoutManager = LinearLayoutManager(context)
        holder.getView<ImageView>(R.id.iv_vh_rv_title).setImageResource(R.mipmap.ic_box_daily)

        val rv = holder.getView<RecyclerView>(R.id.vh_rv)
        rv.isNestedScrollingEnabled = false
        rv.adapter = adapter
        rv.layoutManager = layoutManager
        if(rv.itemDecorationCount > 0) {
            rv.removeItemDecorationAt(0)
        }
        rv.addItemDecoration(GridSpacingDecoration(0, DensityUtil.dp2px(context, .5f), context.resources.getColor(R.color.line)))
    }

    /**
     * 绑定日常任务
     */
    private fun bindDailyTask(holder: BaseViewHolder, task: BoonReturn.TaskInfoMult) {
        // Task ids 4 and 8 show progress in the title: title "X" with completed_count 2 and limit
        // 5 becomes "X(2/5)".
        if (task.task_id == 4 || task.task_id == 8) {
            holder.setText(R.id.tv_task_title, task.title + "(" + task.completed_count + "/" + task.limit + ")")
        } else {
            holder.setText(R.id.tv_task_title, task.title)
        }
        // A reward of "0" hides the reward block, and "20" shows "+20"; both branches set
        // visibility because a recycled holder may come from a row in the other state.
        if (task.show == "0") {

            holder.setVisible(R.id.ll_qb, false)
        } else {
            holder.setVisible(R.id.ll_qb, true)
            holder.setText(R.id.tv_task_qb, "+" + task.show)
        }
        holder.setText(R.id.tv_task_desc, task.content)
        holder.getView<SimpleDraweeView>(R.id.sdv_task_icon).setImageURI(task.cover)
        val tvGet = holder.getView<TextView>(R.id.tv_get_task)
        if (task.is_complete == 1) {//已完成
            tvGet.setTextColor(Color.parseColor("#ffffff"))
            tvGet.setBackgroundResource(R.mipmap.ic_get_task_gray)
        } else {
            tvGet.setTextColor(Color.parseColor("#FFFFFF"))
            tvGet.setBackgroundResource(R.mipmap.ic_get_task_bg)
        }
        tvGet.text = task.button_name
        tvGet.setOnClickListener { _ ->
            if (task.type == "4") {
                try {
                    UpdateDownloader(App.getInstance()).download(false, task.url)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else if (task.is_complete == 0) {
                if (AppUtils.hasCachedFile()) {
                    WebSchemeRedirect.handleWebClick(context, task.url)
                } else {
                    LoginActivity.launch(context)
                }
            }
        }
    }

    companion object {
        /**
         * View-type keys, which must be distinct. titleImgItemType and dailyTitleImgItemType share a
         * layout but bind different sections and task layouts.
         */
        val titleItemType = 66
        val titleImgItemType = 3
        private val dailyTaskItemType = 65
        val dailyTitleImgItemType = 4
        private val newTaskItemType = 49
        /**
         * It lives in the companion, so every BoxAdapter, nested ones included, shares this one
         * SparseArray; adItemType is the only key used here.
         */
        val viewCache = SparseArray<Any>()
        /**
         * 广告条目
         */
        val adItemType = 67
    }
}
