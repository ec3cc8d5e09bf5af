/*
 * Shows the confirmation screen after a withdrawal. start packs the amount into a Bundle under the
 * withDrawMoney key, and onCreate reads it back, falling back to 0.0 when there are no extras. The
 * amount is shown with a currency sign beside HTML-formatted notes. A banner ad is then requested
 * from AdLoader, and the fl_banner container is shown, refilled or hidden depending on which
 * AdViewCallback method fires.
 */
package com.jalmerio.ansquestion.view.activity

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.FrameLayout
import com.obdeno.common.util.ActivityLauncher
import com.jalmerio.ansquestion.R
import com.jalmerio.ansquestion.base.view.tabs.ToolbarActivity
import com.jalmerio.ansquestion.view.ads.AdLoader
import com.jalmerio.ansquestion.view.ads.AdViewCallback
import kotlinx.android.synthetic.main.activity_withdraw_result.*

class WithdrawResultActivity : ToolbarActivity() {

    private var withdrawMoney: Float = 0.0f


    companion object {
        fun start(context: Context, withdrawMoney: Float) {
            val extra = Bundle()
            extra.putFloat("withDrawMoney", withdrawMoney)
            ActivityLauncher.launch(
                    context,
                    WithdrawResultActivity::class.java,
                    false,
                    extra
            )
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle("提现成功")
        setContentView(R.layout.activity_withdraw_result)
        if (intent != null) {
            if (intent.extras != null) {
                // The key must match the one written in start, or the amount stays at 0.0.
                withdrawMoney = intent.getFloatExtra("withDrawMoney", 0.0f)
            }
        }
        // The Float is appended as Kotlin prints it, so start(context, 12.5f) shows ￥12.5 and a
        // missing amount shows ￥0.0.
        tv_money.text = "￥".plus(withdrawMoney)
        // Html.fromHtml with a mode flag exists only from API 24; older versions use the
        // one-argument form, which turns the <br /> into a line break as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv_withdraw_mpt.text = Html.fromHtml("1.提现申请将在1-3个工作日左右审批到账，如遇高峰期可能延迟到账，请耐心等待；<br /> 2.请及时关注提现记录，查看提现状态", Html.FROM_HTML_MODE_COMPACT)
        } else {
            tv_withdraw_mpt.text = Html.fromHtml("1.提现申请将在1-3个工作日左右审批到账，如遇高峰期可能延迟到账，请耐心等待；<br /> 2.请及时关注提现记录，查看提现状态")
        }

        AdLoader.loadBannerAd(this, object : AdViewCallback() {
            override fun onFrameView(view: FrameLayout) {
                fl_banner?.visibility = View.VISIBLE
                // A frame view that already has a parent is left where it is, since adding a view
                // that has a parent throws IllegalStateException.
                if (view.parent == null) {
                    fl_banner?.removeAllViews()
                    fl_banner?.addView(view)
                }
            }

            override fun onView(view: View) {
                fl_banner?.visibility = View.VISIBLE
                fl_banner?.removeAllViews()
                fl_banner?.addView(view)
            }

            override fun onError(code: Int, message: String) {
                // On error the container is emptied as well as hidden, so a banner from an earlier
                // callback does not linger.
                fl_banner?.removeAllViews()
                fl_banner?.visibility = View.GONE
            }

            override fun onEmpty() {
                fl_banner?.visibility = View.GONE
            }
        })
    }

}
