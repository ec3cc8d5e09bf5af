/*
 * Builds the app's pop-up dialogs. Each method that returns a CustomDialog inflates a layout,
 * fills in its text, wires listeners and returns the dialog without calling show();
 * showRewardDialogIfAny and some listeners show dialogs themselves. Many factories put key views
 * into the dialog's public fields (confirmButton, bannerView, extraView, closeImage and others),
 * so the caller attaches the remaining click handling after building. Views, dialogs and counters
 * are passed to the listener and ad-callback classes inside Kotlin Ref holders, so several objects
 * can read and update one shared slot. Reward flows chain across methods: a sign-in or task
 * dialog's button loads a video ad, the ad's start() dismisses the dialog and calls submitPoints,
 * and a successful reply opens showAwardDialog with the returned points.
 */
package com.jalmerio.ansquestion.view.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListAdapter
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.StyleRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.obdeno.common.CountDownHelper
import com.obdeno.common.image.ImageLoader
import com.obdeno.common.proxy.ResultCallback
import com.obdeno.common.qrcode.ConfigHelper
import com.obdeno.common.util.DensityUtil
import com.obdeno.common.util.GsonUtils
import com.obdeno.common.util.ScreenTools
import com.obdeno.common.util.StringUtils
import com.obdeno.common.views.ContainsEmojiEditText
import com.obdeno.common.widget.recycler.decoration.GridSpacingDecoration
import com.jalmerio.ansquestion.R
import com.jalmerio.ansquestion.base.model.ConfigKeys
import com.jalmerio.ansquestion.base.model.UserSession
import com.jalmerio.ansquestion.base.view.App
import com.jalmerio.ansquestion.model.api.AppServiceLocator
import com.jalmerio.ansquestion.model.data.AnswerOnrushReturn
import com.jalmerio.ansquestion.model.data.AntiepidemicReturn
import com.jalmerio.ansquestion.model.data.FirstAlertReturn
import com.jalmerio.ansquestion.model.data.MyPrizeReturn
import com.jalmerio.ansquestion.model.data.SignInfo
import com.jalmerio.ansquestion.model.data.TaskInfo
import com.jalmerio.ansquestion.model.data.ret.AnsExtraRewardReturn
import com.jalmerio.ansquestion.model.ui.AppUtils
import com.jalmerio.ansquestion.view.activity.AnswerActivity
import com.jalmerio.ansquestion.view.activity.WithdrawActivity
import com.jalmerio.ansquestion.view.adapter.ExtraRuleAdapter
import com.jalmerio.ansquestion.view.adapter.NewUserWalfareAdapter
import com.jalmerio.ansquestion.view.ads.AdLoader
import com.jalmerio.ansquestion.view.callback.FinishListener
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.jvm.internal.Ref
import org.jetbrains.annotations.NotNull
import com.obdeno.common.util.ExternalBrowser
import com.obdeno.common.util.ToastUtils
import com.obdeno.common.util.Utility
import com.jalmerio.ansquestion.model.data.Taskdrawpoint
import com.jalmerio.ansquestion.model.state.EventType
import com.jalmerio.ansquestion.view.ads.AdViewCallback
import com.jalmerio.ansquestion.view.callback.TimerControl
import de.greenrobot.event.EventBus

