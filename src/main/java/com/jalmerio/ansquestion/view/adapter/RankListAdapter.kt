/*
 * Binds leaderboard rows of three kinds into a RecyclerView through BaseMultiItemQuickAdapter:
 * each item's type picks a registered layout, and convert sends the holder to one binding branch.
 * Answer rows and coin rows each take one RankRet.RankCoinInfo. The top-two type takes an
 * ItemGroup whose children fill three podium slots. The companion's type values are the shared
 * keys between the list builder and this adapter. Items must carry the values the getters return,
 * and the init registrations must exist before any row is bound.
 */
package com.jalmerio.ansquestion.view.adapter

import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.facebook.drawee.view.SimpleDraweeView
import com.obdeno.common.image.ImageLoader
import com.obdeno.common.image.callback.BaseBitmapListener
import com.jalmerio.ansquestion.R
import com.jalmerio.ansquestion.model.data.ItemGroup
import com.jalmerio.ansquestion.model.data.ret.RankRet

class RankListAdapter(list: MutableList<MultiItemEntity>?) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(list) {


    /**
     * Type keys are private vars exposed only through getters, so outside code can read them but
     * not reassign them. Each must differ from the others, because one value keys both the layout
     * registration and the binding branch.
     */
    companion object {
        private var answerItemType = 7
        fun getAnswerItemType() = answerItemType
        private var coinItemType = 8;
        fun getCoinItemType() = coinItemType
        private var topTwoCoinItemType = 9;
        fun getTopTwoCoinItemType() = topTwoCoinItemType
    }

    init {
        // Registering in init maps every type key to its layout before the base adapter creates
        // the first holder for that type.
        addItemType(answerItemType, R.layout.vh_rank_answer_item)
        addItemType(coinItemType, R.layout.vh_rank_coin)
        addItemType(topTwoCoinItemType, R.layout.vh_rank_coin_top2)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        convertItem(helper, item)
    }

