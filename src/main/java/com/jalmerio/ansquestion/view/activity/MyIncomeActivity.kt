/*
 * Shows the user's income in two tabs, each a MyIncomeFragment built for the point type or the
 * money type, under a header with a large number and a share line. The starting tab follows the
 * inherited type. The fragments send their totals back through report, which stores them in
 * fields. updateIncomeDisplay reads those fields whenever the page changes or a report arrives for
 * the current tab.
 */
package com.jalmerio.ansquestion.view.activity

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import com.obdeno.common.util.ActivityLauncher
import com.obdeno.common.util.StringUtils
import com.jalmerio.ansquestion.R
import com.jalmerio.ansquestion.base.model.ConfigKeys
import com.jalmerio.ansquestion.base.model.UserSession
import com.jalmerio.ansquestion.base.view.tabs.BaseTabActivity
import com.jalmerio.ansquestion.model.ui.AppUiHelper
import com.jalmerio.ansquestion.model.ui.AppUtils
import com.jalmerio.ansquestion.view.activity.login.LoginActivity
import com.jalmerio.ansquestion.view.callback.IncomeTotalsListener
import com.jalmerio.ansquestion.view.fragments.MyIncomeFragment
import kotlinx.android.synthetic.main.activity_myincome.*

class MyIncomeActivity : BaseTabActivity(), IncomeTotalsListener {
    private var totalScore: String = ""
    private var totalMoney: String = ""
    // Shown as the header number on the money tab, so whole values keep a decimal: 12f shows as
    // 12.0.
    private var score: Float = 0.toFloat()

    override fun getLayoutResId() = R.layout.activity_myincome

    override fun initViews() {
        setToolbarTitle("")
        // Titles and fragments are added in the same order, so index 0 is the point tab and index
        // 1 is the money tab.
        titles.add("")
        titles.add("")
        mFragments.add(MyIncomeFragment(ConfigKeys.ConType.POINT.type))
        mFragments.add(MyIncomeFragment(ConfigKeys.ConType.MONEY.type))
        tv_to_withdrawl.setOnClickListener {
            WithdrawActivity.launch(this)
        }

        iv_share_wx_income.setOnClickListener { AppUiHelper.instance.shareInvite(this@MyIncomeActivity) }
    }

    override fun initData() {

        // If the type matches neither case, no page is selected. Because report also needs a
        // match, the header then stays unfilled.
        when (type) {
            ConfigKeys.ConType.POINT.type -> {
                selectPage(0)
                updateIncomeDisplay(0)
            }
            ConfigKeys.ConType.MONEY.type -> {
                selectPage(1)
                updateIncomeDisplay(1)
            }
        }
        //不能滚动
        pager.setNoScroll(true)

    }

    override fun onPageChanged(position: Int) {

        updateIncomeDisplay(position)

    }

    // Position 0 reads points from UserSession and the stored total score. Any other position
    // reads the stored score and total money. Each total is placed in the share text and is also
    // the keyword that AppUtils.highlightKeyword marks. The font is loaded from assets on every
    // call.
    fun updateIncomeDisplay(position: Int) {
        val typeface = Typeface.createFromAsset(this.assets, "fonts/din_condensed_bold.woff.ttf")
        tv_money_point_num.typeface = typeface
        var html: Spanned = Html.fromHtml("")
        if (position == 0) {
            tv_money_point_num.text = UserSession.getPoints()
            tv_money_point_num_mpt.text = ""
            html = StringUtils.fromHtml(AppUtils.highlightKeyword("", "${totalScore}个，炫耀一下", totalScore))
        } else {
            tv_money_point_num.text = score.toString()
            tv_money_point_num_mpt.text = ""
            html = StringUtils.fromHtml(AppUtils.highlightKeyword("", "${totalMoney}元，炫耀一下", totalMoney))
        }
        tv_myincome_share_mpt.text = html

    }


    companion object {
        /**
         * Opens the income screen with the tab type in the bundle when AppUtils.hasCachedFile() is
         * true, and goes to login otherwise.
         */
        fun start(context: Context, type: ConfigKeys.ConType) {
            if (AppUtils.hasCachedFile()) {
                val bundle = Bundle()
                bundle.putString(ConfigKeys.BundleKey.TAB_TYPE.key, type.type)
                ActivityLauncher.launch(context, MyIncomeActivity::class.java, false, bundle)
            } else {
                LoginActivity.launch(context)
            }
        }
    }

    override fun report(tabtype: String, totalScore: String, totalMoney: String, score: Float) {
        this.totalScore = totalScore
        this.totalMoney = totalMoney
        this.score = score
        // Totals from either tab are stored, but the header is redrawn only when the reporting tab
        // is this activity's type, so the other fragment's report leaves it unchanged.
        if (ConfigKeys.ConType.POINT.type == tabtype && tabtype == type) {
            updateIncomeDisplay(0)
        } else if (ConfigKeys.ConType.MONEY.type == tabtype && tabtype == type) {
            updateIncomeDisplay(1)
        }
    }
}
