package com.jalmerio.ansquestion.model.data

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.jalmerio.ansquestion.base.model.data.APIReturn
import com.jalmerio.ansquestion.view.adapter.MillionChallengeAdapter

/**
 * 百万挑战宝箱数据
 */
class AntiepidemicReturn : APIReturn() {
    var bonus: String = "" //累计获得余额
    var rebirth_card: String = "" //        复活卡余额 随机参数
    var myface_count: String = "" //        人脸识别总数 随机参数
    var invite_count: String = "" //        邀请人数 uinv随机参数
    /**
     * Counts arrive as strings. This one has no separators, so any digit grouping is added when it
     * is displayed.
     */
    var hisfacetotal: String = ""  //100万挑战实时总计人脸数（历史答对的总和）不带逗号
    var is_newuser: Int = 0  //是否新手引导
    var prize_btn_status: Int = 0  //发放奖励的状态 0默认 1刚点击 2已点击  x: 1闪退或刷新的情况，发放奖励按钮成不可点击，
    var game_btn_info: GameBtnInfo? = null //100万挑战游戏入口的状态信息
    var play_url: String = ""
    var rule_content: String = "" //        规则内容

    var mark_share: ShareInfo? = null //邀请01 分享 的文案信息
    var chance_info: ChanceInfo? = null //复活卡失败继续答题 提示信息

    var timelist: List<Timelist>? = null

    var today_rolldata: List<TodayRolldata>? = null//轮播用户

    var benlun_chance_balance: Int = 0

    var challenge_face_kefugive: Int = 0 //",    复活卡赠送"
    /**
     * Pairs with ChanceInfo.challenge_face_video, as its comment says.
     */
    var challenge_face_videobalance: Int = 0 // ",     看视频复活次数  0 不可以观看视频 1可以观看

    class TodayRolldata : APIReturn(), MultiItemEntity {
        /**
         * A fixed literal type; it must not clash with other item types in the same adapter.
         */
        override val itemType: Int
            get() = 259
        var user_nickname: String = "" //昵称
        var user_avatar: String = "" //头像
    }

    class ChanceInfo : APIReturn() {
        //challenge_face_kfkeyword",    客服自动回复关键词 用于弹出该关键字弹窗 由服务端关键词抹平活动期间冲突"
        var challenge_face_invitecishu: String = ""   //文案 几天下才能邀请2个人参与答题
        var challenge_face_alert: Int = 0 //是否弹出客服微信"
        var challenge_face_qrcode: String = ""//微信号图片
        var challenge_face_wx: String = "" //微信号
        var challenge_face_kf: Int = 0 //强制跳出客服图片"
        var challenge_face_video: Int =
            0 // "     是否可看视频 0不可以 1可以 对应接口challenge_face_videobalance字段"
        var challenge_face_videolimit: Int = 0 //是否视频上限 1已达上限"
        var challenge_face_kfkeyword: String = "" //",    客服关键词"

    }

    class Timelist : APIReturn(), MultiItemEntity {
        /**
         * Computed on every read: the list's single row type (257), which AntiepidemicAdapter
         * registers for its timeline rows.
         */
        override val itemType: Int
            get() = MillionChallengeAdapter.itemType

        var start: String = "" //开始时间 yyyy-MM-dddd
        var end: String = ""  //结束时间 yyyy-MM-dddd
        var status: Int = 0 //状态 0 正常 1 抢购成功 2已领取 4抢来奖励
        var starttime: Long = 0 //开始时间戳
        var endtime: Long = 0  //结束时间戳
        var num: String = ""   //今日所有用户的答案之和
        /**
         * Only filled when status is 2; expect an empty string otherwise.
         */
        var num_balance: String = "" //个人出款总和，只有status为2才返回这个
        var face_balance: Int = 0 //     人脸识别  个人人脸识别出款数，如果status为0或者1，就返回0
    }


    class GameBtnInfo : APIReturn() {
        var game_btn_status: Int = 0 //game_btn_status是100万挑战游戏入口的图片状态 0变灰 1变亮 2变暗
        var next_starttime: Long = 0 //下一场开始时间戳
        /**
         * Seconds remaining, whereas next_starttime is an absolute timestamp.
         */
        var juli_next_startsec: Long = 0 //",    距离下一场开始秒数"
    }
}
