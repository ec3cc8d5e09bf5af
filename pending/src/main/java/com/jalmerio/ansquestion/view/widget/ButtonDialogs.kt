package com.jalmerio.ansquestion.view.widget

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.obdeno.common.CountDownHelper
import com.obdeno.common.proxy.ResultCallback
import com.obdeno.common.util.ExternalBrowser
import com.obdeno.common.util.ToastUtils
import com.obdeno.common.util.Utility
import com.obdeno.common.views.ContainsEmojiEditText
import com.jalmerio.ansquestion.model.api.AppServiceLocator
import com.jalmerio.ansquestion.model.data.MyPrizeReturn
import com.jalmerio.ansquestion.model.data.SignInfo
import com.jalmerio.ansquestion.model.data.Taskdrawpoint
import com.jalmerio.ansquestion.model.state.EventType
import com.jalmerio.ansquestion.view.ads.AdLoader
import com.jalmerio.ansquestion.view.ads.AdViewCallback
import com.jalmerio.ansquestion.view.callback.FinishListener
import com.jalmerio.ansquestion.view.callback.TimerControl
import kotlin.jvm.internal.Ref
import de.greenrobot.event.EventBus
class ButtonDialogs {

    /**
     * The holder is read at click time, so the dialog can be assigned after this listener is
     * built. It must be non-null by the first click or the call throws.
     */
    class EventRewardDismissListener(private val holder:Ref.ObjectRef<BaseDialog?>): View.OnClickListener {
        override fun onClick(v: View) {
            holder.element!!.dismiss()
        }
    }

    class CopyTextListener(private val text:Ref.ObjectRef<String?>, private val context:Context):View.OnClickListener {
        override fun onClick(v: View) {
            // The text is copied to the clipboard before the external browser opens.
            Utility.copyText(text.element, context)
            ExternalBrowser.open(context)
        }
    }

    class SignInPointListener(private val context:Context, private val dialog:BaseDialog?, private val info:SignInfo):View.OnClickListener {
        override fun onClick(v: View) {
             AdLoader.loadVideoAd(context, object :TimerControl{
                 override fun start() {
                    // Dismisses only a showing dialog whose Activity is not finishing. The points
                    // are submitted either way.
                    if(dialog!=null&&dialog.isShowing&&context is Activity&&!context.isFinishing) dialog.dismiss()
                     submitPoints(context, info.point)
                 }
                 override fun stop() {
                 }
             })
        }
    }

    class SignInShareListener(private val context:Context, private val dialog:BaseDialog?, private val code:String):View.OnClickListener {
        override fun onClick(v: View) {
             AdLoader.loadVideoAd(context, object :TimerControl{
                 override fun start() {
                // Same guard as SignInPointListener, but submits the share code instead of the
                // point value.
                if(dialog!=null&&dialog.isShowing&&context is Activity&&!context.isFinishing) dialog.dismiss()
                submitPoints(context,this@SignInShareListener.code)
                 }
                 override fun stop() {
                 }
             })
        }
    }

    class RoundedBannerViewCallback(
            private val rlBanner: Ref.ObjectRef<RelativeLayout?>,
            private val rounded: Ref.ObjectRef<RoundedCornerLayout?>): AdViewCallback(){
        /**
         * Old ad views are cleared before the new one is added, so the container holds at most one
         * ad view.
         */
        override fun onView(view: View) {
            rlBanner.element!!.visibility=View.VISIBLE
            rounded.element!!.removeAllViews()
            rounded.element!!.addView(view)
        }
        /**
         * An error also clears the container. An empty result only hides the banner row and keeps
         * any earlier view, and it tolerates a null holder, while the other branches require both
         * holders set.
         */
        override fun onError(code: Int, message: String) {
            rlBanner.element!!.visibility=View.GONE
            rounded.element!!.removeAllViews()
        }
        override fun onEmpty() {
            rlBanner.element?.visibility=View.GONE
        }
    }