    /**
     * Branches on the holder's view type, which the base adapter takes from the item's type, then
     * casts the item to the model that branch expects. An item whose class does not match its type
     * makes the `as` cast throw ClassCastException.
     */
    protected fun convertItem(helper: BaseViewHolder, item: MultiItemEntity) {

        var itemViewType = helper.itemViewType
        if (itemViewType == answerItemType) {
            // Answer rows load the avatar URI into the Fresco view and append 题 to get_value, so a
            // get_value of 12 shows as "12题".
            var item = item as RankRet.RankCoinInfo
            helper.setText(R.id.tv_serial_num, item.rank_id)
            helper.getView<SimpleDraweeView>(R.id.sdv_onrush_award).setImageURI(item.avatar)
            helper.setText(R.id.tv_onrush_award_name, item.nick_name)
            helper.setText(R.id.tv_onrush_award_subject, "${item.get_value}题")
            helper.setText(R.id.tv_ranking_money_one, item.coin)

        } else if (itemViewType == topTwoCoinItemType) {
            // Unchecked cast of the group's children; the three podium slots read entries 0, 1 and
            // 2 in that order.
            var list = (item as ItemGroup).children as MutableList<RankRet.RankCoinInfo>

            var imageOne = helper.getView<ImageView>(R.id.sdv_ranking_one)
            var nameOne = helper.getView<TextView>(R.id.tv_ranking_name_one)
            var redOne = helper.getView<TextView>(R.id.tv_ranking_red_one)
            var redIconOne = helper.getView<ImageView>(R.id.iv_ranking_red_one)
            var moneyOne = helper.getView<TextView>(R.id.tv_ranking_money_one)

            var imageTwo = helper.getView<ImageView>(R.id.sdv_ranking_two)
            var nameTwo = helper.getView<TextView>(R.id.tv_ranking_name_two)
            var redTwo = helper.getView<TextView>(R.id.tv_ranking_red_two)
            var redIconTwo = helper.getView<ImageView>(R.id.iv_ranking_red_two)
            var moneyTwo = helper.getView<TextView>(R.id.tv_ranking_money_two)

            var imageThree = helper.getView<ImageView>(R.id.sdv_ranking_three)
            var nameThree = helper.getView<TextView>(R.id.tv_ranking_name_three)
            var redThree = helper.getView<TextView>(R.id.tv_ranking_red_three)
            var redIconThree = helper.getView<ImageView>(R.id.iv_ranking_red_three)
            var moneyThree = helper.getView<TextView>(R.id.tv_ranking_money_three)


            // Each slot below is either filled from its list entry or reset to placeholders. The
            // reset matters because holders are recycled and would otherwise keep the previous
            // row's avatar, name and amounts. With two children, slots one and two are filled, and
            // slot three shows the default icon, an empty name, "奖励 ¥0" and "0".
            if (list.size > 0) {
                if (list.size >= 1) {
                    var rankInfo = list[0]

                    // The avatar is requested as a Bitmap and put on the slot from onSuccess. When
                    // avatar is empty, the next line also sets the default icon.
                    ImageLoader.loadBitmap(rankInfo.avatar, object : BaseBitmapListener<Bitmap>() {
                        override fun onSuccess(uri: Uri, bitmap: Bitmap) {
                            imageOne.setImageBitmap(bitmap)
                        }

                    })
                    if (TextUtils.isEmpty(rankInfo.avatar)) imageOne.setImageResource(R.mipmap.ic_ranking_defalut_icon)
                    nameOne.text = rankInfo.nick_name
                    // Type 1 shows the reward with a ¥ sign and the red-bag icon; any other type
                    // shows the bare number with the coin icon. For example, praise 5 gives "奖励
                    // ¥5" for type 1 and "奖励 5" otherwise.
                    if (rankInfo.type == 1) {
                        redOne.text = "奖励 ¥${rankInfo.praise}"
                        redIconOne.setImageResource(R.mipmap.ic_money_redbag)
                    } else {
                        redOne.text = "奖励 ${rankInfo.praise}"
                        redIconOne.setImageResource(R.mipmap.ic_money_icon)
                    }
                    // The podium's large figure is get_value, whereas the answer row shows coin in
                    // the view with the same id.
                    moneyOne.text = rankInfo.get_value
                } else {
                    imageOne.setImageResource(R.mipmap.ic_ranking_defalut_icon)
                    nameOne.text = ""
                    redOne.text = "奖励 ¥0"
                    moneyOne.text = "0"
                }
                // Slots two and three follow slot one's rules, each with its own views and list
                // index.
                if (list.size >= 2) {
                    var rankInfo = list[1]
                    ImageLoader.loadBitmap(rankInfo.avatar, object : BaseBitmapListener<Bitmap>() {
                        override fun onSuccess(uri: Uri, bitmap: Bitmap) {
                            imageTwo.setImageBitmap(bitmap)
                        }

                    })
                    if (TextUtils.isEmpty(rankInfo.avatar)) imageTwo.setImageResource(R.mipmap.ic_ranking_defalut_icon)
                    nameTwo.text = rankInfo.nick_name
                    if (rankInfo.type == 1) {
                        redTwo.text = "奖励 ¥${rankInfo.praise}"
                        redIconTwo.setImageResource(R.mipmap.ic_money_redbag)
                    } else {
                        redTwo.text = "奖励 ${rankInfo.praise}"
                        redIconTwo.setImageResource(R.mipmap.ic_money_icon)
                    }
                    moneyTwo.text = rankInfo.get_value
                } else {
                    imageTwo.setImageResource(R.mipmap.ic_ranking_defalut_icon)
                    nameTwo.text = ""
                    redTwo.text = "奖励 ¥0"
                    moneyTwo.text = "0"
                }
                if (list.size >= 3) {
                    var rankInfo = list[2]

                    ImageLoader.loadBitmap(rankInfo.avatar, object : BaseBitmapListener<Bitmap>() {
                        override fun onSuccess(uri: Uri, bitmap: Bitmap) {
                            imageThree.setImageBitmap(bitmap)
                        }

                    })
                    if (TextUtils.isEmpty(rankInfo.avatar)) imageThree.setImageResource(R.mipmap.ic_ranking_defalut_icon)
                    nameThree.text = rankInfo.nick_name
                    if (rankInfo.type == 1) {
                        redThree.text = "奖励 ¥${rankInfo.praise}"
                        redIconThree.setImageResource(R.mipmap.ic_money_redbag)
                    } else {
                        redThree.text = "奖励 ${rankInfo.praise}"
                        redIconThree.setImageResource(R.mipmap.ic_money_icon)
                    }
                    moneyThree.text = rankInfo.get_value
                } else {
                    imageThree.setImageResource(R.mipmap.ic_ranking_defalut_icon)
                    nameThree.text = ""
                    redThree.text = "奖励 ¥0"
                    moneyThree.text = "0"
                }
            } else {
                // An empty child list resets all three slots to the placeholder state.
                imageOne.setImageResource(R.mipmap.ic_ranking_defalut_icon)
                nameOne.text = ""
                redOne.text = "奖励 ¥0"
                moneyOne.text = "0"

                imageTwo.setImageResource(R.mipmap.ic_ranking_defalut_icon)
                nameTwo.text = ""
                redTwo.text = "奖励 ¥0"
                moneyTwo.text = "0"

                imageThree.setImageResource(R.mipmap.ic_ranking_defalut_icon)
                nameThree.text = ""
                redThree.text = "奖励 ¥0"
                moneyThree.text = "0"

            }


        } else if (itemViewType == coinItemType) {
            // Coin rows show get_value as the total and use the same type-1 rule as the podium,
            // but with a colon. For example, type 1 with praise 5 gives "奖励:¥5", and any other
            // type gives "奖励:5".
            var item = item as RankRet.RankCoinInfo
            helper.getView<SimpleDraweeView>(R.id.sdv_rank_coin).setImageURI(item.avatar)
            helper.setText(R.id.tv_serial_num, item.rank_id)
            helper.setText(R.id.tv_rank_coin_name, item.nick_name.toString())
            helper.setText(R.id.tv_total_coin, item.get_value.toString())
            var tvPraise = helper.getView<TextView>(R.id.tv_rank_coin_red)
            var ivMoney = helper.getView<ImageView>(R.id.iv_money_icon)

            if (item.type == 1) {
                ivMoney.setImageResource(R.mipmap.ic_money_redbag)
                helper.setText(R.id.tv_rank_coin_red, "奖励:¥${item.praise}")
            } else {
                ivMoney.setImageResource(R.mipmap.ic_money_icon)
                helper.setText(R.id.tv_rank_coin_red, "奖励:${item.praise}")
            }
        }

    }


}
