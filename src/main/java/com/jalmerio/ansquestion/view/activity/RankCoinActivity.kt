/*
 * Shows the coin ranking in two tabs, today's coin ranking and yesterday's award ranking, each a
 * RankFragment built with a Coin ConType string, plus buttons that open the coin rule page and
 * MyAwardCoinActivity. launch puts the chosen ConType in the bundle, and initData compares it with
 * type to pick the starting tab. Tab changes do nothing here, and values passed to notifyValue go
 * straight to the inherited handler, so this screen draws no podium itself.
 */
package com.jalmerio.ansquestion.view.activity

import android.content.Context
import android.os.Bundle
import com.statusbar.util.StatusBarUtils
import com.obdeno.common.util.ActivityLauncher
import com.jalmerio.ansquestion.R
import com.jalmerio.ansquestion.base.model.AppConstants
import com.jalmerio.ansquestion.base.model.ConfigKeys as Constant
import com.jalmerio.ansquestion.base.model.WebSchemeRedirect
import com.jalmerio.ansquestion.base.view.tabs.BaseTabActivity
import com.jalmerio.ansquestion.model.data.ret.RankRet
import com.jalmerio.ansquestion.model.ui.AppUiHelper
import com.jalmerio.ansquestion.model.ui.AppUtils
import com.jalmerio.ansquestion.view.activity.login.LoginActivity
import com.jalmerio.ansquestion.view.callback.ValueListener
import com.jalmerio.ansquestion.view.fragments.RankFragment as RankListFragment
import kotlinx.android.synthetic.main.activity_rank_coin.*

class RankCoinActivity : BaseTabActivity(),ValueListener{


    private var rankCoinInfos: List<RankRet.RankCoinInfo> = arrayListOf()
    private var loadPending = true


    // Titles and fragments are added in matching order, so page 0 is today's coin list and page 1
    // is yesterday's award list.
    override fun initViews() {

        hideToolbar()
        StatusBarUtils.setTranslucentForView(this,0,rank_coin_toolbar)
        StatusBarUtils.setLightMode(this)

        titles.add("今日金币排行")
        titles.add("昨日获奖排行")
        mFragments.add(RankListFragment(Constant.ConType.Coin_today.type))
        mFragments.add(RankListFragment(Constant.ConType.Coin_yesterday.type))
        iv_rank_coin_rule.setOnClickListener {
            // Passes this activity and the fixed coin rule URL to WebSchemeRedirect, which decides
            // how the page is opened.
            WebSchemeRedirect.handleWebClick(this, AppConstants.WebUrls.coinRuleUrl)
        }
        iv_rank_coin_award.setOnClickListener {
            MyAwardCoinActivity.start(this)
        }
        iv_back.setOnClickListener {
            finish()
        }
    }

    // Left empty, so changing tabs pushes no fragment data to notifyValue.
    override fun onPageChanged(position: Int) {

    }

    override fun getLayoutResId(): Int = R.layout.activity_rank_coin

    // If type matches neither Coin value, no page is selected here and the pager keeps the page
    // the base class shows.
    override fun initData(){
        // 根据进入不同tab显示不同的页面

        if (type == Constant.ConType.Coin_today.type){
            selectPage(0)
        }else if (type == Constant.ConType.Coin_yesterday.type){
            selectPage(1)
        }
        pager.setNoScroll(false)
        AppUiHelper.styleTabsWithDivider(tabs, resources, true, false)
    }


    // Hands every value to the inherited notifyValue; this class adds no handling of its own.
    override fun notifyValue(anyObject: Any) {
        super.notifyValue(anyObject)
    }

    companion object {
        /** 启动排行金币 */
        fun launch(context: Context, conType: Constant.ConType = Constant.ConType.Coin_today) {
            // conType defaults to Coin_today; without a cached file the login screen opens instead
            // of this activity.
            if (AppUtils.hasCachedFile()) {

                val bundle = Bundle()
                bundle.putString(Constant.BundleKey.TAB_TYPE.key, conType.type)
                ActivityLauncher.start(context, RankCoinActivity::class.java, false, bundle)

            } else {
                LoginActivity.launch(context)
            }
        }
    }

}
