/*
 * Shows the answer-count ranking in two tabs, today and yesterday, each a RankFragment built with
 * a ConType type string, and fills a three-slot podium from the list it receives through
 * notifyValue. launch stores the chosen ConType in the bundle, initData reads it back as type and
 * selects the matching tab, and onPageChanged sends the selected fragment's rankListObject to
 * notifyValue. loadPending acts as a one-shot gate: notifyValue draws only while it is true and
 * clears it on entry, so only the first value after each reset is drawn.
 */
package com.jalmerio.ansquestion.view.activity

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.statusbar.util.StatusBarUtils
import com.obdeno.common.image.ImageLoader
import com.obdeno.common.image.callback.BaseBitmapListener
import com.obdeno.common.util.ActivityLauncher
import com.obdeno.common.util.Logger
import com.jalmerio.ansquestion.R
import com.jalmerio.ansquestion.base.model.ConfigKeys as Constant
import com.jalmerio.ansquestion.base.view.tabs.BaseTabActivity
import com.jalmerio.ansquestion.model.data.ret.RankRet
import com.jalmerio.ansquestion.model.ui.AppUiHelper
import com.jalmerio.ansquestion.model.ui.AppUtils
import com.jalmerio.ansquestion.view.activity.login.LoginActivity
import com.jalmerio.ansquestion.view.callback.ValueListener
import com.jalmerio.ansquestion.view.fragments.RankFragment as RankListFragment
import kotlinx.android.synthetic.main.activity_rank_ans.*

class RankAnswerActivity : BaseTabActivity(),ValueListener{


    // Holds the list last accepted by notifyValue; each accepted value replaces it and is never
    // merged with it.
    private var rankCoinInfos: List<RankRet.RankCoinInfo> = arrayListOf()
    // Starts true so the first value that arrives is drawn; onPageChanged sets it true again on
    // every tab change.
    private var loadPending = true

    // Titles and fragments are added in the same order, so page 0 is today and page 1 is
    // yesterday; selectPage in initData and the position in onPageChanged rely on this pairing.
    override fun initViews() {

        hideToolbar()
        StatusBarUtils.setTranslucentForView(this,0,rank_ans_toolbar)
        StatusBarUtils.setLightMode(this)

        titles.add("今日答题榜")
        titles.add("昨日答题榜")
        mFragments.add(RankListFragment(Constant.ConType.Rank_ans_today.type))
        mFragments.add(RankListFragment(Constant.ConType.Rank_ans_yesterday.type))
        iv_back.setOnClickListener {
            finish()
        }
    }

    override fun onPageChanged(position: Int) {
        // Opens the gate before pushing the selected tab's list, so the new tab's data is drawn
        // whether or not the previous list was rendered.
        loadPending = true
       // If the fragment's object is not a MutableList, notifyValue still closes the gate but
       // draws nothing.
       notifyValue((mFragments[position]as RankListFragment).rankListObject )
        Logger.log("tab________onMyPageSelected :$position")
    }

    override fun getLayoutResId(): Int = R.layout.activity_rank_ans

    override fun initData(){
        // 根据进入不同tab显示不同的页面

        if (type == Constant.ConType.Rank_ans_today.type){
            // If type matches neither value, no page is selected here and the pager keeps the page
            // the base class shows.
            selectPage(0)
        }else if (type == Constant.ConType.Rank_ans_yesterday.type){
            selectPage(1)
        }
        pager.setNoScroll(true)
        AppUiHelper.styleTabsPurple(tabs, resources, true, false)
    }