    class FrameBannerCallback(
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

    class RoundedBannerCallbackA(
        private val rlBanner: Ref.ObjectRef<RelativeLayout?>,
        private val rounded: Ref.ObjectRef<RoundedCornerLayout?>
    ):AdViewCallback(){
        override fun onView(view: View) {
            rlBanner.element!!.visibility=View.VISIBLE
            rounded.element!!.removeAllViews()
            rounded.element!!.addView(view)
        }
        override fun onError(code: Int, message: String) {
            // Unlike the other banner callbacks, an error here also hides the rounded container
            // itself.
            rounded.element!!.removeAllViews()
            rounded.element!!.visibility=View.GONE
            rlBanner.element!!.visibility=View.GONE
        }
        override fun onEmpty() {
            rlBanner.element?.visibility=View.GONE
        }
    }

    class RoundedBannerCallbackB(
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

    class DialogDismissListener(private val dialog:BaseDialog):View.OnClickListener{
     override fun onClick(v: View) {
         dialog.dismiss()
     }
    }

    class DialogDismissListenerC(private val dialog:BaseDialog):View.OnClickListener{
        override fun onClick(v: View) {
            dialog.dismiss()
        }
    }

    class DialogHolderDismissListener(private val holder:Ref.ObjectRef<BaseDialog?>):View.OnClickListener{
        override fun onClick(v: View) {
            holder.element!!.dismiss()
        }
    }

    class DialogDismissListenerD(private val holder:Ref.ObjectRef<BaseDialog?>):View.OnClickListener{
        override fun onClick(v: View) {
            holder.element!!.dismiss()
        }
    }
    class DialogDismissListenerE(private val holder:Ref.ObjectRef<BaseDialog?>):View.OnClickListener{
        override fun onClick(v: View) {
            holder.element!!.dismiss()
        }
    }
    class DialogDismissListenerF(private val holder:Ref.ObjectRef<BaseDialog?>):View.OnClickListener{
        override fun onClick(v: View) {
            holder.element!!.dismiss()
        }
    }

    class DialogDismissListenerG(private val holder:Ref.ObjectRef<BaseDialog?>):View.OnClickListener{
        override fun onClick(v: View) {
            holder.element!!.dismiss()
        }
    }

    class DialogCancelListener(private val dialog:BaseDialog):View.OnClickListener{
        override fun onClick(v: View) {
            dialog.dismiss()
        }
    }

    class DialogConfirmListener(private val dialog:BaseDialog):View.OnClickListener{
        override fun onClick(v: View) {
            dialog.dismiss()
        }
    }

    class DoubleRewardCallback(private val context:Context):ResultCallback<Taskdrawpoint>(){
        override fun onSuccess(result: Taskdrawpoint) {
            // Also checks isDestroyed, since a finished but not yet destroyed Activity and a
            // destroyed one both cannot show a new dialog.
            if(context is Activity&&!context.isFinishing&&!context.isDestroyed){
                val dialog=showAwardDialog(context, "奖励翻倍", result.point.toString())
                dialog.show()
            }
        }

        override fun onEvent(code: String, error: String) {
            // The base handling runs first, then the server's error text is shown as a toast.
            super.onEvent(code, error)
            ToastUtils.showToast(error)
        }
    }
    class CountdownListener(
            private val count:Ref.IntRef,
            private val text:Ref.ObjectRef<TextView?>,
            private val helper:Ref.ObjectRef<CountDownHelper?>,
            private val image:ImageView):CountDownHelper.CountDownListener{
        override fun onTick() {
            // Decrements before showing, so a count starting at 5 shows "4s" on the first tick. At
            // 0 the countdown stops, the text hides and the image shows. helper.element must be
            // set before the first tick.
            count.element=count.element-1
            text.element!!.text=count.element.toString()+"s"
            if(count.element<=0){
                helper.element!!.stop()
                text.element!!.visibility=View.GONE
                image.visibility=View.VISIBLE
            }
        }
    }

    class CountdownImageListener(
        private val count:Ref.IntRef,
        private val text:Ref.ObjectRef<TextView?>,
        private val helper:Ref.ObjectRef<CountDownHelper?>,
        private val image:Ref.ObjectRef<ImageView?>
    ):CountDownHelper.CountDownListener{
        override fun onTick() {
            // Same flow as CountdownListener, but the image is read from its holder at tick time,
            // so it must be non-null by the time the count reaches 0.
            count.element=count.element-1
            text.element!!.text=count.element.toString()+"s"
            if(count.element<=0){
                helper.element!!.stop()
                text.element!!.visibility=View.GONE
                image.element!!.visibility=View.VISIBLE
            }
        }
    }

    class ConfirmCallbackListener(
            private val helper: Ref.ObjectRef<CountDownHelper?>,
            private val listener:FinishListener? ):View.OnClickListener{
        override fun onClick(v: View) {
            // Stops the countdown before notifying, so no tick runs after onFinish. The helper
            // must already be assigned.
            helper.element!!.stop()
            listener?.onFinish()
        }
    }

    class ConfirmCallbackListenerB(
            private val helper: Ref.ObjectRef<CountDownHelper?>,
            private val listener:FinishListener? ):View.OnClickListener{
        override fun onClick(v: View) {
            helper.element!!.stop()
            listener?.onFinish()
        }
    }

    class DialogCloseListener(private val dialog:BaseDialog):View.OnClickListener{
        override fun onClick(v: View) {
            dialog.dismiss()
        }
    }

    class AddressSubmitListener(
            private val name: Ref.ObjectRef<ContainsEmojiEditText>,
            private val phone: Ref.ObjectRef<ContainsEmojiEditText>,
            private val address: Ref.ObjectRef<ContainsEmojiEditText>,
            private val dialog: Ref.ObjectRef<BaseDialog?>,
            private val context: Context,
            private val prize: MyPrizeReturn?):View.OnClickListener{
        /**
         * Checks run in order name, phone, address, and the first empty one shows its toast and
         * stops. Text is trimmed first, so input of only spaces counts as empty.
         */
        override fun onClick(v: View) {
            val nickName = name.element.text.toString().trim()//名称
            val mobile = phone.element.text.toString().trim()//手机号
            val detailAddress =address.element.text.toString().trim()//详细地址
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
            // The dialog is dismissed once all three fields pass, even when the request below is
            // then skipped because the context is not a live Activity or prize is null.
            dialog.element?.dismiss()
            if(context !is Activity||context.isFinishing||prize==null)return
            AppServiceLocator.getApi()?.drawFace(nickName, mobile, detailAddress, object : ResultCallback<String>(){
                override fun onSuccess(result: String) {
                    // The reply can arrive after the Activity has begun finishing, so the check is
                    // repeated before any toast or dialog.
                    if(context !is Activity||context.isFinishing)return
                    ToastUtils.showToast("领取成功")
                    EventBus.getDefault().post(EventType.MYPRIZE_NOTIFY)
                    val limitText:String
                    // Fewer faces claimed than face_ship_free picks limit_text_one, otherwise
                    // limit_text_two. For example, 2 claimed with 3 free gives text one, and 3
                    // with 3 gives text two. A null count or limit throws here.
                    if(prize?.get_face_count!! <prize?.face_ship_free!!){
                        limitText=prize?.limit_text_one.toString()
                    }else{
                        limitText=prize?.limit_text_two.toString()
                    }

                    val dialog1=showVerifyMaskFreeDialog(context,limitText)
                    dialog1.bannerView?.setOnClickListener {
                        dialog1.dismiss()
                    }
                    dialog1.show()
                }

                override fun onEvent(code: String, error: String) {
                    ToastUtils.showToast(error)
                }

            })
        }
    }
}