object DialogFactory {
    /**
     * Exposes the singleton as a static field so Java callers can write DialogFactory.instance;
     * get() below returns the same object as a static method.
     */
    @JvmField val instance: DialogFactory = this
    @JvmStatic fun get(): DialogFactory = this
    /**
     * Wraps a value in a new Kotlin Ref holder, which is the form the listener and ad-callback
     * classes below accept. Each call creates a separate holder, so two listeners share a slot
     * only when they are given the same Ref.
     */
    private fun <T> ref(value: T): Ref.ObjectRef<T> = Ref.ObjectRef<T>().apply { element = value }
    /**
     * Copies the Int into a new IntRef. A countdown listener decrements only the holder and never
     * the caller's local variable, so the local countTime in the factories stays at 3.
     */
    private fun intRef(value: Int): Ref.IntRef = Ref.IntRef().apply { element = value }
    /**
     * 温馨提示弹窗
     */
    @NotNull
    fun showAttentionDialog(context: Context, title: String = "温馨提示", content: String): CustomDialog {
        // Uses the two-argument constructor, so the gravity and full-width handling of the
        // four-argument form does not apply. Gravity is set on the window attributes instead.
        val dialog = CustomDialog(context, R.style.CustomAlertDialog)
        dialog.setContentView(R.layout.qbb_dialog_attention)
        dialog.window!!.attributes.gravity = Gravity.CENTER
        dialog.setCancelable(true)
        val tvTitle = dialog.findViewById<View>(R.id.confirm_title) as TextView
        // If an empty string is passed, the title view is hidden. If the argument is left out, the
        // default title text is used.
        if (TextUtils.isEmpty(title)) {
            tvTitle.visibility = View.GONE
        } else {
            tvTitle.text = title
        }

        val cancelConfirm = dialog.findViewById<View>(R.id.cancelConfirm) as Button
        (dialog.findViewById<View>(R.id.confirm_msg) as TextView).text = content
        // The cancel button only dismisses. The confirm button is also stored in confirmButton, so
        // setConfirmClickListener can later replace the AttentionConfirmClickListener set below.
        cancelConfirm.setOnClickListener(DismissListener(dialog))
        val btnConfirm = dialog.findViewById<View>(R.id.btnConfirm) as Button
        dialog.confirmButton = btnConfirm
        btnConfirm.setOnClickListener(AttentionConfirmClickListener(dialog))
        return dialog
    }
    /**
     * 确认弹窗
     */
    @NotNull
    fun showConfirmDialog(
            context: Context?, title: String, content: String,
            btnOKCaption: String, btnCancelCaption: String
    ): CustomDialog {
        // setCancelable(false) means neither the back key nor an outside touch closes this dialog.
        // One of the two buttons has to end it.
        val dialog = CustomDialog(context, R.style.CustomConfirmDialog)
        dialog.setContentView(R.layout.qbb_dialog_confirm2)
        dialog.window!!.attributes.gravity = Gravity.CENTER
        dialog.setCancelable(false)
        val tvTitle = dialog.findViewById<View>(R.id.confirm_title) as TextView
        // An empty title keeps whatever title the layout defines. showAttentionDialog hides the
        // view in this case instead.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.text = title
        }
        val tv_msg = dialog.findViewById<View>(R.id.confirm_msg) as TextView
        // An empty message hides the message view, so no blank gap appears between the title and
        // the buttons.
        if (!TextUtils.isEmpty(content)) {
            tv_msg.text = content
        } else {
            tv_msg.visibility = View.GONE
        }
        val btnConfirm: Button = (dialog.findViewById<View>(R.id.btnConfirm) as Button)
        // Empty captions leave the layout's own button text in place. This holds for both the OK
        // and the cancel caption.
        if (btnOKCaption.isNotEmpty()) {
            btnConfirm.text = btnOKCaption
        }
        dialog.confirmButton = btnConfirm
        val btnCancelConfirm: Button = (dialog.findViewById<View>(R.id.btnCancelConfirm) as Button)
        if (btnCancelCaption.isNotEmpty()) {
            btnCancelConfirm.text = btnCancelCaption
        }
        // Both buttons are stored on the dialog so callers can reach them later. Their first
        // listeners come from ConfirmCancelClickListener and ConfirmOkClickListener.
        dialog.cancelButton = btnCancelConfirm
        btnCancelConfirm.setOnClickListener(ConfirmCancelClickListener(dialog))
        btnConfirm.setOnClickListener(ConfirmOkClickListener(dialog))
        return dialog
    }
    /**
     * 更新app弹窗
     */
    @NotNull
    fun showUpdateAppDialog(
            context: Context, title: String, content: String,
            btnOKCaption: String, btnCancelCaption: String
    ): CustomDialog {
        // Follows the same steps as showConfirmDialog with the update layout, except that only the
        // cancel button gets a listener here.
        val dialog = CustomDialog(context, R.style.CustomConfirmDialog)
        dialog.setContentView(R.layout.qbb_dialog_confirm_update_app)
        dialog.window!!.attributes.gravity = Gravity.CENTER
        dialog.setCancelable(false)
        val tvTitle = dialog.findViewById<View>(R.id.confirm_title) as TextView
        if (!TextUtils.isEmpty(title)) {
            tvTitle.text = title
        }
        val tv_msg = dialog.findViewById<View>(R.id.confirm_msg) as TextView
        if (!TextUtils.isEmpty(content)) {
            tv_msg.text = content
        } else {
            tv_msg.visibility = View.GONE
        }
        val btnConfirm: Button = (dialog.findViewById<View>(R.id.btnConfirm) as Button)
        if (btnOKCaption.isNotEmpty()) {
            btnConfirm.text = btnOKCaption
        }
        // This method sets no listener on the confirm button. A caller attaches one through
        // setConfirmClickListener, which reads this field; until then, a tap does nothing.
        dialog.confirmButton = btnConfirm
        val btnCancelConfirm: Button = (dialog.findViewById<View>(R.id.btnCancelConfirm) as Button)
        if (btnCancelCaption.isNotEmpty()) {
            btnCancelConfirm.text = btnCancelCaption
        }
        dialog.cancelButton = btnCancelConfirm
        // DialogConfirmListener only dismisses, so the cancel button closes the dialog with no
        // further action.
        btnCancelConfirm.setOnClickListener(DialogConfirmListener(dialog))
        return dialog
    }

    /**
     * 网格列表弹窗
     */
    @NotNull
    fun showGridDialog(ctx: Context, title: String, adapter: ListAdapter,
                       listener: AdapterView.OnItemClickListener?, @StyleRes gravity: Int,
                       @StyleRes windowAnimation: Int, @ColorRes cancelColor: Int,
                       @ColorRes confirmColor: Int): CustomDialog {
        val dialog = CustomDialog(ctx, R.style.DialogCommonStyle,
                windowAnimation, true)
        dialog.setContentView(R.layout.dialog_gridview_layout)
        // The window is anchored at the bottom and sized to the screen width. Because fullWidth is
        // true, show() writes the width again.
        dialog.window!!.attributes.gravity = Gravity.BOTTOM
        val lp = dialog.window!!.attributes
        lp.width = ScreenTools.instance(ctx).screenWidth()
        dialog.window!!.attributes = lp
        val gridView = dialog.findViewById<GridView>(R.id.gridview_dialog)
        val cancel = dialog.findViewById<TextView>(R.id.cancel)

        // If listener is null, the grid has no item clicks. setGridItemClickListener can add them
        // later through the stored gridView.
        if (listener != null) {
            gridView.onItemClickListener = listener
        }
        gridView.setSelector(R.drawable.click_drawable_selector)
        cancel.setOnClickListener(DialogCancelClickListener(dialog))
        // Cancelling by the back key or an outside touch goes to CancelEventListener. The cancel
        // text view uses DialogCancelClickListener instead.
        dialog.setOnCancelListener(CancelEventListener)
        // The adapter is set once the selector and listeners are in place. The grid is then stored
        // so setGridItemClickListener can find it.
        gridView.adapter = adapter
        dialog.gridView = gridView
        return dialog
    }

    /**
     * 进度条弹窗
     */
    @NotNull
    fun showProgressDialog(ctx: Context, content: String): CustomDialog {
        // A centered, full-width dialog. It stays cancelable and closes on an outside touch,
        // because nothing here overrides the constructor's setCanceledOnTouchOutside(true) or
        // calls setCancelable(false).
        val dialog = CustomDialog(ctx, R.style.DialogCommonStyle,
                Gravity.CENTER, true)
        dialog.setContentView(R.layout.qbb_progress_dialog)
        val info = dialog.findViewById<TextView>(R.id.tvMsg)
        // An empty message keeps the layout's default text. The message view is exposed as
        // cancelView for callers.
        if (!TextUtils.isEmpty(content)) {
            info.text = content
        }
        dialog.cancelView = info
        return dialog
    }

    /**
     * 提现规则弹窗
     */
    @SuppressLint("SetTextI18n")
    @NotNull
    fun showWithdrawRulesDialog(context: Context, hint: String): CustomDialog {
        // The layout is inflated with a null root, so the root layout params from the XML are not
        // applied before setContentView wraps the view.
        val dialog = CustomDialog(context, R.style.CustomConfirmDialog)
        dialog.setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_withdraw_rules, null))
        val tvHint = dialog.findViewById<TextView>(R.id.tv_hint)
        // Both lookups use ?. calls. If the layout lacks tv_hint or iv_close, that step is skipped
        // instead of throwing.
        tvHint?.text = StringUtils.formatText(hint)
        val ivClose = dialog.findViewById<ImageView>(R.id.iv_close)
        ivClose?.setOnClickListener {
            dialog.dismiss()
        }
        // Outside touches no longer close the dialog. setCancelable is not called, so the back key
        // still cancels it.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    /**
     * 权限弹窗
     */
    @SuppressLint("SetTextI18n")
    @NotNull
    fun showPermissionsDialog(context: Context): CustomDialog {
        // No listener is attached here. The tv_close view is handed to the caller through
        // bannerView; without a listener there, only the back key closes the dialog.
        val dialog = CustomDialog(context, R.style.CustomConfirmDialog)
        dialog.setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_permissions, null))
        dialog.bannerView = dialog.findViewById<TextView>(R.id.tv_close)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    /**
     * 转盘规则
     */
    @SuppressLint("SetTextI18n")
    @NotNull
    fun showLuckPanTipsDialog(context: Context, hint: String): CustomDialog {
        // Follows the same flow as showWithdrawRulesDialog with the dialog_luck_pan_tips layout:
        // formatted hint, iv_close dismisses, and outside touches are ignored.
        val dialog = CustomDialog(context, R.style.CustomConfirmDialog)
        dialog.setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_luck_pan_tips, null))
        val tvHint = dialog.findViewById<TextView>(R.id.tv_hint)
        tvHint?.text = StringUtils.formatText(hint)
        val ivClose = dialog.findViewById<ImageView>(R.id.iv_close)
        ivClose?.setOnClickListener {
            dialog.dismiss()
        }
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    /**
     * 新手礼包弹窗
     */
    @SuppressLint("SetTextI18n")
    @NotNull
    fun showNewUserGemDialog(context: Context, type: Int, taskId: String, points: String): CustomDialog {
        // Not cancelable, so tapping the image or iv_close are the only ways out. The image passes
        // context, type, taskId, points and this dialog to ShowDialogClickListener.
        val dialog = CustomDialog(context, R.style.CustomConfirmDialog)
        dialog.setContentView(R.layout.dialog_new_user_gem)
        dialog.window!!.attributes.gravity = Gravity.CENTER
        val lp = dialog.window!!.attributes
        lp.width = ScreenTools.instance(context).screenWidth()
        dialog.setCancelable(false)
        val sdvNewUserGem = dialog.findViewById<SimpleDraweeView>(R.id.sdv_new_user_gem)
        sdvNewUserGem.setOnClickListener(ShowDialogClickListener(context, type, taskId, points, dialog))
        val ivClose = dialog.findViewById<ImageView>(R.id.iv_close)
        ivClose.setOnClickListener(DismissDialogClickListener(dialog))
        return dialog
    }

    /**
     * 新手礼包弹窗
     */
    @SuppressLint("SetTextI18n")
    @NotNull
    fun showNewUserGemTwoDialog(context: Context, type: Int, taskId: String, points: String): CustomDialog {
        // Similar to showNewUserGemDialog, but the action is the tv_see_video text, which pulses
        // and hands the same task data to AdRewardClickListener. In this layout, iv_close is a
        // TextView.
        val dialog = CustomDialog(context, R.style.CustomConfirmDialog)
        dialog.setContentView(R.layout.dialog_new_user_gem_two)
        dialog.window!!.attributes.gravity = Gravity.CENTER
        val lp = dialog.window!!.attributes
        lp.width = ScreenTools.instance(context).screenWidth()
        dialog.setCancelable(false)
        val sdvNewUserGem = dialog.findViewById<SimpleDraweeView>(R.id.sdv_new_user_gem)
        val tvSeeVideo = dialog.findViewById<TextView>(R.id.tv_see_video)
        WidgetAnimations.startPulse(tvSeeVideo)
        tvSeeVideo.setOnClickListener(AdRewardClickListener(context, dialog, taskId, points, type))

        val ivClose = dialog.findViewById<TextView>(R.id.iv_close)
        ivClose.setOnClickListener(DismissClickListener(dialog))
        return dialog
    }

    /**
     * 新手礼包弹窗
     */
    @SuppressLint("SetTextI18n")
    @NotNull
    fun showNewUserGemThreeDialog(context: Context, type: Int, taskId: String, points: String): CustomDialog {
        val dialog = CustomDialog(context, R.style.CustomConfirmDialog)
        dialog.setContentView(R.layout.dialog_new_user_gem_three)
        dialog.window!!.attributes.gravity = Gravity.CENTER
        val lp = dialog.window!!.attributes
        lp.width = ScreenTools.instance(context).screenWidth()
        dialog.setCancelable(false)
        val sdvNewUserGem = dialog.findViewById<SimpleDraweeView>(R.id.sdv_new_user_gem)
        val tvNewUserMoney = dialog.findViewById<TextView>(R.id.tv_new_user_money)
        val tvSeeVideo = dialog.findViewById<TextView>(R.id.tv_see_video)
        val tvGoonMoney = dialog.findViewById<TextView>(R.id.tv_goon_money)
        val tvGoMoney = dialog.findViewById<TextView>(R.id.tv_go_money)
        WidgetAnimations.startPulse(tvSeeVideo)
        // points is shown exactly as the string passed in, with no number formatting.
        tvNewUserMoney.text = points
        // A type of 0 shows the continue label, both money hints and an HTML hint with one
        // coloured amount. Any other type hides both hints and shows the acknowledge label. Either
        // way, DismissThenShowDialogListener receives the type and decides what happens next.
        if (type == 0) {
            tvSeeVideo.text = "继续拆红包"
            tvGoMoney.visibility = View.VISIBLE
            tvGoonMoney.visibility = View.VISIBLE
            val text = "金币满<font color='#F5A623'>3000</font>枚可直接提现"
            tvGoMoney.text = Html.fromHtml(text)
        } else {
            tvGoonMoney.visibility = View.GONE
            tvGoMoney.visibility = View.GONE
            tvSeeVideo.text = "知道了"
        }
        tvSeeVideo.setOnClickListener(DismissThenShowDialogListener(dialog, type, context, taskId))

        val ivClose = dialog.findViewById<TextView>(R.id.iv_close)
        ivClose.setOnClickListener(DismissOnlyClickListener(dialog))
        return dialog
    }

    /**
     * 新手福利弹窗
     */
    @SuppressLint("SetTextI18n")
    @NotNull
    fun showNewUserGemFourDialog(context: Context, type: Int, taskId: String): CustomDialog {
        // Not cancelable. iv_new_user_gem and iv_close both only dismiss. iv_make_money opens
        // WithdrawActivity without closing the dialog.
        val dialog = CustomDialog(context, R.style.CustomConfirmDialog)
        dialog.setContentView(R.layout.dialog_new_user_gem_four)
        dialog.window!!.attributes.gravity = Gravity.CENTER
        val lp = dialog.window!!.attributes
        lp.width = ScreenTools.instance(context).screenWidth()
        dialog.setCancelable(false)

        val ivNewUserGem = dialog.findViewById<ImageView>(R.id.iv_new_user_gem)
        val ivMakeMoney = dialog.findViewById<ImageView>(R.id.iv_make_money)
        val ivClose = dialog.findViewById<TextView>(R.id.iv_close)

        val tvMoneyCount = dialog.findViewById<TextView>(R.id.tv_money_count)
        val tvNewUserMoney = dialog.findViewById<TextView>(R.id.tv_new_user_money)
        val rvView = dialog.findViewById<RecyclerView>(R.id.rv_view)
        WidgetAnimations.startPulse(tvNewUserMoney)
        // 列表、下标与适配器由多个监听器共享，以引用对象传递
        val index = Ref.IntRef()
        index.element = 0
        val selIndex = Ref.IntRef()
        selIndex.element = 0
        val list = Ref.ObjectRef<List<FirstAlertReturn.PointsArr>?>()
        list.element = mutableListOf()
        // pointsData starts as an empty mutable list, and the adapter is constructed with its
        // current element. list is a separate nullable holder that also starts empty.
        val pointsData = Ref.ObjectRef<MutableList<FirstAlertReturn.PointsArr>>()
        pointsData.element = mutableListOf()
        val adapter = Ref.ObjectRef<NewUserWalfareAdapter>()
        adapter.element = NewUserWalfareAdapter(pointsData.element)
        // The balance text is read from UserSession.score only once, when the dialog is built.
        tvMoneyCount.text = "金币收益："+UserSession.score
        // Two columns. The decoration gets 30dp and 13dp converted to pixels for this screen, plus
        // a white colour.
        rvView.layoutManager = GridLayoutManager(context, 2)
        rvView.addItemDecoration(
                GridSpacingDecoration(
                        DensityUtil.dp2px(context, 30f),
                        DensityUtil.dp2px(context, 13f),
                         Color.parseColor("#FFFFFF")
                )
        )
        rvView.adapter = adapter.element
        // The item-click listener, the open tap and the ad callback all receive the same Ref
        // holders. A value that one of them stores in list, pointsData or selIndex is therefore
        // what the others read.
        adapter.element.setOnItemClickListener(
                RedPacketItemClickListener(type,taskId,tvMoneyCount,list,pointsData,selIndex,adapter,tvNewUserMoney
        )
        )
        // The ad callback is built once and reaches RedPacketOpenClickListener wrapped in its own
        // Ref holder.
        val newCallback = Ref.ObjectRef<RedPacketAdCallback>()
        newCallback.element = RedPacketAdCallback(list,index,pointsData,selIndex,adapter,tvNewUserMoney)
        tvNewUserMoney.setOnClickListener(RedPacketOpenClickListener(list,index,context,newCallback,selIndex,pointsData
        ))


        // getService() is forced non-null here, so a null service throws while the dialog is being
        // built. submitPoints, by contrast, skips the call.
        // The reply fills list and pointsData and refreshes the grid; a failed request only toasts.
        AppServiceLocator.getService()!!.getFirstAlert(FirstAlertReturnCallback(list, pointsData, selIndex, adapter))

        // Opens the withdraw screen on top of the dialog. The dialog stays showing underneath.
        ivMakeMoney.setOnClickListener { context.startActivity(Intent(context, WithdrawActivity::class.java)) }
        ivNewUserGem.setOnClickListener { dialog.dismiss()
        }
        ivClose.setOnClickListener { dialog.dismiss() }
        return dialog
    }
    /**
     * 积分兑换弹窗
     */
    @SuppressLint("SetTextI18n")
    @NotNull
    fun showPointChangeMoneyDialog(context: Context,points:Int): CustomDialog {
        val dialog = CustomDialog(context, R.style.CustomConfirmDialog)
        dialog.setContentView(R.layout.dialog_point_chang_money)
        dialog.window!!.attributes.gravity = Gravity.CENTER
        val lp = dialog.window!!.attributes
        lp.width = ScreenTools.instance(context).screenWidth()
        dialog.setCancelable(false)
        val tvChangMoney = dialog.findViewById<TextView>(R.id.tv_chang_money)
        val tvChangPointNum = dialog.findViewById<TextView>(R.id.tv_chang_point_num)
        val tvChangPointMoney = dialog.findViewById<TextView>(R.id.tv_chang_point_money)

        // Shows the raw point count. The money figure next to it is derived from the same number.
        tvChangPointNum.setText(points.toString())
        // Converts points to money by moving the decimal point four places left and truncating to
        // two decimals. For example, 12345 becomes 1.2345 and then 1.23, and 99 becomes 0.0099 and
        // then 0.00. RoundingMode.DOWN never rounds up, so the shown amount is never above the
        // exact value.
        tvChangMoney.text = BigDecimal(points).movePointLeft(4).setScale(2, RoundingMode.DOWN).toString()
        // tv_chang_point_money gets no listener here. It is exposed as bannerView for the caller,
        // while tv_close dismisses directly.
        dialog.bannerView = tvChangPointMoney

        val tvClose = dialog.findViewById<TextView>(R.id.tv_close)
        tvClose.setOnClickListener {
            dialog.dismiss()
        }
        return dialog
    }
    /**
     * 答题新手礼包弹窗2
     */
    @NotNull
    fun showAnswerTwoDialog(context: Context): CustomDialog {
        // The two-argument constructor leaves fullWidth false, so show() does not reset the width.
        val dialog = CustomDialog(context, R.style.DialogCommonStyle)
        dialog.setContentView(R.layout.dialog_answer_two)
        dialog.window!!.attributes.gravity = Gravity.CENTER
        val lp = dialog.window!!.attributes
        lp.width = ScreenTools.instance(context).screenWidth()
        dialog.setCancelable(false)

        val ivBg = dialog.findViewById<ImageView>(R.id.iv_bg_answer_two)
        val ivClose = dialog.findViewById<ImageView>(R.id.iv_close)

        // The background image is the caller's hook through bannerView. The close icon goes to
        // AnswerTwoCloseClickListener.
        dialog.bannerView = ivBg
        ivClose.setOnClickListener(AnswerTwoCloseClickListener(dialog))

        return dialog
    }

    /**
     * 挑战新手对话框
     */
    @NotNull
    fun showChallengeTwoDialog(context: Context,points:String): CustomDialog {
        val dialog = CustomDialog(context, R.style.CustomConfirmDialog)
        dialog.setContentView(R.layout.dialog_challenge_two)
        dialog.window!!.attributes.gravity = Gravity.CENTER
        val lp = dialog.window!!.attributes
        lp.width = ScreenTools.instance(context).screenWidth()
        dialog.setCancelable(false)
        val tvChallengeMoney = dialog.findViewById<TextView>(R.id.tv_challenge_money)
         val tvSeeVideo = dialog.findViewById<TextView>(R.id.tv_see_video)
         val ivBg = dialog.findViewById<ImageView>(R.id.iv_bg_answer_two)
        // The points string is shown as given. The video text and the background image each get a
        // listener that receives only the dialog.
        tvChallengeMoney.text = points
        tvSeeVideo.setOnClickListener(ChallengeTwoVideoClickListener(dialog))
        ivBg.setOnClickListener(ChallengeTwoBgClickListener(dialog) )

        return dialog
    }

    /**
     * 答题新手获取对话框
     */
    @NotNull
    fun showAnswerTwoGetDialog(context: Context,points: Int,bottonText:String): CustomDialog {
        val dialog = CustomDialog(context, R.style.DialogCommonStyle)
        dialog.setContentView(R.layout.dialog_answer_two_get)
        dialog.window!!.attributes.gravity = Gravity.CENTER
        val lp = dialog.window!!.attributes
        lp.width = ScreenTools.instance(context).screenWidth()
        dialog.setCancelable(false)
        val rlBanner = dialog.findViewById<RelativeLayout>(R.id.rl_banner)
        val ivBg = dialog.findViewById<ImageView>(R.id.iv_bg)
        // Starts the rotating background animation while the dialog is still being built, before
        // it is shown.
        val rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_sign_rotate)
        val tvPoint = dialog.findViewById<TextView>(R.id.tv_point)
        ivBg.startAnimation(rotateAnimation)
        // The points are shown directly as the gained amount, so 20 becomes "+20".
        tvPoint.text="+$points"
        val flBanner = dialog.findViewById<RoundedCornerLayout>(R.id.fl_banner)
        val loadCallback = AnswerTwoGetBannerCallback( ref(rlBanner), ref(flBanner))
        // The banner container and its rounded frame reach AnswerTwoGetBannerCallback in Ref
        // holders. What happens to them depends on what AdLoader.loadInfoAd reports.
        AdLoader.loadInfoAd(context,loadCallback)

        val tvGoonAnwser = dialog.findViewById<TextView>(R.id.tv_goon_anwser)
        // bottonText becomes the action label. That view and the close icon are exposed as
        // bannerView and closeImage, so the caller supplies both actions.
        tvGoonAnwser.text = bottonText
        val ivClose = dialog.findViewById<ImageView>(R.id.iv_close)

        dialog.bannerView = tvGoonAnwser
        dialog.closeImage = ivClose

        return dialog
    }


    /**
     * 答题超时对话框
     */
    @NotNull
    fun showAnswerTimeOutDialog(context: Context): CustomDialog {
        val dialog = CustomDialog(context, R.style.DialogCommonStyle)
        dialog.setContentView(R.layout.dialog_answer_time_out)
        dialog.window!!.attributes.gravity = Gravity.CENTER
        val lp = dialog.window!!.attributes
        lp.width = ScreenTools.instance(context).screenWidth()
        dialog.setCancelable(false)
        val rlBanner = dialog.findViewById<RelativeLayout>(R.id.rl_banner)
        val flBanner = dialog.findViewById<RoundedCornerLayout>(R.id.fl_banner)
        val loadCallback = RoundedCornerLoadCallback( ref(rlBanner), ref(flBanner))
        AdLoader.loadInfoAd(context,loadCallback)

        val tvGoonAnwser = dialog.findViewById<TextView>(R.id.tv_goon_anwser)
        val ivClose = dialog.findViewById<ImageView>(R.id.iv_close)
        // No listener is set in this method. The continue text goes to bannerView and the close
        // icon to extraView, so both actions come from the caller.
        dialog.bannerView = tvGoonAnwser
        dialog.extraView = ivClose

        return dialog
    }

    /**
     * 答题卡获取不足对话框
     */
    @SuppressLint("SetTextI18n")
    @NotNull
    fun showAnswerCardEnoughDialog(context: Context,answerMpt:String=""): CustomDialog {
        val dialog = CustomDialog(context, R.style.DialogCommonStyle,
                Gravity.CENTER, true)
        dialog.setContentView(R.layout.dialog_answer_card_enough)
        val lp = dialog.window!!.attributes
        lp.width = ScreenTools.instance(context).screenWidth()
        dialog.window!!.attributes = lp
        dialog.setCancelable(false)
        val llGetCard = dialog.findViewById<LinearLayout>(R.id.ll_get_card)
        // ll_get_card is left for the caller through bannerView. iv_close dismisses through a Ref
        // holder of the dialog.
        dialog.bannerView = llGetCard
        val ivClose = dialog.findViewById<ImageView>(R.id.iv_close)
        ivClose.setOnClickListener(CardEnoughCloseListener(ref(dialog)))
        return dialog
    }

    /**
     * 答题卡上限对话框
     */
    @SuppressLint("SetTextI18n")
    @NotNull
    fun showAnswerCardEnoughMaxDialog(context: Context): CustomDialog {
        val dialog = CustomDialog(context, R.style.DialogCommonStyle,
                Gravity.CENTER, true)
        dialog.setContentView(R.layout.dialog_answer_card_enough_max)
        val lp = dialog.window!!.attributes
        lp.width = ScreenTools.instance(context).screenWidth()
        dialog.window!!.attributes = lp
        dialog.setCancelable(false)
        val ivClose = dialog.findViewById<ImageView>(R.id.iv_close)
        val tvSure = dialog.findViewById<TextView>(R.id.tv_sure)
        val tvCancel = dialog.findViewById<TextView>(R.id.tv_cancel)

        // tv_sure is exposed as bannerView. The close icon and the cancel text each dismiss
        // through their own Ref holder of the dialog.
        dialog.bannerView = tvSure
        ivClose.setOnClickListener(CardEnoughMaxCloseListener(ref(dialog)))
        tvCancel.setOnClickListener(CardEnoughMaxCancelListener(ref(dialog)))
        dialog.bannerView = tvSure
        return dialog
    }
    /**
     * 无答题卡对话框
     */
    @NotNull
    fun showAnswerNoCardDialog(context: Context,answerMpt:String=""): CustomDialog {
        val dialog = CustomDialog(context, R.style.DialogCommonStyle,
                Gravity.CENTER, true)
        dialog.setContentView(R.layout.dialog_answer_no_card)
        val lp = dialog.window!!.attributes
        lp.width = ScreenTools.instance(context).screenWidth()
        dialog.window!!.attributes = lp
        dialog.setCancelable(false)

        val tvAnswerTitle = dialog.findViewById<TextView>(R.id.tv_answer_title)
        val rlBanner = dialog.findViewById<RelativeLayout>(R.id.rl_banner)
        val flBanner = dialog.findViewById<FrameLayout>(R.id.fl_banner)
        // ViewSwapCallback receives the banner container and frame in Ref holders when the info ad
        // is requested.
        val loadCallback =ViewSwapCallback(ref(rlBanner), ref(flBanner))
        AdLoader.loadInfoAd(context, loadCallback)

        val llGetCard = dialog.findViewById<LinearLayout>(R.id.ll_get_card)
        // The pulsing get-card row is the caller's hook through bannerView.
        WidgetAnimations.startPulse(llGetCard)
        dialog.bannerView = llGetCard
        val ivClose = dialog.findViewById<ImageView>(R.id.iv_close)
        val tvColsePoint = dialog.findViewById<TextView>(R.id.tv_colse_point)

        // iv_close dismisses through a Ref holder. tv_colse_point goes to DownloadClickListener
        // with the context and the same kind of holder.
        ivClose.setOnClickListener(WrappedDismissListener(ref(dialog)))
        tvColsePoint.setOnClickListener(DownloadClickListener(context, ref(dialog)))
        return dialog
    }

    /**
     * 邀请好友得答题卡对话框
     */
    @NotNull
    fun showAnswer50Dialog(context: Context): CustomDialog {
        val dialog = CustomDialog(context, R.style.DialogCommonStyle,
                Gravity.CENTER, true)
        dialog.setContentView(R.layout.dialog_answer_50)
        val lp = dialog.window!!.attributes
        lp.width = ScreenTools.instance(context).screenWidth()
        dialog.window!!.attributes = lp
        dialog.setCancelable(false)

        val llGetCard = dialog.findViewById<LinearLayout>(R.id.ll_get_card)
        val ivClose = dialog.findViewById<ImageView>(R.id.iv_close)
        val tvTicketNum = dialog.findViewById<TextView>(R.id.tv_ticket_num)
        val tvContent = dialog.findViewById<TextView>(R.id.tv_content)
        // Loads the font from the app's assets every time this dialog is built.
        // Typeface.createFromAsset throws when the asset cannot be found.
        val typeface = Typeface.createFromAsset(context.assets, "fonts/our_firm_black.ttf")
        tvTicketNum.typeface = typeface
        // The ticket count is read from ConfigHelper under inviteTicketKey on each build. It is
        // inserted into both the title and the body text.
        tvTicketNum.text = "答题卡x"+ConfigHelper.getInstance().getString(ConfigKeys.inviteTicketKey)
        tvContent.text = "邀请一个好友立即赠送"+ ConfigHelper.getInstance().getString(ConfigKeys.inviteTicketKey)+"张答题卡，\n助你轻松冲榜，瓜分大奖。"
        llGetCard.setOnClickListener(FreeCardInviteClickListener(context,ref(dialog)))
        ivClose.setOnClickListener(Answer50CloseClickListener(ref(dialog)))
        val rlBanner = dialog.findViewById<RelativeLayout>(R.id.rl_banner_bg)
        val flBanner = dialog.findViewById<RoundedCornerLayout>(R.id.fl_banner)
        // The get-card row and the close icon use their own listeners, and the banner is filled by
        // Answer50BannerCallback.
        AdLoader.loadInfoAd(context, Answer50BannerCallback(ref(rlBanner), ref(flBanner)))
        return dialog
    }

    /**
     * 答题详解助力对话框
     */
    @NotNull
    fun showAnswerDetailHelpDialog(context: Context): CustomDialog {
        val dialog = CustomDialog(context, R.style.DialogCommonStyle,
                Gravity.CENTER, true)
        dialog.setContentView(R.layout.dialog_answer_detail_help)
        val lp = dialog.window!!.attributes
        lp.width = ScreenTools.instance(context).screenWidth()
        dialog.window!!.attributes = lp
        dialog.setCancelable(false)

        val rlBannerBg = dialog.findViewById<RelativeLayout>(R.id.rl_banner_bg)
        val llGetCard = dialog.findViewById<LinearLayout>(R.id.ll_get_card)
        // The get-card row goes to bannerView, tv_colse_point to extraView and the close icon to
        // closeImage. All three actions come from the caller.
        dialog.bannerView = llGetCard
        val flBanner = dialog.findViewById<RoundedCornerLayout>(R.id.fl_banner)
        val loadCallback = DetailHelpBannerCallback(ref(rlBannerBg), ref(flBanner))
        AdLoader.loadInfoAd(context, loadCallback)

        val tvColsePoint = dialog.findViewById<TextView>(R.id.tv_colse_point)
        val ivClose = dialog.findViewById<ImageView>(R.id.iv_close)

        dialog.extraView = tvColsePoint
        dialog.closeImage = ivClose
        return dialog
    }


    /**
     * 答题详解无答题卡对话框
     */
    @NotNull
    fun showAnswerDetailNoCardDialog(context: Context): CustomDialog {
        val dialog = CustomDialog(context, R.style.DialogCommonStyle,
                Gravity.CENTER, true)
        dialog.setContentView(R.layout.dialog_answer_detail_no_card)
        val lp = dialog.window!!.attributes
        lp.width = ScreenTools.instance(context).screenWidth()
        dialog.window!!.attributes = lp
        dialog.setCancelable(false)
        val rlBannerBg  = dialog.findViewById<RelativeLayout>(R.id.rl_banner)
        val llGetCard = dialog.findViewById<LinearLayout>(R.id.ll_get_card)

        WidgetAnimations.startPulse(llGetCard)
        dialog.bannerView = llGetCard
        val flBanner = dialog.findViewById<RoundedCornerLayout>(R.id.fl_banner)
        val loadCallback = DetailNoCardBannerCallback(ref(rlBannerBg), ref(flBanner))
        AdLoader.loadInfoAd(context, loadCallback)

        val tvColsePoint = dialog.findViewById<TextView>(R.id.tv_colse_point)
        val ivClose = dialog.findViewById<ImageView>(R.id.iv_close)
        // Uses the same three hooks as showAnswerDetailHelpDialog. The get-card row also pulses.
        dialog.extraView = tvColsePoint
        dialog.closeImage = ivClose
        return dialog
    }

    /**
     * 答对题目对话框
     */
    @NotNull
    fun showAnswerCorrectDialog(context: Context, pointNum: String,listener: FinishListener?): CustomDialog {
        val dialog = CustomDialog(context, R.style.DialogCommonStyle,
                Gravity.CENTER, true)
        dialog.setContentView(R.layout.dialog_answer_correct)
        val lp = dialog.window!!.attributes
        lp.width = ScreenTools.instance(context).screenWidth()
        dialog.window!!.attributes = lp
        dialog.setCancelable(false)

        val rlBannerBg  = dialog.findViewById<RelativeLayout>(R.id.rl_banner_bg)
        val ivBg = dialog.findViewById<ImageView>(R.id.iv_bg)
        // Starts the rotating background before showing, as the other reward dialogs do.
        val rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_sign_rotate)
        ivBg.startAnimation(rotateAnimation)
        val tvColsePoint = dialog.findViewById<TextView>(R.id.tv_colse_point)
        val tvAnwPointNum = dialog.findViewById<TextView>(R.id.tv_anw_point_num)
        // The points string gets a leading plus: "20" becomes "+20".
        tvAnwPointNum.text ="+$pointNum"
        val ivClose = dialog.findViewById<ImageView>(R.id.iv_close)
        val tvCountTime = dialog.findViewById<TextView>(R.id.tv_count_time)
        // The label starts at "3s" to match the starting count handed to CountdownImageListener
        // below.
        tvCountTime.text="3s"
        var countTime = 3
        val countDownHelper = CountDownHelper()
        // Trace: the ticks change the label to 2s, 1s and 0s. On the third tick the helper stops,
        // the label is hidden and the close icon is made visible. The icon reaches the listener
        // through a Ref, unlike CountdownListener.
        countDownHelper.setListener(CountdownImageListener(intRef(countTime),ref(tvCountTime),ref(countDownHelper),ref(ivClose)))
        countDownHelper.start(1000L)

        val llGetDouble = dialog.findViewById<LinearLayout>(R.id.ll_get_double)
        WidgetAnimations.startPulse(llGetDouble)

        dialog.bannerView = llGetDouble
        val flBanner = dialog.findViewById<RoundedCornerLayout>(R.id.fl_banner)
        val loadCallback = RoundedBannerViewCallback(ref(rlBannerBg), ref(flBanner))
        AdLoader.loadInfoAd(context, loadCallback)

        // The close text and the close icon both stop the countdown first, so the label stops
        // changing, then call onFinish if a listener was given. Neither one dismisses the dialog
        // here.
        tvColsePoint.setOnClickListener(ConfirmCallbackListener(ref(countDownHelper),listener))
        ivClose.setOnClickListener(ConfirmCallbackImageListener(ref(countDownHelper),listener))
        return dialog
    }


    /**
     * 挑战答错对话框
     */
    @NotNull
    fun showChallengeMaskWrongDialog(context: Context,showResurgence:Boolean,count:Int,listener:FinishListener?): CustomDialog {
        val dialog = CustomDialog(context, R.style.DialogCommonStyle,
                Gravity.CENTER, true)
        dialog.setContentView(R.layout.dialog_challenge_mask_wrong)
        val lp = dialog.window!!.attributes
        lp.width = ScreenTools.instance(context).screenWidth()
        dialog.window!!.attributes = lp
        dialog.setCancelable(false)

        val tvQueNum = dialog.findViewById<TextView>(R.id.tv_que_num)
        // count is spliced into the message, so a count of 2 names two more correct answers.
        tvQueNum.text = "复活后再答对"+count+"题即获得口罩"

        val ivClose = dialog.findViewById<ImageView>(R.id.iv_close)
        val llLookVideo = dialog.findViewById<LinearLayout>(R.id.ll_look_video)

        WidgetAnimations.startPulse(llLookVideo)
        dialog.bannerView = llLookVideo
        // The pulsing look-video row is left to the caller through bannerView. The close icon
        // reports to MaskWrongCloseClickListener.
        ivClose.setOnClickListener(MaskWrongCloseClickListener(listener))
        return dialog
    }


    /**
     * 挑战答错对话框
     */
    @NotNull
    fun showChallengeWrongDialog(context: Context,showResurgence:Boolean,listener:FinishListener?): CustomDialog {
        val dialog = CustomDialog(context, R.style.DialogCommonStyle,
                Gravity.CENTER, true)
        dialog.setContentView(R.layout.dialog_challenge_wrong)
        val lp = dialog.window!!.attributes
        lp.width = ScreenTools.instance(context).screenWidth()
        dialog.window!!.attributes = lp
        dialog.setCancelable(false)

        val llResurgence = dialog.findViewById<LinearLayout>(R.id.ll_resurgence)
        // The revival row is shown only when showResurgence is true. It is also exposed as
        // extraView, so the caller can wire it in either case.
        llResurgence.visibility = if(showResurgence)View.VISIBLE else View.GONE
        val ivClose = dialog.findViewById<ImageView>(R.id.iv_close)
        val llLookVideo = dialog.findViewById<LinearLayout>(R.id.ll_look_video)

        WidgetAnimations.startPulse(llLookVideo)
        dialog.bannerView = llLookVideo
        dialog.extraView = llResurgence
        ivClose.setOnClickListener(WrongCloseClickListener(listener))
        return dialog
    }


    /**
     * 挑战失败对话框
     */
    @NotNull
    fun showChallengeFailDialog(context: Context,listener: FinishListener?): CustomDialog {
        val dialog = CustomDialog(context, R.style.DialogCommonStyle,
                Gravity.CENTER, true)
        dialog.setContentView(R.layout.dialog_challenge_fail)
        val lp = dialog.window!!.attributes
        lp.width = ScreenTools.instance(context).screenWidth()
        dialog.window!!.attributes = lp
        dialog.setCancelable(false)
        val llShare = dialog.findViewById<LinearLayout>(R.id.ll_share)
        // Share, next and close each get their own listener. Share needs the context; the other
        // two forward the optional FinishListener.
        llShare.setOnClickListener(FailShareClickListener(context))
        val ivClose = dialog.findViewById<ImageView>(R.id.iv_close)
        val llNext = dialog.findViewById<LinearLayout>(R.id.ll_next)
        llNext.setOnClickListener(FailNextClickListener(listener))
        ivClose.setOnClickListener(FailCloseClickListener(listener))
        return dialog
    }


    /**
     * 挑战成功对话框
     */
    @NotNull
    fun showChallengeSuccessDialog(context: Context,listener: FinishListener?): CustomDialog {
        val dialog = CustomDialog(context, R.style.DialogCommonStyle,
                Gravity.CENTER, true)
        dialog.setContentView(R.layout.dialog_challenge_success)
        val lp = dialog.window!!.attributes
        lp.width = ScreenTools.instance(context).screenWidth()
        dialog.window!!.attributes = lp
        dialog.setCancelable(false)
        val ivBg = dialog.findViewById<ImageView>(R.id.iv_bg)
        val rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_sign_rotate)
        // Same structure as the fail dialog, plus a rotating background and a pulsing share row.
        // The back row and the close icon forward the FinishListener.
        ivBg.startAnimation(rotateAnimation)
        val llShare = dialog.findViewById<LinearLayout>(R.id.ll_share)
        llShare.setOnClickListener(SuccessShareClickListener(context))
        WidgetAnimations.startPulse(llShare)

        val ivClose = dialog.findViewById<ImageView>(R.id.iv_close)
        val llBack = dialog.findViewById<LinearLayout>(R.id.ll_back)
        llBack.setOnClickListener(SuccessBackClickListener(listener))
        ivClose.setOnClickListener(SuccessCloseClickListener(listener))
        return dialog
    }

    /**
     * 额外奖励对话框
     */
    @NotNull
    fun showExtraRewardDialog(context: Context, extraReward:AnsExtraRewardReturn,ruleCallback:AnswerActivity.RuleCallback): CustomDialog {
        val dialog = CustomDialog(context, R.style.DialogCommonStyle,
                Gravity.CENTER, true)
        dialog.setContentView(R.layout.dialog_answer_extra_get_point)
        val lp = dialog.window!!.attributes
        lp.width = ScreenTools.instance(context).screenWidth()
        dialog.window!!.attributes = lp
        dialog.setCancelable(false)

        val tvExtraTitle = dialog.findViewById<TextView>(R.id.tv_extra_title)
        // Highlights the answer count inside the sentence, then formats it. With answer_num 12,
        // the substring naming 12 questions is coloured within the full line.
        tvExtraTitle.text = StringUtils.formatText(AppUtils.highlightKeyword("#FFFE852A", "今日累计答对${extraReward.answer_num}题", "${extraReward.answer_num}题"));

        val rvRules = dialog.findViewById<RecyclerView>(R.id.rv_rules)
        // Rules are listed only when they are not empty. Otherwise, the RecyclerView gets no
        // adapter or layout manager and shows nothing.
        if(StringUtils.isNotEmpty(extraReward.rules)){
            // The rule adapter reports back through the AnswerActivity.RuleCallback passed in by
            // the caller.
            val extraRuleAdapter = ExtraRuleAdapter(extraReward.rules.toList())
            extraRuleAdapter.listener = ruleCallback
            val llManager = LinearLayoutManager(context)
            rvRules.layoutManager = llManager
            rvRules.adapter = extraRuleAdapter
        }


        val tvResetPoint = dialog.findViewById<TextView>(R.id.tv_colse_point)
        // tv_colse_point is the only action, and it is left to the caller through bannerView.
        dialog.bannerView = tvResetPoint
        return dialog
    }

    /**
     * Shows a task-complete dialog over the current top activity, or does nothing. It needs a
     * non-null taskInfo with points above zero, a top activity, and that activity not finishing.
     * For example, points of 0 or a null taskInfo show nothing.
     */
    fun showRewardDialogIfAny(taskInfo: TaskInfo?) {
        if(taskInfo!=null&&taskInfo.points>0){
            if (App.getInstance().topActivity != null) {
                val activity: Activity = App.getInstance().topActivity!!
                if(!activity.isFinishing){
                    val dialog = createTaskCompleteDialog(App.getInstance().topActivity!!, taskInfo.points.toString(),taskInfo.name)
                    // The window type is set explicitly to the normal application-window type
                    // before showing.
                    dialog.window!!.setType(WindowManager.LayoutParams.TYPE_APPLICATION)
                    if (!dialog.isShowing) {
                        // createTaskCompleteDialog records the owner activity only for an Activity
                        // context, and the top activity is one. The dialog is shown only if that
                        // owner is still not finishing, and show() checks the activity once more.
                        if (dialog.getOwnerActivity() !== null) {
                            if (!dialog.ownerActivity.isFinishing) {
                                dialog.show()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 任务完成弹窗
     */
    @SuppressLint("SetTextI18n")
    @NotNull
    fun createTaskCompleteDialog(context: Context, money: String,title: String): CustomDialog {
        val dialog = CustomDialog(context, R.style.CustomConfirmDialog)
        dialog.setContentView(LayoutInflater.from(context)
                .inflate(R.layout.dialog_task_complete, null))
        val ivBg = dialog.findViewById<ImageView>(R.id.iv_bg)
        val rlAd = dialog.findViewById<RelativeLayout>(R.id.rl_banner)
        val flAd = dialog.findViewById<FrameLayout>(R.id.fl_ad)
        val window = dialog.window
        // Sets a heavier dim behind the dialog. The same 0.8 value is used by the other sign-style
        // dialogs.
        window!!.setDimAmount(0.8f)
        val rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_sign_rotate)
        val btnDone = dialog.findViewById<TextView>(R.id.btn_done)
        val ivClose = dialog.findViewById<ImageView>(R.id.iv_close)
        val tvCountTime = dialog.findViewById<TextView>(R.id.tv_count_time)
        val tvContent = dialog.findViewById<TextView>(R.id.tv_content)

        val tvSignMpt = dialog.findViewById<TextView>(R.id.tv_sign_mpt)
        ivBg.startAnimation(rotateAnimation)
        WidgetAnimations.startPulse(btnDone)
        // Recording the owner activity is what lets showRewardDialogIfAny check that activity
        // before calling show().
        if (context is Activity) {
            dialog.ownerActivity = context
        }
        // money and title are only inserted into fixed sentences. Nothing is parsed, so any string
        // is accepted.
        tvSignMpt.text = "获得"+money+"金币"
        tvContent.text = "完成"+title+"任务"
        tvCountTime.text="3s"

        var countTime = 3

        val countDownHelper = CountDownHelper()
        // The close icon is passed directly rather than in a Ref. CountdownListener makes it
        // visible on the third tick.
        countDownHelper.setListener(CountdownListener(intRef(countTime),ref(tvCountTime),ref(countDownHelper),ivClose))
        countDownHelper.start(1000L)
        val loadCallback = FrameBannerCallback( ref(rlAd), ref(flAd))
        AdLoader.loadInfoAd(context, loadCallback)
        // The done button starts the video-reward flow. Once the ad starts, SignInShareListener
        // dismisses this dialog and submits money as the points.
        btnDone.setOnClickListener(SignInShareListener(context, dialog, money))
        ivClose.setOnClickListener(DialogCancelListener(dialog))
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }
    /**
     * 开森签到弹窗
     */
    @SuppressLint("SetTextI18n")
    @NotNull
    fun showSignDialog(context: Context, signInfo: SignInfo): CustomDialog {
        val dialog = CustomDialog(context, R.style.CustomConfirmDialog)
        dialog.setContentView(LayoutInflater.from(context)
                .inflate(R.layout.dialog_sign, null))
        val ivBg = dialog.findViewById<ImageView>(R.id.iv_bg)
        val tvSignMpt = dialog.findViewById<TextView>(R.id.tv_sign_mpt)
        val rlAd = dialog.findViewById<RelativeLayout>(R.id.rl_banner)
        val flAd = dialog.findViewById<FrameLayout>(R.id.fl_ad)
        val window = dialog.window
        window!!.setDimAmount(0.8f)
        val rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_sign_rotate)
        val btnDone = dialog.findViewById<TextView>(R.id.btn_done)
        val ivClose = dialog.findViewById<ImageView>(R.id.iv_close)
        val tvCountTime = dialog.findViewById<TextView>(R.id.tv_count_time)
        ivBg.startAnimation(rotateAnimation)
        WidgetAnimations.startPulse(btnDone)
        // Shows the sign-in points and the consecutive-day count from SignInfo as they arrive,
        // with no formatting.
        tvSignMpt.text = "获得"+ signInfo.point+"金币，已连续签到"+signInfo.sign_in_day+"天"
        tvCountTime.text="3s"
        var countTime = 3

        val countDownHelper = CountDownHelper()
        countDownHelper.setListener(CountdownTicker(intRef(countTime),ref(tvCountTime),ref(countDownHelper),ivClose))
        countDownHelper.start(1000L)
        val loadCallback = BannerViewCallback( ref(rlAd), ref(flAd))
        AdLoader.loadInfoAd(context, loadCallback)
        // Once the video ad starts, SignInPointListener dismisses this dialog and submits
        // signInfo.point. The reply then opens the double-reward dialog.
        btnDone.setOnClickListener(SignInPointListener(context, dialog, signInfo))
        ivClose.setOnClickListener(DialogDismissListener(dialog))
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    /**
     * 签到规则弹窗
     */
    @SuppressLint("SetTextI18n")
    @NotNull
    fun showSignRuleDialog(context: Context): CustomDialog {
        // The rule text comes from the layout; this method only wires the done button to close the
        // dialog.
        val dialog = CustomDialog(context, R.style.CustomConfirmDialog)
        dialog.setContentView(LayoutInflater.from(context)
                .inflate(R.layout.dialog_sign_rule, null))
        val tvSignRule = dialog.findViewById<TextView>(R.id.tv_sign_rule)
        val btnDone = dialog.findViewById<Button>(R.id.btn_done)
        btnDone.setOnClickListener(DialogCloseListener(dialog))
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    @SuppressLint("SetTextI18n")
    @NotNull
    fun showInviteFailDialog(context: Context,mpt:String): CustomDialog {
        // mpt is shown as given, and tv_close closes through InviteFailCloseClickListener.
        val dialog = CustomDialog(context, R.style.CustomConfirmDialog)
        dialog.setContentView(LayoutInflater.from(context)
                .inflate(R.layout.dialog_invite_fail, null))
        val tvInviteMpt = dialog.findViewById<TextView>(R.id.tv_invite_mpt)
        tvInviteMpt.text = mpt
         dialog.findViewById<TextView>(R.id.tv_close).setOnClickListener(InviteFailCloseClickListener(dialog))
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    /**
    开启宝箱弹窗
     */
    @SuppressLint("SetTextI18n")
    @NotNull
    fun showSignBoxDialog(context: Context, boxpoints: String): CustomDialog {
        val dialog = CustomDialog(context, R.style.CustomConfirmDialog)
        dialog.setContentView(LayoutInflater.from(context)
                .inflate(R.layout.dialog_sign, null))
        val ivBg = dialog.findViewById<ImageView>(R.id.iv_bg)
        val tvSignMpt = dialog.findViewById<TextView>(R.id.tv_sign_mpt)
        val window = dialog.window
        val rlAd = dialog.findViewById<RelativeLayout>(R.id.rl_banner)
        val flAd = dialog.findViewById<FrameLayout>(R.id.fl_ad)
        window!!.setDimAmount(0.8f)
        ivBg.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_sign_rotate))
        val btnDone = dialog.findViewById<TextView>(R.id.btn_done)
        val ivClose = dialog.findViewById<ImageView>(R.id.iv_close)
        val tvContent = dialog.findViewById<TextView>(R.id.tv_content)
        // Reuses the dialog_sign layout but overrides tv_content and tv_sign_mpt with the box text
        // and boxpoints.
        tvContent.text = "开启宝箱"
        tvSignMpt.text = "获得" + boxpoints + "金币"
        WidgetAnimations.startPulse(btnDone)

        val tvCountTime = dialog.findViewById<TextView>(R.id.tv_count_time)
        tvCountTime.text="3s"
        var countTime = 3

        val countDownHelper = CountDownHelper()
        countDownHelper.setListener(SignBoxCountdownTicker(intRef(countTime),ref(tvCountTime),ref(countDownHelper),ivClose))
        countDownHelper.start(1000L)
        val loadCallback = BannerCallback( ref(rlAd), ref(flAd))
        AdLoader.loadInfoAd(context, loadCallback)
        // Done passes boxpoints to ShareDialogClickListener. The close icon uses
        // SignBoxCloseClickListener.
        btnDone.setOnClickListener(ShareDialogClickListener(context, dialog, boxpoints))
        ivClose.setOnClickListener(SignBoxCloseClickListener(dialog))

        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }


     /**
      * Sends points through drawVideoPoints with the fixed first argument "7". The dialog shown
      * afterwards displays the points from the server's reply, not the points passed in here.
      */
     fun submitPoints(context: Context, points: String) {
        val api = AppServiceLocator.getService()
        // If getService() returns null, the ?. call skips the request, so no callback runs and
        // nothing is shown.
        api?.drawVideoPoints("7", points, DoubleRewardCallback(context))
    }

    /**
     * 开森双倍弹窗
     */
    @SuppressLint("SetTextI18n")
    @NotNull
    fun showAwardDialog(context: Context, title: String, points: String): CustomDialog {
        val dialog = CustomDialog(context, R.style.CustomConfirmDialog)
        dialog.setContentView(LayoutInflater.from(context)
                .inflate(R.layout.dialog_award_double, null))
        val ivBg = dialog.findViewById<ImageView>(R.id.iv_bg)
        val tvSignMpt = dialog.findViewById<TextView>(R.id.tv_sign_mpt)
        val tvContent = dialog.findViewById<TextView>(R.id.tv_content)
        val rlAd = dialog.findViewById<RelativeLayout>(R.id.rl_banner)
        val flAd = dialog.findViewById<FrameLayout>(R.id.fl_ad)
        val window = dialog.window
        window!!.setDimAmount(0.8f)
        val rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_sign_rotate)
        ivBg.startAnimation(rotateAnimation)
        val btnDone = dialog.findViewById<TextView>(R.id.btn_done)
        val ivClose = dialog.findViewById<ImageView>(R.id.iv_close)

        tvContent.text = title
        // Both title and points come from the caller. From DoubleRewardCallback they are the fixed
        // double-reward title and the returned point value.
        tvSignMpt.text = "获得"+points+"金币"
        val tvCountTime = dialog.findViewById<TextView>(R.id.tv_count_time)
        tvCountTime.text="3s"
        var countTime = 3
        val countDownHelper = CountDownHelper()
        countDownHelper.setListener(AwardCountdownListener(intRef(countTime),ref(tvCountTime),ref(countDownHelper),ivClose))
        countDownHelper.start(1000L)

        val loadCallback = BannerLoadCallback( ref(rlAd), ref(flAd))
        AdLoader.loadInfoAd(context, loadCallback)
        // Done runs RefreshClickListener with the context. The close icon, shown after the
        // countdown, runs AwardCloseClickListener.
        btnDone .setOnClickListener(RefreshClickListener(context, dialog))
        ivClose.setOnClickListener(AwardCloseClickListener(dialog))
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    /**
     * 玩游戏弹窗
     */
    @SuppressLint("SetTextI18n")
    @NotNull
    fun showPlayGameDialog(context: Context): CustomDialog {
        val dialog = CustomDialog(context, R.style.CustomConfirmDialog)
        dialog.setContentView(LayoutInflater.from(context)
                .inflate(R.layout.dialog_play_game, null))
        val tvSignMpt = dialog.findViewById<TextView>(R.id.tv_sign_mpt)
        val rlAd = dialog.findViewById<RelativeLayout>(R.id.rl_banner)
        val flAd = dialog.findViewById<FrameLayout>(R.id.fl_ad)
        val window = dialog.window
        window!!.setDimAmount(0.8f)
        val btnDone = dialog.findViewById<TextView>(R.id.btn_done)
        val tvContent = dialog.findViewById<TextView>(R.id.tv_content)
        val ivBg = dialog.findViewById<ImageView>(R.id.iv_bg)
        val ivClose = dialog.findViewById<ImageView>(R.id.iv_close)

        val tvCountTime = dialog.findViewById<TextView>(R.id.tv_count_time)
        val rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_sign_rotate)
        ivBg.startAnimation(rotateAnimation)
        tvCountTime.text="3s"
        var countTime = 3
        val countDownHelper = CountDownHelper()
        countDownHelper.setListener(PlayGameCountdownTicker(intRef(countTime),ref(tvCountTime),ref(countDownHelper),ivClose))
        countDownHelper.start(1000L)

        val loadCallback = PlayGameBannerCallback( ref(rlAd), ref(flAd))
        AdLoader.loadInfoAd(context, loadCallback)
        // Done and close each get a PlayGame listener that receives only the dialog. No points
        // text is set in this method.
        btnDone.setOnClickListener(PlayGameDoneClickListener(dialog))
        ivClose.setOnClickListener(PlayGameCloseClickListener(dialog))

        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    /**
     * 金币奖励弹窗
     */
    @SuppressLint("SetTextI18n")
    @NotNull
    fun showPlayGameGetMoneyDialog(context: Context, points: Int,playSeconds:Int): CustomDialog {
        val dialog = CustomDialog(context, R.style.CustomConfirmDialog)
        val view = LayoutInflater.from(context)
                .inflate(R.layout.dialog_play_game_get_money, null)
        val window = dialog.window
        window!!.setDimAmount(0.8f)
        dialog.setContentView(view)
        val rlBtnLayout = dialog.findViewById<RelativeLayout>(R.id.rl_button_layout)
        val ivBg = dialog.findViewById<ImageView>(R.id.iv_bg)
        val tvSignMpt = dialog.findViewById<TextView>(R.id.tv_sign_mpt)
        val tvContent = dialog.findViewById<TextView>(R.id.tv_content)
        val rlAd = dialog.findViewById<RelativeLayout>(R.id.rl_banner)
        val flAd = dialog.findViewById<FrameLayout>(R.id.fl_ad)
        val rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_sign_rotate)
        ivBg.startAnimation(rotateAnimation)
        val btnDone = dialog.findViewById<TextView>(R.id.btn_done)
        val ivClose = dialog.findViewById<ImageView>(R.id.iv_close)

        // points is shown with a leading plus, so 50 becomes "+50".
        tvSignMpt.text = "+"+points
        WidgetAnimations.startPulse(rlBtnLayout)

        val tvCountTime = dialog.findViewById<TextView>(R.id.tv_count_time)
        tvCountTime.text="3s"
        var countTime = 3
        val countDownHelper = CountDownHelper()
        countDownHelper.setListener(GetMoneyCountdownTicker(intRef(countTime),ref(tvCountTime),ref(countDownHelper),ivClose))
        countDownHelper.start(1000L)

        val loadCallback = PlayGameGetMoneyBannerCallback( ref(rlAd), ref(flAd))
        AdLoader.loadInfoAd(context, loadCallback)
        // The whole pulsing button row claims the reward, passing playSeconds. The close icon
        // gives it up and passes points to GiveUpRewardClickListener.
        rlBtnLayout.setOnClickListener(RewardClaimClickListener(context,playSeconds,dialog))
        ivClose.setOnClickListener(GiveUpRewardClickListener(points,dialog))
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }
    /**
     * 挑战延迟对话框
     */
    @NotNull
    fun showChallengeDelayedDialog(context: Context,listener:FinishListener?): CustomDialog {
        val dialog = CustomDialog(context, R.style.DialogCommonStyle,
                Gravity.CENTER, true)
        dialog.setContentView(R.layout.dialog_challenge_delayed)
        val lp = dialog.window!!.attributes
        lp.width = ScreenTools.instance(context).screenWidth()
        dialog.window!!.attributes = lp
        dialog.setCancelable(false)
        val ivClose = dialog.findViewById<ImageView>(R.id.iv_close)
        val tvTitle = dialog.findViewById<TextView>(R.id.tv_title)
        val tvContent = dialog.findViewById<TextView>(R.id.tv_content)
        val llBtn = dialog.findViewById<LinearLayout>(R.id.ll_btn)
        val tvBtn = dialog.findViewById<TextView>(R.id.tv_btn)

        // The button row and the close icon both forward the optional FinishListener. The title
        // and content keep the layout's text.
        llBtn.setOnClickListener(DelayedButtonClickListener(listener))

        ivClose.setOnClickListener(DelayedCloseClickListener(listener))
        return dialog
    }

    /**
     * 新用户中奖提示
     */
    @NotNull
    fun showNewUserPrizeDialog(context: Context,listener:FinishListener?=null): CustomDialog {
        val dialog = CustomDialog(context, R.style.DialogCommonStyle,
                Gravity.CENTER, true)
        dialog.setContentView(R.layout.dialog_newuser_prize)
        val lp = dialog.window!!.attributes
        lp.width = ScreenTools.instance(context).screenWidth()
        dialog.window!!.attributes = lp
        dialog.setCancelable(false)
        val tvLookPrize = dialog.findViewById<TextView>(R.id.tv_look_prize)
        // tv_look_prize goes to MyPrizeClickListener with the context. The close text and the
        // close icon each dismiss through a Ref holder of the dialog.
        tvLookPrize.setOnClickListener(MyPrizeClickListener(ref(dialog),context))
        val tvColsePoint = dialog.findViewById<TextView>(R.id.tv_colse_point)
        val ivClose = dialog.findViewById<ImageView>(R.id.iv_close)
        tvColsePoint.setOnClickListener(DialogRefDismissClickListener(ref(dialog)))
        ivClose.setOnClickListener(NewUserPrizeCloseClickListener(ref(dialog)))
        return dialog
    }

    /**
     * 我的奖品挑战成功对话框
     */
    @NotNull
    fun showMyPrizeDialog(context: Context,listener: FinishListener?): CustomDialog {
        val dialog = CustomDialog(context, R.style.DialogCommonStyle,
                Gravity.CENTER, true)
        dialog.setContentView(R.layout.dialog_my_prize)
        val lp = dialog.window!!.attributes
        lp.width = ScreenTools.instance(context).screenWidth()
        dialog.window!!.attributes = lp
        dialog.setCancelable(false)

        val tvMaskNum = dialog.findViewById<TextView>(R.id.tv_mask_num)
        val tvGetCard = dialog.findViewById<TextView>(R.id.tv_get_card)
        // The get-card text shares through ChallengeSuccessShareClickListener. Both close views
        // forward the optional FinishListener.
        tvGetCard.setOnClickListener(ChallengeSuccessShareClickListener(context))

        val tvColsePoint = dialog.findViewById<TextView>(R.id.tv_colse_point)
        val ivClose = dialog.findViewById<ImageView>(R.id.iv_close)
        tvColsePoint.setOnClickListener(MyPrizeTextCloseClickListener(listener))
        ivClose.setOnClickListener(MyPrizeImageCloseClickListener(listener))
        return dialog
    }

    /**
     * 我的奖品上限对话框
     */
    @NotNull
    fun showMyPrizeMaxDialog(context: Context,listener: FinishListener?): CustomDialog {
        val dialog = CustomDialog(context, R.style.DialogCommonStyle,
                Gravity.CENTER, true)
        dialog.setContentView(R.layout.dialog_my_prize_max)
        val lp = dialog.window!!.attributes
        lp.width = ScreenTools.instance(context).screenWidth()
        dialog.window!!.attributes = lp
        dialog.setCancelable(false)
        val tvGetCard = dialog.findViewById<TextView>(R.id.tv_get_card)
        // Same layout roles as showMyPrizeDialog, with MyPrizeMaxShareClickListener for sharing
        // and CallbackClickListener on the close icon.
        tvGetCard.setOnClickListener(MyPrizeMaxShareClickListener(context))
        val tvColsePoint = dialog.findViewById<TextView>(R.id.tv_colse_point)
        val ivClose = dialog.findViewById<ImageView>(R.id.iv_close)
        tvColsePoint.setOnClickListener(MyPrizeMaxTextCloseClickListener(listener))
        ivClose.setOnClickListener(CallbackClickListener(listener))
        return dialog
    }

    /**
     * 我的奖品挑战失败对话框
     */
    @NotNull
    fun showMyPrizeFailDialog(context: Context,chances:Int,shares:Int,listener: FinishListener?): CustomDialog {
        val dialog = CustomDialog(context, R.style.DialogCommonStyle,
                Gravity.CENTER, true)
        dialog.setContentView(R.layout.dialog_my_prize_fail)
        val lp = dialog.window!!.attributes
        lp.width = ScreenTools.instance(context).screenWidth()
        dialog.window!!.attributes = lp
        dialog.setCancelable(false)

        val tvToShare = dialog.findViewById<TextView>(R.id.tv_to_share)
        tvToShare.setOnClickListener(ChallengeFailureShareClickListener(context))
        val tvToNext = dialog.findViewById<TextView>(R.id.tv_to_next)
        val ivClose = dialog.findViewById<ImageView>(R.id.iv_close)
        // The action reads as retry while any chance or share remains. For example, chances 1, or
        // chances 0 with shares 2, gives the retry label; only chances 0 with shares 0 gives the
        // back-to-home label.
        if(chances > 0){
            tvToNext.text = "再来一次"
        }else{
            if(shares > 0)
                tvToNext.text = "再来一次"
            else
                tvToNext.text = "回到首页"
        }
        // The label view is exposed as bannerView, so the caller decides what a tap does in each
        // case.
        dialog.bannerView = tvToNext
        ivClose.setOnClickListener(MyPrizeFailCloseClickListener(listener))
        return dialog
    }

    /**
     * 挑战地址确认对话框
     */
    @NotNull
    fun showAddressEditDialog(context: Context,prize:MyPrizeReturn?): CustomDialog {
        val dialog = CustomDialog(context, R.style.DialogCommonStyle,
                Gravity.CENTER, true)
        dialog.setContentView(R.layout.dialog_address_edit)
        val lp = dialog.window!!.attributes
        lp.width = ScreenTools.instance(context).screenWidth()
        dialog.window!!.attributes = lp
        dialog.setCancelable(false)
        val etName = dialog.findViewById<ContainsEmojiEditText>(R.id.et_name)
        val etIphone = dialog.findViewById<ContainsEmojiEditText>(R.id.et_iphone)
        val etAddress = dialog.findViewById<ContainsEmojiEditText>(R.id.et_address_detail)
        val tvGetCard = dialog.findViewById<TextView>(R.id.tv_get_card)
        val ivClose = dialog.findViewById<ImageView>(R.id.iv_close)
        dialog.bannerView = tvGetCard
        // The submit text gets AddressSubmitListener with the three fields, the dialog and prize,
        // each in its own holder. The same view is also exposed as bannerView.
        tvGetCard.setOnClickListener(AddressSubmitListener(ref(etName),ref(etIphone),ref(etAddress),ref(dialog),context,prize))
        ivClose.setOnClickListener(AddressEditCloseListener(ref(dialog)))
        return dialog
    }

    /**
     * 挑战免费口罩二维码对话框
     */
    @NotNull
    fun showVerifyMaskFreeDialog(context: Context,contextStr:String="",btText:String="确定",title:String="温馨提示"): CustomDialog {
        val dialog = CustomDialog(context, R.style.DialogCommonStyle,
                Gravity.CENTER, true)
        dialog.setContentView(R.layout.dialog_verify_mask_free)
        val lp = dialog.window!!.attributes
        lp.width = ScreenTools.instance(context).screenWidth()
        dialog.window!!.attributes = lp
        dialog.setCancelable(false)
        // The first instruction line is fixed text with one phrase highlighted in red.
        dialog.findViewById<TextView>(R.id.tv_kf_info1).text= StringUtils.formatText(AppUtils.highlightKeyword("#FD4A2B", "1、截图扫码上方二维码添加客服", "添加客服"))
        val dTitle =dialog.findViewById<TextView>(R.id.tv_d_title)
        // title defaults to the standard prompt title. An empty title keeps the layout's text.
        if(StringUtils.isNotEmpty(title)){
            dTitle.text = title
        }
        val kfInfo =dialog.findViewById<TextView>(R.id.tv_kf_info)
        val copyKf =dialog.findViewById<TextView>(R.id.tv_copy_kf)
        copyKf.paint.flags = Paint.UNDERLINE_TEXT_FLAG //下划线
        copyKf.paint.isAntiAlias = true
        val wxCode =dialog.findViewById<SimpleDraweeView>(R.id.sdv_wx_code)
        // Contact details come from ConfigHelper as a JSON string under contactInfoKey.
        var jsonObject =  GsonUtils. toJsonObject(ConfigHelper.getInstance().getString(ConfigKeys.contactInfoKey))

        // Runs only when that JSON parses to an object with a non-null WeChatId. Otherwise, the QR
        // image and the second line keep their layout defaults and the copy link gets no listener.
        if(jsonObject!=null&&jsonObject.has("WeChatId")&&!jsonObject.get("WeChatId").isJsonNull){
            val wechatId  = jsonObject.get("WeChatId").asString
            var wxCodeUrl = ""
            // WxCodeUrl is optional. When it is absent or empty, the QR image is not loaded.
            if(jsonObject.has("WxCodeUrl")){
                 wxCodeUrl = jsonObject.get("WxCodeUrl").asString
            }
            if(StringUtils.isNotEmpty(wxCodeUrl)){
                wxCode.setImageURI(wxCodeUrl);
            }
            // An empty ID leaves the second line as laid out, but the copy listener below is still
            // attached.
            if(StringUtils.isNotEmpty(wechatId)){
                kfInfo.text= StringUtils.formatText(AppUtils.highlightKeyword("#FD4A2B", "2、或添加微信号"+wechatId, wechatId+""))
            }
            // The ID reaches CopyTextListener in a Ref holder together with the context.
            copyKf.setOnClickListener(CopyTextListener(ref(wechatId),context))
        }

        val tvContent = dialog.findViewById<TextView>(R.id.tv_content)
        val tvGetCard = dialog.findViewById<TextView>(R.id.tv_get_card)
        // contextStr fills the message body and btText the button label. The button dismisses
        // through a Ref holder and the close icon through DialogHolderCloseListener.
        tvContent.text = contextStr
        tvGetCard.text = btText
        val ivClose = dialog.findViewById<ImageView>(R.id.iv_close)
        tvGetCard.setOnClickListener(DialogHolderDismissListener(ref(dialog)))
        ivClose.setOnClickListener(DialogHolderCloseListener(dialog))
        return dialog
    }


    @NotNull
    fun showActivityDialog(context: Context,sdvUrl:String): CustomDialog {
        val dialog = CustomDialog(context, R.style.CustomConfirmDialog)
        dialog.setContentView(LayoutInflater.from(context)
                .inflate(R.layout.dialog_activity, null))
        var sdvActivityBg: SimpleDraweeView = dialog.findViewById(R.id.sdv_activity_bg)
        // Loads the background image from sdvUrl.
        sdvActivityBg?.setImageURI(sdvUrl)
        val llGetActivity = dialog.findViewById<RelativeLayout>(R.id.ll_get_activity)
        val tvGetActivity = dialog.findViewById<Button>(R.id.tv_get_activity)
        val ivClose = dialog.findViewById<ImageView>(R.id.iv_close)
        // Tapping the outer layout goes to ButtonPerformClickListener with the inner button.
        llGetActivity.setOnClickListener(ButtonPerformClickListener(tvGetActivity))
        ivClose.setOnClickListener(CloseDialogClickListener(dialog))
        // The inner button is stored as confirmButton, so setConfirmClickListener supplies its
        // action.
        dialog.confirmButton = tvGetActivity
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    /**
     * 防疫中心弹窗
     */
    @NotNull
    fun showChallengesForFreeDialog(context: Context,result:AntiepidemicReturn,chanceInfo:AntiepidemicReturn.ChanceInfo): CustomDialog {
        val dialog = CustomDialog(context, R.style.CustomConfirmDialog)
        dialog.setContentView(LayoutInflater.from(context)
                .inflate(R.layout.dialog_challenges_for_free, null))
        dialog.window!!.setDimAmount(0.8f)
        val tvTitle = dialog.findViewById<TextView>(R.id.tv_title)
        val tvContent = dialog.findViewById<TextView>(R.id.tv_content)
        val ivClose = dialog.findViewById<ImageView>(R.id.iv_close)
        val rlSeeVideo = dialog.findViewById<RelativeLayout>(R.id.rl_see_video)
        val tvSeeVideo = dialog.findViewById<TextView>(R.id.tv_see_video)
        val tvSeeVideoCount = dialog.findViewById<TextView>(R.id.tv_see_video_count)
        val tvGoSee = dialog.findViewById<TextView>(R.id.tv_go_see)
        // Each row shows its reward count from chanceInfo after the same fixed prefix.
        tvSeeVideoCount.text = "奖励：挑战次数+"+chanceInfo.challenge_face_video
        // Order matters here: View.setOnClickListener makes the view clickable again, so
        // isClickable = false must come after it to take effect.
        tvGoSee.setOnClickListener(ChallengeChanceClickListener(context,dialog,chanceInfo))
        // A video balance of exactly 0 gives the limit label and the greyed background. Any other
        // value gives the watch label and the active background.
        if(result.challenge_face_videobalance==0){
            tvGoSee.isClickable = false
            tvGoSee.isClickable = false
            tvGoSee.text = "已达上限"
            tvGoSee.setBackgroundResource(R.mipmap.ic_dialog_v_go_seed)
        }else{
            tvGoSee.isClickable = true
            tvGoSee.text = "去观看"
            tvGoSee.setBackgroundResource(R.mipmap.ic_dialog_v_go_see)
        }

        val rlChallenges = dialog.findViewById<RelativeLayout>(R.id.rl_challenges)
        val tvSendChallenges = dialog.findViewById<TextView>(R.id.tv_send_challenges)
        val tvSendChallengesCount = dialog.findViewById<TextView>(R.id.tv_send_challenges_count)
        val tvGoAdd = dialog.findViewById<TextView>(R.id.tv_go_add)
        tvSendChallengesCount.text = "奖励：挑战次数+"+chanceInfo.challenge_face_kf
        tvGoAdd.setOnClickListener(ChanceInfoClickListener(context,chanceInfo))
        // kefugive equal to 1 marks the reward as already claimed. Any other value keeps the add
        // button active.
        if(result.challenge_face_kefugive == 1){
            tvGoAdd.isClickable = false
            tvGoAdd.text = "已领取"
            tvGoAdd.setBackgroundResource(R.mipmap.ic_dialog_v_go_seed)
        }else{
            tvGoAdd.isClickable = true
            tvGoAdd.text = "去添加"
            tvGoAdd.setBackgroundResource(R.mipmap.ic_dialog_v_go_see)
        }

        val rlInvite = dialog.findViewById<RelativeLayout>(R.id.rl_invite)
        val tvInvite = dialog.findViewById<TextView>(R.id.tv_invite)
        val tvInviteCount = dialog.findViewById<TextView>(R.id.tv_invite_count)
        val tvGoInvite = dialog.findViewById<TextView>(R.id.tv_go_invite)
        tvInviteCount.text = "奖励：挑战次数+"+chanceInfo.challenge_face_invitecishu
        // The invite row has no state check, so its button always gets InviteFriendsClickListener.
        tvGoInvite.setOnClickListener(InviteFriendsClickListener(context))

        // Besides the back key, the close icon is the only way out, since outside touches are
        // ignored.
        ivClose.setOnClickListener(ChallengesForFreeCloseClickListener(dialog))
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    /**
     * 添加客服领挑战次数弹窗
     */
    @NotNull
    fun showSendChallengesCountDialog(context: Context,chanceInfo: AntiepidemicReturn.ChanceInfo): CustomDialog {
        val dialog = CustomDialog(context, R.style.CustomConfirmDialog)
        dialog.setContentView(LayoutInflater.from(context)
                .inflate(R.layout.dialog_send_challenges_count, null))
        dialog.window!!.setDimAmount(0.8f)
        val sdvQRImg = dialog.findViewById<SimpleDraweeView>(R.id.sdv_QR_img)

        val tvAddKf = dialog.findViewById<TextView>(R.id.tv_add_kf)
        val tvAddWechar = dialog.findViewById<TextView>(R.id.tv_add_wechar)
        val tvCopyId = dialog.findViewById<TextView>(R.id.tv_copy_id)
        val tvGoSend = dialog.findViewById<TextView>(R.id.tv_go_send)

        val ivClose = dialog.findViewById<ImageView>(R.id.iv_close)

        // The QR image URL comes straight from chanceInfo.
        sdvQRImg.setImageURI(chanceInfo.challenge_face_qrcode)

        // Each line is built as HTML with one coloured span. The ID and keyword from chanceInfo
        // are inserted into the markup as they are, so Html.fromHtml interprets any tags they
        // contain.
        tvAddKf.text = Html.fromHtml("1、截图扫码上方二维码<font color='#E47160'>添加客服</font>")
        tvAddWechar.text = Html.fromHtml("2、或添加微信号<font color='#E47160'>"+chanceInfo.challenge_face_wx+"</font>")
        tvGoSend.text = Html.fromHtml("3、给客服发送“ <font color='#E47160'>"+chanceInfo.challenge_face_kfkeyword+"</font> ”")
        tvCopyId.paint.flags = Paint.UNDERLINE_TEXT_FLAG //下划线
        tvCopyId.paint.isAntiAlias = true
        // CopyWechatClickListener receives the whole chanceInfo and the context.
        tvCopyId.setOnClickListener(CopyWechatClickListener(chanceInfo,context))


        ivClose.setOnClickListener(SendChallengesCloseClickListener(dialog))
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    /**
     * 看视频奖励对话框
     */
    @SuppressLint("SetTextI18n")
    @NotNull
    fun showSeeVideoAwardDialog(context: Context, points:Int): CustomDialog {
        val dialog = CustomDialog(context, R.style.CustomConfirmDialog)
        dialog.setContentView(LayoutInflater.from(context)
                .inflate(R.layout.dialog_see_video_award, null))
        dialog.window!!.setDimAmount(0.8f)
        val tvSeeWhat = dialog.findViewById<TextView>(R.id.tv_see_what)
        val tvChallengesCount = dialog.findViewById<TextView>(R.id.tv_challenges_count)
        val btnDone = dialog.findViewById<TextView>(R.id.btn_done)
        val ivClose = dialog.findViewById<ImageView>(R.id.iv_close)
        // points is placed inside a big span, so 3 renders as the label followed by a larger "+3".
        tvChallengesCount.text= Html.fromHtml("挑战次数<font color='#666666'><big> +"+points+"</big></font>")
        ivClose.setOnClickListener(SeeVideoAwardCloseClickListener(dialog))
        btnDone.setOnClickListener(SeeVideoAwardDoneClickListener(dialog))
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    @NotNull
    fun showSeeVideoOnrushAwardDialog(context: Context, coin:String): CustomDialog {
        val dialog = CustomDialog(context, R.style.DialogCommonStyle,
                Gravity.CENTER, true)
        dialog.setContentView(R.layout.dialog_see_video_onrush_award)
        val lp = dialog.window!!.attributes
        lp.width = ScreenTools.instance(context).screenWidth()
        dialog.window!!.attributes = lp
        dialog.setCancelable(false)

        val tvCoin = dialog.findViewById<TextView>(R.id.tv_coin)
        val tvSeeVideo = dialog.findViewById<TextView>(R.id.tv_see_video)

        val ivClose = dialog.findViewById<ImageView>(R.id.iv_close)
        val rlBanner = dialog.findViewById<RelativeLayout>(R.id.rl_banner)
        val flBanner = dialog.findViewById<FrameLayout>(R.id.fl_banner)
        // coin gets a leading plus, so "100" becomes "+100".
        tvCoin.text = "+"+coin
        val loadCallback = SeeVideoOnrushAwardBannerCallback( ref(rlBanner), ref(flBanner))
        AdLoader.loadInfoAd(context, loadCallback)
        // The see-video text passes coin to RegisterDoubleGoldClickListener. The close icon uses
        // RefreshAnswerClickListener. Both take the dialog in a Ref holder.
        tvSeeVideo.setOnClickListener(RegisterDoubleGoldClickListener(context,ref(dialog),coin))
        ivClose.setOnClickListener(RefreshAnswerClickListener(context,ref(dialog)))

        return dialog
    }


    /**
     * 开森分享弹窗
     */
    @SuppressLint("SetTextI18n")
    @NotNull
    fun showAwardShareDialog(context: Context, image:String): CustomDialog {
        val dialog = CustomDialog(context, R.style.DialogCommonStyle,
                Gravity.CENTER, true)
        dialog.setContentView(R.layout.dialog_award_share)
        val lp = dialog.window!!.attributes
        lp.width = ScreenTools.instance(context).screenWidth()
        dialog.window!!.attributes = lp
        dialog.setCancelable(false)
        val ivBg = dialog.findViewById<ImageView>(R.id.iv_bg)
        val ivClose = dialog.findViewById<ImageView>(R.id.iv_close)
        Log.d("TAG___image",image)
        // ImageLoader fetches image and hands it to BannerImageLoadCallback with iv_bg in a
        // holder. The image string is also logged under a debug tag.
        ImageLoader.loadBitmap(image,BannerImageLoadCallback(ref(ivBg)))
        ivClose.setOnClickListener(DialogDismissClickListener(ref(dialog)))

        return dialog
    }

    /**
     * 开森昨日奖励
     */
    @SuppressLint("SetTextI18n")
    @NotNull
    fun showYesterdayPrizeDialog(context: Context, yesterdayPrize: AnswerOnrushReturn.YesterdayPrize): CustomDialog {
        val dialog = CustomDialog(context, R.style.DialogCommonStyle,
                Gravity.CENTER, true)
        dialog.setContentView(R.layout.dialog_award_success)
        val lp = dialog.window!!.attributes
        lp.width = ScreenTools.instance(context).screenWidth()
        dialog.window!!.attributes = lp
        dialog.setCancelable(false)
        val ivClose = dialog.findViewById<ImageView>(R.id.iv_close)
        val tvCoin = dialog.findViewById<TextView>(R.id.tv_coin)
        val tvDate = dialog.findViewById<TextView>(R.id.tv_date)
        val tvRankingNum = dialog.findViewById<TextView>(R.id.tv_ranking_num)
        val tvToNext = dialog.findViewById<TextView>(R.id.tv_to_next)
        tvCoin.text = "+" + yesterdayPrize.coin
        tvDate.text = yesterdayPrize.date+"期"
        // The rank is inserted into an HTML sentence with one coloured span. The coin and date go
        // into plain text with fixed prefixes and suffixes.
        tvRankingNum.text = Html.fromHtml("昨日冲榜排行第<font color='#D6C058'>"+yesterdayPrize.rank+"</font>名")
        dialog.bannerView = tvToNext
        ivClose.setOnClickListener(YesterdayPrizeCloseClickListener(ref(dialog)))
        return dialog
    }
    /**
     * 冲榜未获奖对话框
     */
    @SuppressLint("SetTextI18n")
    @NotNull
    fun showAwardFailDialog(context: Context, date:String): CustomDialog {
        val dialog = CustomDialog(context, R.style.DialogCommonStyle,
                Gravity.CENTER, true)
        dialog.setContentView(R.layout.dialog_award_fail)
        val lp = dialog.window!!.attributes
        lp.width = ScreenTools.instance(context).screenWidth()
        dialog.window!!.attributes = lp
        dialog.setCancelable(false)
        val tvDate = dialog.findViewById<TextView>(R.id.tv_date)
        val ivClose = dialog.findViewById<ImageView>(R.id.iv_close)
        val tvToNext = dialog.findViewById<TextView>(R.id.tv_to_next)
        // date is followed by a fixed suffix. tv_to_next is left to the caller through bannerView.
        tvDate.text = date+"期"
        dialog.bannerView = tvToNext
        ivClose.setOnClickListener(NullSafeDismissListener(ref(dialog)))
        return dialog
    }
    /**
     * 双倍奖励对话框
     */
    @SuppressLint("SetTextI18n")
    @NotNull
    fun showDoubleAwardDialog(context: Context,coin:String): CustomDialog {
        val dialog = CustomDialog(context,R.style.DialogCommonStyle,
                Gravity.CENTER,true)
        dialog.setContentView(R.layout.dialog_double_award)
        val lp = dialog.window!!.attributes
        lp.width = ScreenTools.instance(context).screenWidth()
        dialog.window!!.attributes = lp
        dialog.setCancelable(false)
        val ivBg = dialog.findViewById<ImageView>(R.id.iv_bg)
        val tvAnwPointNum = dialog.findViewById<TextView>(R.id.tv_anw_point_num)
        val llGetDouble = dialog.findViewById<LinearLayout>(R.id.ll_get_double)
        val rlBannerBg = dialog.findViewById<RelativeLayout>(R.id.rl_banner_bg)
        val flBanner = dialog.findViewById<FrameLayout>(R.id.fl_banner)
        val ivClose = dialog.findViewById<ImageView>(R.id.iv_close)
        val tvCountTime = dialog.findViewById<TextView>(R.id.tv_count_time)
        val rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_sign_rotate)
        ivBg.startAnimation(rotateAnimation)
        WidgetAnimations.startPulse(llGetDouble)

        tvAnwPointNum.text="+"+coin


        tvCountTime.text = "3s"
        val countTime = 3
        val countDownHelper = CountDownHelper()
        // Uses the same three-tick countdown as the other reward dialogs. The close icon reaches
        // the listener in a Ref holder and becomes visible when the count hits zero.
        countDownHelper.setListener(DoubleAwardCountdownCallback(intRef(countTime),ref(tvCountTime),ref(countDownHelper),ref(ivClose)))
        countDownHelper.start(1000L)

        val loadCallback = DoubleAwardBannerCallback(ref(rlBannerBg),ref(flBanner))
        AdLoader.loadInfoAd(context,loadCallback)
        // The close icon is exposed as bannerView and the get-double row as extraView; the caller
        // wires both.
        dialog.bannerView = ivClose
        dialog.extraView = llGetDouble
        return dialog
    }

    @SuppressLint("SetTextI18n")
    @NotNull
    fun showAwardDoubleDialog(context: Context, title: String, points: String): CustomDialog {
        val dialog = CustomDialog(context, R.style.CustomConfirmDialog)
        dialog.setContentView(LayoutInflater.from(context)
                .inflate(R.layout.dialog_award_double, null))
        val ivBg = dialog.findViewById<ImageView>(R.id.iv_bg)
        val tvSignMpt = dialog.findViewById<TextView>(R.id.tv_sign_mpt)
        val tvContent = dialog.findViewById<TextView>(R.id.tv_content)
        val rlAd = dialog.findViewById<RelativeLayout>(R.id.rl_banner)
        val flAd = dialog.findViewById<FrameLayout>(R.id.fl_ad)
        val window = dialog.window
        window!!.setDimAmount(0.8f)
        val rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_sign_rotate)
        ivBg.startAnimation(rotateAnimation)
        val btnDone = dialog.findViewById<TextView>(R.id.btn_done)
        val ivClose = dialog.findViewById<ImageView>(R.id.iv_close)

        tvContent.text = title
        tvSignMpt.text = "获得"+points+"金币"
        val tvCountTime = dialog.findViewById<TextView>(R.id.tv_count_time)
        tvCountTime.text="3s"
        var countTime = 3
        val countDownHelper = CountDownHelper()
        countDownHelper.setListener(AwardDoubleCountdownCallback(intRef(countTime),ref(tvCountTime),ref(countDownHelper),ivClose))
        countDownHelper.start(1000L)

        val loadCallback = AwardDoubleBannerCallback( ref(rlAd), ref(flAd))
        AdLoader.loadInfoAd(context, loadCallback)
        // Same layout and countdown as showAwardDialog, but no click listeners are set. btnDone
        // goes to extraView and the close icon to bannerView for the caller.
        dialog.extraView = btnDone
        dialog.bannerView = ivClose
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    /**
     * Dialog subclass that carries optional handles to key views, so code receiving the dialog can
     * attach listeners after a factory has built it. The full-width reset and the Activity check
     * in show() apply to every instance.
     */
    class CustomDialog : Dialog {
        /**
         * Each handle stays null unless a factory stores a view in it. bannerView and extraView
         * hold whichever view a factory chooses, from action buttons to close icons, so their
         * meaning depends on the building method.
         */
        var confirmButton: Button? = null
        var cancelButton: Button? = null
        var gridView: GridView? = null
        var cancelView: TextView? = null
        var closeImage: ImageView? = null
        var bannerView: View? = null
        var extraView: View? = null

        /**
         * Two-argument form. Gravity is left unchanged, fullWidth stays false, and outside-touch
         * behaviour is left to the theme and Dialog defaults.
         */
        constructor(context: Context?, themeResId: Int) : super(context, themeResId)

        private var fullWidth: Boolean = false

        /**
         * The third argument becomes the window gravity. fullWidth makes show() stretch the window
         * to the full screen width.
         */
        constructor(context: Context, themeResId: Int, gravity: Int, fullWidth: Boolean) : this(
                context, themeResId
        ) {
            // Factories using this constructor often call setCancelable(false) afterwards. Dialog
            // cancels on an outside touch only while it is cancelable, so that call also overrides
            // the setting made here.
            setCanceledOnTouchOutside(true)
            this.fullWidth = fullWidth
            window!!.setGravity(gravity)
        }


        override fun show() {
            // The width is written again on every show. Any width set on the attributes after
            // construction is replaced while fullWidth is true.
            if (fullWidth) {
                val lp = window!!.attributes
                lp.width = ScreenTools.instance(context).screenWidth()
                window!!.attributes = lp
            }
            // With an Activity context, nothing is shown while that activity is finishing, so no
            // window is added for it. Any other context shows directly.
            val isActivity = context is Activity
            if (isActivity) {
                if (!(context as Activity).isFinishing) {
                    super.show()
                }
            } else {
                super.show()
            }


        }

        /**
         * Only delegates to Dialog. The four-argument constructor reaches Dialog's setting through
         * this override.
         */
        override fun setCanceledOnTouchOutside(cancel: Boolean) {
            super.setCanceledOnTouchOutside(cancel)
        }

        /**
         * 重新设置确认按钮的onClickListener
         */
        fun setConfirmClickListener(listener: View.OnClickListener?) {
            // Does nothing when listener or confirmButton is null, so it cannot clear a listener
            // and has no effect on dialogs built without a confirm button.
            if (listener != null && confirmButton != null) {
                confirmButton!!.setOnClickListener(listener)
            }
        }

        /**
         * 重新设置item的onClickListener
         */
        fun setGridItemClickListener(listener: AdapterView.OnItemClickListener?) {
            // Same rule for the grid: a null listener or a dialog without gridView leaves the
            // current item-click listener as it is.
            if (listener != null && gridView != null) {
                gridView!!.onItemClickListener = listener
            }
        }

    }


    /**
     * Dismisses through the shared holder. The holder must contain a dialog when clicked, or the
     * !! throws.
     */
    class EventRewardDismissListener(private val holder:Ref.ObjectRef<CustomDialog?>): View.OnClickListener {
        override fun onClick(v: View) {
            holder.element!!.dismiss()
        }
    }

    /**
     * Passes the shared string to Utility.copyText, then calls ExternalBrowser.openWeChat with the
     * same context.
     */
    class CopyTextListener(private val text:Ref.ObjectRef<String?>, private val context:Context):View.OnClickListener {
        override fun onClick(v: View) {
            Utility.copyText(text.element, context)
            ExternalBrowser.openWeChat(context)
        }
    }

    /**
     * Starts a video ad through AdLoader.loadVideoAd and ties the reward to the TimerControl's
     * start(). stop() does nothing.
     */
    class SignInPointListener(private val context:Context, private val dialog:CustomDialog?, private val info:SignInfo):View.OnClickListener {
        override fun onClick(v: View) {
             AdLoader.loadVideoAd(context, object :TimerControl{
                 override fun start() {
                    if(dialog!=null&&dialog.isShowing&&context is Activity&&!context.isFinishing) dialog.dismiss()
                     // submitPoints runs even when the dismiss condition above fails, so the
                     // points are sent whatever the dialog's state.
                     submitPoints(context, info.point)
                 }
                 override fun stop() {
                 }
             })
        }
    }

    /**
     * Used by the task-complete dialog's done button. The string passed in is exactly what
     * submitPoints sends.
     */
    class SignInShareListener(private val context:Context, private val dialog:CustomDialog?, private val points:String):View.OnClickListener {
        override fun onClick(v: View) {
             AdLoader.loadVideoAd(context, object :TimerControl{
                 override fun start() {
                // Same guard as SignInPointListener, but submits the given points instead of the
                // sign-in's point value.
                if(dialog!=null&&dialog.isShowing&&context is Activity&&!context.isFinishing) dialog.dismiss()
                submitPoints(context,this@SignInShareListener.points)
                 }
                 override fun stop() {
                 }
             })
        }
    }

    /**
     * Fills a banner slot from an ad load. onView shows the outer container and puts the ad view
     * in the rounded frame; onError hides and clears; onEmpty only hides the container.
     */
    class RoundedBannerViewCallback(
            private val rlBanner: Ref.ObjectRef<RelativeLayout?>,
            private val rounded: Ref.ObjectRef<RoundedCornerLayout?>): AdViewCallback(){
        override fun onView(view: View) {
            rlBanner.element!!.visibility=View.VISIBLE
            // Removing the old children first means a second onView replaces the ad instead of
            // stacking a second one.
            rounded.element!!.removeAllViews()
            rounded.element!!.addView(view)
        }
        override fun onError(code: Int, message: String) {
            rlBanner.element!!.visibility=View.GONE
            rounded.element!!.removeAllViews()
        }
        /**
         * onEmpty leaves the frame's children in place and only hides the container around them.
         */
        override fun onEmpty() {
            rlBanner.element?.visibility=View.GONE
        }
    }

    /**
     * Same contract for a plain FrameLayout. In onView an empty frame holder skips the frame
     * steps, while onError requires the holder to be filled.
     */
    class FrameBannerCallback(
            private val rlBanner: Ref.ObjectRef<RelativeLayout?>,
            private val frame: Ref.ObjectRef<FrameLayout?>): AdViewCallback(){
        override fun onView(view: View) {
            rlBanner.element!!.visibility=View.VISIBLE
            // Replaces any earlier ad view, as in RoundedBannerViewCallback.
            frame.element?.removeAllViews()
            frame.element?.addView(view)
        }
        override fun onError(code: Int, message: String) {
            rlBanner.element!!.visibility=View.GONE
            frame.element!!.removeAllViews()
        }
        override fun onEmpty() {
            rlBanner.element?.visibility=View.GONE
        }
    }

    /**
     * Same steps as FrameBannerCallback, used by the sign-in dialog.
     */
    class BannerViewCallback(
            private val rlBanner: Ref.ObjectRef<RelativeLayout?>,
            private val frame: Ref.ObjectRef<FrameLayout?>): AdViewCallback(){
        override fun onView(view: View) {
            rlBanner.element!!.visibility=View.VISIBLE
            frame.element?.removeAllViews()
            frame.element?.addView(view)
        }
        override fun onError(code: Int, message: String) {
            rlBanner.element!!.visibility=View.GONE
            frame.element!!.removeAllViews()
        }
        override fun onEmpty() {
            rlBanner.element?.visibility=View.GONE
        }
    }

    /**
     * Same onView and onEmpty as RoundedBannerViewCallback.
     */
    class DetailHelpBannerCallback(
        private val rlBanner: Ref.ObjectRef<RelativeLayout?>,
        private val rounded: Ref.ObjectRef<RoundedCornerLayout?>
    ):AdViewCallback(){
        override fun onView(view: View) {
            rlBanner.element!!.visibility=View.VISIBLE
            rounded.element!!.removeAllViews()
            rounded.element!!.addView(view)
        }
        override fun onError(code: Int, message: String) {
            // On error this also hides the rounded frame itself. onView does not set the frame
            // visible again.
            rounded.element!!.removeAllViews()
            rounded.element!!.visibility=View.GONE
            rlBanner.element!!.visibility=View.GONE
        }
        override fun onEmpty() {
            rlBanner.element?.visibility=View.GONE
        }
    }

    /**
     * Same steps as RoundedBannerViewCallback, used by the detail no-card dialog.
     */
    class DetailNoCardBannerCallback(
            private val rlBanner: Ref.ObjectRef<RelativeLayout?>,
            private val rounded: Ref.ObjectRef<RoundedCornerLayout?>
    ):AdViewCallback(){
        override fun onView(view: View) {
            rlBanner.element!!.visibility=View.VISIBLE
            rounded.element!!.removeAllViews()
            rounded.element!!.addView(view)
        }
        override fun onError(code: Int, message: String) {
            rlBanner.element!!.visibility=View.GONE
            rounded.element!!.removeAllViews()
        }
        override fun onEmpty() {
            rlBanner.element?.visibility=View.GONE
        }
    }

    /**
     * Holds the dialog directly, so no holder can be empty here. The sign-in dialog's close icon
     * uses it.
     */
    class DialogDismissListener(private val dialog:CustomDialog):View.OnClickListener{
     override fun onClick(v: View) {
         dialog.dismiss()
     }
    }

    /**
     * Dismisses the same way as DialogDismissListener.
     */
    class DialogDismissListenerC(private val dialog:CustomDialog):View.OnClickListener{
        override fun onClick(v: View) {
            dialog.dismiss()
        }
    }

    /**
     * Holder-based dismiss. The holder must contain a dialog when clicked.
     */
    class DialogHolderDismissListener(private val holder:Ref.ObjectRef<CustomDialog?>):View.OnClickListener{
        override fun onClick(v: View) {
            holder.element!!.dismiss()
        }
    }

    /**
     * Holder-based dismiss for the address dialog's close icon.
     */
    class AddressEditCloseListener(private val holder:Ref.ObjectRef<CustomDialog?>):View.OnClickListener{
        override fun onClick(v: View) {
            holder.element!!.dismiss()
        }
    }
    class CardEnoughCloseListener(private val holder:Ref.ObjectRef<CustomDialog?>):View.OnClickListener{
        override fun onClick(v: View) {
            holder.element!!.dismiss()
        }
    }
    class CardEnoughMaxCloseListener(private val holder:Ref.ObjectRef<CustomDialog?>):View.OnClickListener{
        override fun onClick(v: View) {
            holder.element!!.dismiss()
        }
    }

    class CardEnoughMaxCancelListener(private val holder:Ref.ObjectRef<CustomDialog?>):View.OnClickListener{
        override fun onClick(v: View) {
            holder.element!!.dismiss()
        }
    }

    /**
     * Plain dismiss for the task-complete dialog's close icon.
     */
    class DialogCancelListener(private val dialog:CustomDialog):View.OnClickListener{
        override fun onClick(v: View) {
            dialog.dismiss()
        }
    }

    /**
     * Despite its name, only dismisses. The update dialog's cancel button uses it.
     */
    class DialogConfirmListener(private val dialog:CustomDialog):View.OnClickListener{
        override fun onClick(v: View) {
            dialog.dismiss()
        }
    }

    /**
     * Receives the drawVideoPoints reply sent by submitPoints.
     */
    class DoubleRewardCallback(private val context:Context):ResultCallback<Taskdrawpoint>(){
        override fun onSuccess(result: Taskdrawpoint) {
            if(context is Activity&&!context.isFinishing&&!context.isDestroyed){
                // Shows the award dialog only when the context is an Activity that is neither
                // finishing nor destroyed. Otherwise, the successful result is dropped without any
                // message.
                val dialog=showAwardDialog(context, "奖励翻倍", result.point.toString())
                dialog.show()
            }
        }

        /**
         * Runs the base handler first, then shows the error message as a toast.
         */
        override fun onEvent(code: String, error: String) {
            super.onEvent(code, error)
            ToastUtils.showToast(error)
        }
    }
    /**
     * Each tick decrements the shared count and rewrites the label.
     */
    class CountdownListener(
            private val count:Ref.IntRef,
            private val text:Ref.ObjectRef<TextView?>,
            private val helper:Ref.ObjectRef<CountDownHelper?>,
            private val image:ImageView):CountDownHelper.CountDownListener{
        override fun onTick() {
            count.element=count.element-1
            text.element!!.text=count.element.toString()+"s"
            // At zero or below, the listener stops the helper, hides the label and shows the close
            // icon. Starting from 3, this happens on the third tick; starting from 0, it would
            // happen on the first tick, at -1s.
            if(count.element<=0){
                helper.element!!.stop()
                text.element!!.visibility=View.GONE
                image.visibility=View.VISIBLE
            }
        }
    }

    /**
     * Same logic as CountdownListener, but the icon arrives in a Ref holder that must be filled by
     * the last tick.
     */
    class CountdownImageListener(
        private val count:Ref.IntRef,
        private val text:Ref.ObjectRef<TextView?>,
        private val helper:Ref.ObjectRef<CountDownHelper?>,
        private val image:Ref.ObjectRef<ImageView?>
    ):CountDownHelper.CountDownListener{
        override fun onTick() {
            count.element=count.element-1
            text.element!!.text=count.element.toString()+"s"
            if(count.element<=0){
                helper.element!!.stop()
                text.element!!.visibility=View.GONE
                image.element!!.visibility=View.VISIBLE
            }
        }
    }

    /**
     * Stops the countdown before notifying, so the label no longer changes once the user has left.
     * The helper holder must be filled, and the dialog is not dismissed here.
     */
    class ConfirmCallbackListener(
            private val helper: Ref.ObjectRef<CountDownHelper?>,
            private val listener:FinishListener? ):View.OnClickListener{
        override fun onClick(v: View) {
            helper.element!!.stop()
            listener?.onFinish()
        }
    }

    /**
     * Identical behaviour to ConfirmCallbackListener. The answer-correct dialog uses it for the
     * close icon.
     */
    class ConfirmCallbackImageListener(
            private val helper: Ref.ObjectRef<CountDownHelper?>,
            private val listener:FinishListener? ):View.OnClickListener{
        override fun onClick(v: View) {
            helper.element!!.stop()
            listener?.onFinish()
        }
    }

    /**
     * Plain dismiss for the sign-rule dialog's done button.
     */
    class DialogCloseListener(private val dialog:CustomDialog):View.OnClickListener{
        override fun onClick(v: View) {
            dialog.dismiss()
        }
    }

    /**
     * Validates the address form, closes it, sends the data and then opens a follow-up dialog.
     */
    class AddressSubmitListener(
            private val name: Ref.ObjectRef<ContainsEmojiEditText>,
            private val phone: Ref.ObjectRef<ContainsEmojiEditText>,
            private val address: Ref.ObjectRef<ContainsEmojiEditText>,
            private val dialog: Ref.ObjectRef<CustomDialog?>,
            private val context: Context,
            private val prize: MyPrizeReturn?):View.OnClickListener{
        override fun onClick(v: View) {
            // Each field is trimmed, so input made only of whitespace counts as empty.
            val nickName = name.element.text.toString().trim()//名称
            val mobile = phone.element.text.toString().trim()//手机号
            val detailAddress =address.element.text.toString().trim()//详细地址
            // Fields are checked in the order name, phone, address. The first empty one shows a
            // toast and returns with the dialog still open.
            if (TextUtils.isEmpty(nickName)) {
                ToastUtils.showToast("姓名不能为空！")
                return
            }
            if (TextUtils.isEmpty(mobile)) {
                ToastUtils.showToast("手机号不能为空！")
                return
            }
            if (TextUtils.isEmpty(detailAddress)) {
                ToastUtils.showToast("详细地址不能为空！")
                return
            }
            // After validation the dialog closes first. If the context is not an Activity that is
            // still running, or prize is null, the method stops here and nothing is sent, although
            // the dialog is already gone.
            dialog.element?.dismiss()
            if(context !is Activity||context.isFinishing||prize==null)return
            // If getService() returns null, the request is skipped, with no callback and no
            // message.
            AppServiceLocator.getService()?.drawFace(nickName, mobile, detailAddress, object : ResultCallback<String>(){
                override fun onSuccess(result: String) {
                    // The activity is checked again because the reply may arrive after it started
                    // finishing.
                    if(context !is Activity||context.isFinishing)return
                    ToastUtils.showToast("领取成功")
                    // Posts MYPRIZE_NOTIFY on the default EventBus, so any subscriber to that
                    // event type is notified.
                    EventBus.getDefault().post(EventType.MYPRIZE_NOTIFY)
                    val limitText:String
                    // Chooses the follow-up text from prize. For example, get_face_count 1 with
                    // face_ship_free 2 picks limit_text_one, while 2 and 2 picks limit_text_two. A
                    // null count or limit throws at !!.
                    if(prize?.get_face_count!! <prize?.face_ship_free!!){
                        limitText=prize?.limit_text_one.toString()
                    }else{
                        limitText=prize?.limit_text_two.toString()
                    }

                    // The follow-up dialog gets limitText as its message. The ?. attaches the
                    // extra dismiss listener only when that dialog has a bannerView.
                    val verifyDialog=showVerifyMaskFreeDialog(context,limitText)
                    verifyDialog.bannerView?.setOnClickListener {
                        verifyDialog.dismiss()
                    }
                    verifyDialog.show()
                }

                // Errors only show a toast. Unlike DoubleRewardCallback, the base onEvent is not
                // called.
                override fun onEvent(code: String, error: String) {
                    ToastUtils.showToast(error)
                }

            })
        }
    }
}