    // Fills slots one to three from indexes 0 to 2; any rank without an entry is reset to the
    // default icon, an empty name, "0题" and "0".
    override fun notifyValue(anyObject: Any) {
        if (loadPending) {
            loadPending = !loadPending
            if (anyObject is MutableList<*>) {
                // Only the outer list type was checked; each element is treated as a RankCoinInfo
                // when its fields are read below.
                rankCoinInfos = anyObject as MutableList<RankRet.RankCoinInfo>
                Logger.log("tab________currentItem :" + pager.currentItem)
                Logger.log("tab________list.size :" + rankCoinInfos.size)

                if (rankCoinInfos.isNotEmpty()) {
                    if (rankCoinInfos.size>=1){
                        // Loading runs through a callback, and only onSuccess is overridden here,
                        // so the slot's image changes only when a bitmap arrives.
                        ImageLoader.loadBitmap(rankCoinInfos[0].avatar,object : BaseBitmapListener<Bitmap>(){
                            override fun onSuccess(uri: Uri, bitmap: Bitmap) {
                                sdv_ranking_one.setImageBitmap(bitmap)
                            }
                        })

                        // Checked right after the load is requested, so an empty avatar shows the
                        // default icon; get_value is shown with the "题" suffix and coin is shown
                        // as given.
                        if (TextUtils.isEmpty(rankCoinInfos[0].avatar))  sdv_ranking_one.setImageResource(R.mipmap.ic_ranking_coin_defalut_icon)
                        tv_ranking_name_one.text = rankCoinInfos[0].nick_name
                        tv_ranking_subject_one.text = rankCoinInfos[0].get_value.toString()+"题"
                        tv_ranking_money_one.text = rankCoinInfos[0].coin
                    }else{
                        sdv_ranking_one.setImageResource(R.mipmap.ic_ranking_coin_defalut_icon)
                        tv_ranking_name_one.text = ""
                        tv_ranking_subject_one.text = "0题"
                        tv_ranking_money_one.text = "0"
                    }
                    // Example: a list of 2 fills slots one and two, and the else branch for slot
                    // three resets it to defaults.
                    if (rankCoinInfos.size>=2){
                        ImageLoader.loadBitmap(rankCoinInfos[1].avatar,object : BaseBitmapListener<Bitmap>(){
                            override fun onSuccess(uri: Uri, bitmap: Bitmap) {
                                sdv_ranking_two.setImageBitmap(bitmap)
                            }
                        })

                        if (TextUtils.isEmpty(rankCoinInfos[1].avatar))  sdv_ranking_two.setImageResource(R.mipmap.ic_ranking_coin_defalut_icon)

                        tv_ranking_name_two.text = rankCoinInfos[1].nick_name
                        tv_ranking_subject_two.text = rankCoinInfos[1].get_value.toString()+"题"
                        tv_ranking_money_two.text = rankCoinInfos[1].coin
                    }else{
                        sdv_ranking_two.setImageResource(R.mipmap.ic_ranking_coin_defalut_icon)
                        tv_ranking_name_two.text = ""
                        tv_ranking_subject_two.text = "0题"
                        tv_ranking_money_two.text = "0"
                    }

                    if (rankCoinInfos.size>=3){
                        ImageLoader.loadBitmap(rankCoinInfos[2].avatar,object : BaseBitmapListener<Bitmap>(){
                            override fun onSuccess(uri: Uri, bitmap: Bitmap) {
                                sdv_ranking_three.setImageBitmap(bitmap)
                            }
                        })

                        if (TextUtils.isEmpty(rankCoinInfos[2].avatar))  sdv_ranking_three.setImageResource(R.mipmap.ic_ranking_coin_defalut_icon)
                        tv_ranking_name_three.text = rankCoinInfos[2].nick_name
                        tv_ranking_subject_three.text = rankCoinInfos[2].get_value.toString()+"题"
                        tv_ranking_money_three.text = rankCoinInfos[2].coin
                    }else{
                        sdv_ranking_three.setImageResource(R.mipmap.ic_ranking_coin_defalut_icon)
                        tv_ranking_name_three.text = ""
                        tv_ranking_subject_three.text = "0题"
                        tv_ranking_money_three.text = "0"
                    }

                } else {
                    // An empty list resets all three slots, clearing whatever an earlier tab drew.
                    sdv_ranking_one.setImageResource(R.mipmap.ic_ranking_coin_defalut_icon)
                    tv_ranking_name_one.text = ""
                    tv_ranking_subject_one.text = "0题"
                    tv_ranking_money_one.text = "0"

                    sdv_ranking_two.setImageResource(R.mipmap.ic_ranking_coin_defalut_icon)
                    tv_ranking_name_two.text = ""
                    tv_ranking_subject_two.text = "0题"
                    tv_ranking_money_two.text = "0"

                    sdv_ranking_three.setImageResource(R.mipmap.ic_ranking_coin_defalut_icon)
                    tv_ranking_name_three.text = ""
                    tv_ranking_subject_three.text = "0题"
                    tv_ranking_money_three.text = "0"
                }
            }
        }
    }


    companion object {
        /** 启动 答题排行榜 */
        fun launch(context: Context, conType: Constant.ConType = Constant.ConType.Rank_ans_today) {
            // When hasCachedFile returns false, the bundle is never built and the login screen
            // opens instead.
            if (AppUtils.hasCachedFile()) {

                val bundle = Bundle()
                // initData compares type against this type to pick the starting tab.
                bundle.putString(Constant.BundleKey.TAB_TYPE.key, conType.type)
                ActivityLauncher.start(context, RankAnswerActivity::class.java, false, bundle)

            } else {
                LoginActivity.launch(context)
            }
        }
    }

}
