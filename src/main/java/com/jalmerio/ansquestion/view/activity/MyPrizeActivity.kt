/*
 * Shows the user's prize count and a paged list of prize records. These are fetched through
 * MyPrizePresenter, whose results come back through showMyPrize and showError. The last response
 * is kept in prizeReturn, and the claim button, the dialog after a submit and the address flow all
 * decide from its counts and flags. Data is refreshed on create, on pull to refresh, on reload,
 * after a successful submit and on EventBus events. The activity registers with EventBus in
 * onStart and posts two notifications before it unregisters in onDestroy.
 */
package com.jalmerio.ansquestion.view.activity

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.statusbar.util.StatusBarUtils
import com.analytics.agent.EventTracker
import de.greenrobot.event.EventBus
import com.obdeno.common.util.ActivityLauncher
import com.obdeno.common.util.ToastUtils
import com.jalmerio.ansquestion.R
import com.jalmerio.ansquestion.base.model.AppConstants
import com.jalmerio.ansquestion.base.model.misc.RefreshEvent
import com.jalmerio.ansquestion.base.view.tabs.BaseTaskActivity
import com.jalmerio.ansquestion.model.TrackEvent
import com.jalmerio.ansquestion.model.data.MyPrizeReturn
import com.jalmerio.ansquestion.model.state.CmdEvent
import com.jalmerio.ansquestion.model.state.EventType
import com.jalmerio.ansquestion.model.ui.AppUiHelper
import com.jalmerio.ansquestion.model.ui.AppUtils
import com.jalmerio.ansquestion.presenter.MyPrizePresenter
import com.jalmerio.ansquestion.view.activity.login.LoginActivity
import com.jalmerio.ansquestion.view.widget.DialogFactory
import kotlinx.android.synthetic.main.activity_my_prize.*

class MyPrizeActivity : BaseTaskActivity(), View.OnClickListener, MyPrizePresenter.PrizeView {
    override fun getLayoutId() = R.layout.activity_my_prize
    private var presenter: MyPrizePresenter? = MyPrizePresenter(this)
    // Latest presenter response. It is null until the first successful fetch, and while it is null
    // the claim button skips its dialogs and the submit.
    private var prizeReturn: MyPrizeReturn? = null
    private var faceList: List<MyPrizeReturn.FaceListItem>? = null
    private var prizeDialog: DialogFactory.CustomDialog? = null

    // Creates the adapter once and returns that same instance on later calls.
    override fun createAdapter(): BaseQuickAdapter<*, *> {
        if (adapter == null) {
            adapter = MyPrizeAdapter(ArrayList())
        }
        return adapter as MyPrizeAdapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideToolbar()
        StatusBarUtils.setTranslucentForView(this, 0, mToolbar)
        StatusBarUtils.setLightMode(this)
        setStatusBarDark(false)
        setBackClickListener(iv_back)
        val typeface = Typeface.createFromAsset(this.assets, "fonts/din_condensed_bold.woff.ttf")
        tv_my_bonus?.typeface = typeface

        tv_bonus_record?.setOnClickListener(this)
        tv_get_resurgence_card?.setOnClickListener(this)
        tv_query_express?.setOnClickListener(this)
        tv_right_title.setOnClickListener(this)
        iv_invite_mask_mpt.setOnClickListener(this)

        refreshData()
    }

    override fun onRefresh() {
        refreshData()
    }

    override fun onReload() {
        refreshData()
    }


    // Uses the inherited page and pageSize, so the page requested depends on the base class's
    // paging state.
    fun refreshData() {
        presenter?.fetchMyPrize(page, pageSize)
    }

    override fun showMyPrize(t: MyPrizeReturn) {
        prizeReturn = t
        // Expects list, its data and its total to be present, because !! throws when any of them
        // is null.
        faceList = t.list?.data!!
        tv_my_bonus?.text = "" + t.get_face_count
        showList(t.list?.data!!, t.list?.total!!)
    }

    override fun showError(code: String, errorMsg: String) {
        showErrorState(code, errorMsg)
        ToastUtils.showToast(errorMsg)
    }

