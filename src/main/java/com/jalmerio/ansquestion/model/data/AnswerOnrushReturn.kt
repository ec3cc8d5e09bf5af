package com.jalmerio.ansquestion.model.data

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.jalmerio.ansquestion.base.model.data.APIReturn
import com.jalmerio.ansquestion.view.adapter.AnswerOnrushAdapter

class AnswerOnrushReturn : APIReturn() {


    var total_user: Int = 0//参与人数
    var join: Int = 0//0没参与 1已参与
    var total_coin: String = ""//累计奖励
    var ticket: Int = 0//复活卡
    var time: Long = 0//持用时间
    var list: MutableList<ListData> = arrayListOf()

    /**
     * Null when the response has no rank block, so check it before reading rank.
     */
    var today_rank: TodayRank? = null
    var yesterday_prize: YesterdayPrize? = null

    class TodayRank : APIReturn() {
        var rank: Int = 0//自己当前排名
        var coin: String = ""//当前排名能获得的奖励，客户端目前不需要显示这个，但是需要返回这个数据
        var date: String = ""
        var answer: String = ""
    }


    class YesterdayPrize : APIReturn() {
        var rank: Int = 0//昨日排名
        var coin: String = ""//昨日领取奖励
        var date: String = ""
        var status: Int = 0
    }


    class ListData : APIReturn(), MultiItemEntity {
        /**
         * Read from AnswerOnrushAdapter.typeItem when the item is built; because it is a var, a
         * row's type can be changed afterwards.
         */
        override var itemType: Int = AnswerOnrushAdapter.typeItem
        var rank_id: Int = 0// 排行
        var avatar: String = ""// 头像
        var nick_name: String = ""// 昵称
        var get_value: String = ""// 获得数量
        var coin: String = ""//  固定为'0'
    }
}