    override fun onPrizeSubmitted() {
        ToastUtils.showToast("")
        prizeReturn?.let {
            // With get_face_count 3 and face_ship_free 5, the first text is shown. At 5 or more,
            // the second text is shown.
            prizeDialog = if (it.get_face_count!! < it.face_ship_free!!) {
                val tip = it.limit_text_one.toString()
                DialogFactory.instance.showVerifyMaskFreeDialog(this, tip)
            } else {
                val tip = it.limit_text_two.toString()
                DialogFactory.instance.showVerifyMaskFreeDialog(this, tip)
            }

            // The dialog is skipped while the activity is finishing, but the data refresh below
            // still runs.
            if (!isFinishing) prizeDialog?.show()
        }
        refreshData()
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_right_title -> {
                ActivityWebActivity.start(this, AppConstants.WebUrls.instance.getActivityUrl())
            }
            R.id.tv_query_express -> {
                DialogFactory.instance.showVerifyMaskFreeDialog(
                    this, contextStr = ""
                ).show()
            }
            R.id.tv_bonus_record -> {
                if (AppUtils.hasUserInfo()) {
                    LoginActivity.launcher.launch(this)
                    return
                }
                prizeReturn?.let {
                    // Below face_ship_limit the claim stops and shows limit_text_three: for
                    // example, 2 against a limit of 5.
                    if (it.get_face_count!! < it.face_ship_limit!!) {
                        val tip = it.limit_text_three.toString()
                        prizeDialog = DialogFactory.instance.showVerifyMaskFreeDialog(
                            this, tip
                        )
                        prizeDialog?.show()
                        return
                    }
                }

                // is_address 0 opens the address editor, and 1 submits the stored name, phone and
                // address. Any other value does nothing.
                if (prizeReturn != null && prizeReturn!!.is_address == 0) {
                    DialogFactory.instance.showAddressEditDialog(
                        this, prizeReturn!!
                    ).show()
                } else if (prizeReturn != null && 1 == prizeReturn!!.is_address) {
                    presenter?.submitPrizeInfo(
                        prizeReturn!!.receive_name,
                        prizeReturn!!.receive_phone,
                        prizeReturn!!.receive_address
                    )
                }
            }
            R.id.tv_get_resurgence_card -> {
                EventTracker.track(this, TrackEvent.Show_Button.code)
                AppUiHelper.instance.shareWithFromType(this)
            }

            R.id.iv_invite_mask_mpt -> {
                EventTracker.track(this, TrackEvent.Prize_page_invites_masks.code)
                AppUiHelper.instance.shareWithFromType(this, "3")
            }

        }
    }

    // A single-type list adapter. The init block registers item type 257 with its layout, and
    // convert binds only rows of that type, casting each one to FaceListItem.
    class MyPrizeAdapter internal constructor(
        data: MutableList<MultiItemEntity>
    ) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {
        init {
            addItemType(itemType, R.layout.vh_my_prize_item)
        }

        override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
            when (helper.itemViewType) {
                itemType -> {
                    convertFaceItem(helper, item as MyPrizeReturn.FaceListItem)
                }
            }
        }

        fun convertFaceItem(helper: BaseViewHolder, item: MyPrizeReturn.FaceListItem) {
            val tv_num = helper.itemView.findViewById<TextView>(R.id.tv_num)
            val tv_time = helper.itemView.findViewById<TextView>(R.id.tv_time)
            val tv_send_state = helper.itemView.findViewById<TextView>(R.id.tv_send_state)
            tv_num.text = item.count.toString() + ""
            tv_time.text = item.createtime

            // Status is compared as a string: "0", "1" and anything else, including null, each get
            // their own label.
            if ("0" == item.status) {
                tv_send_state.text = ""
            } else if ("1" == item.status) {
                tv_send_state.text = ""
            } else {
                tv_send_state.text = ""
            }
        }

        companion object {
            val itemType = 257
        }
    }


    // greenrobot EventBus 2 finds subscribers by the onEvent method name, so while the activity is
    // registered, posted EventType and RefreshEvent values arrive here. Only MYPRIZE_NOTIFY
    // triggers a refresh.
    fun onEvent(event: EventType) {
        when (event) {
            EventType.MYPRIZE_NOTIFY -> refreshData()
            else -> {}
        }
    }

    fun onEvent(event: RefreshEvent) {
        refreshData()
    }

    override fun onStart() {
        super.onStart()
        // onStart runs each time the screen becomes visible, so the isRegistered check keeps the
        // activity from registering twice.
        if (!EventBus.getDefault().isRegistered(this@MyPrizeActivity)) {
            EventBus.getDefault().register(this@MyPrizeActivity)
        }
    }

    override fun onDestroy() {
        // These events are posted while the activity is still registered, so its own onEvent
        // receives CHALLENGE_NOTIFY and ignores it.
        EventBus.getDefault().post(EventType.CHALLENGE_NOTIFY)
        Log.e("TAG", "CmdEvent.__MyPrizeActivity")
        EventBus.getDefault().post(CmdEvent())
        EventBus.getDefault().unregister(this@MyPrizeActivity)
        super.onDestroy()
    }

    companion object {

        /**
         * Opens the prize screen only when AppUtils.hasCachedFile() is true, and launches login
         * otherwise.
         */
        fun start(context: Context) {
            if (AppUtils.hasCachedFile()) {
                ActivityLauncher.launch(context, MyPrizeActivity::class.java, false, Bundle())
            } else {
                LoginActivity.launcher.launch(context)
            }
        }
    }
}
