/*
 * Defines a fixed set of trackable user actions as enum constants, such as app start, login taps,
 * answer and cash-out screens, challenge sharing and ranking entries. Each constant carries two
 * strings set once by the constructor: a code and a readable Chinese label. Callers read the code
 * through getCode; the type has no other behaviour. Adding an event means adding one constant with
 * its two strings before the closing semicolon.
 */
package com.jalmerio.ansquestion.model;

/**
 * For every constant listed here the code string is spelled exactly like the constant's name, so
 * getCode and name() currently return the same text. They diverge if a constant is renamed without
 * changing its code, and the code is the value getCode hands out. The order of the constants
 * matters only to ordinal() and values(), not to the codes.
 */
public enum TrackEvent {

    /**
     * 启动应用
     **/
    Start_App("Start_App", "启动应用"),
    /**
     * 新用户启动应用
     **/
    New_Start_App("New_Start_App", "新用户启动应用"),
    /**
     * 点击微信登录按钮
     **/
    Login_Weixin_Click("Login_Weixin_Click", "点击微信登录按钮"),
    /**
     * 点击发送验证码按钮
     **/
    Login_Send_Code("Login_Send_Code", "点击发送验证码按钮"),
    /**
     * 点击设置按钮
     **/
    Set_Up_Click("Set_Up_Click", "点击设置按钮"),
    /**
     * 点击修改个人资料
     **/
    Personal_Data_Click("Personal_Data_Click", "点击修改个人资料"),

    /**
     * 答题
     */
    Answer("Answer", "答题"),
    /**
     * 赚钱
     */
    Make_Money("Make_Money", "赚钱"),
    /**
     * 游戏
     */
    Game("Game", "游戏"),
    /**
     * 我的
     */
    Mine("Mine", "我的"),
    /**
     * 开始赚现金
     */
    Start_Make_Money("Start_Make_Money", "开始赚现金"),
    /**
     * 获取答题卡
     */
    Get_Answers("Get_Answers", "获取答题卡"),
    /**
     * 答题详情页面获取答题卡
     */
    Answer_Page_Get_Answers("Answer_Page_Get_Answers", "答题详情页面获取答题卡"),
    /**
     * 邀请好友活动
     */
    Invite_Friends("Invite_Friends", "邀请好友活动"),
    /**
     * 如何赚钱
     */
    How_Make_Money("How_Make_Money", "如何赚钱"),
    /**
     * 兑换现金
     */
    Cash_Conversion("Cash_Conversion", "兑换现金"),
    /**
     * 提现
     */
    Cash_Withdrawal("Cash_Withdrawal", "提现"),
    /**
     * 立即兑换
     */
    Redeem_Now("Redeem_Now", "立即兑换"),
    /**
     * 分享给好友
     */
    Share_Friends("Share_Friends", "分享给好友"),
    /**
     * 提示
     */
    Tips("Tips", "提示"),
    /**
     * 观看完整视频奖励翻倍
     */
    Bonus_Doubles("Bonus_Doubles", "观看完整视频奖励翻倍"),
    /**
     * 观看完整视频免费抽奖
     */
    Free_Lottery("Free_Lottery", "观看完整视频免费抽奖"),
    /**
     * 放弃加倍奖励
     */
    Give_Up_Double_Reward("Give_Up_Double_Reward", "放弃加倍奖励"),
    /**
     * 现金红包开
     */
    Cash_Bonus("Cash_Bonus", "现金红包开"),


    /**
     * 口罩开始挑战
     */
    Mask_Challenge("Mask_Challenge", "口罩开始挑战"),
    /**
     * 邀请好友获得口罩
     */
    Invite_Friends_masks("Invite_Friends_masks", "邀请好友获得口罩"),
    /**
     * 邀请好友人数按钮
     */
    Invite_Friends_Button("Invite_Friends_Button", "邀请好友人数按钮"),
    /**
     * 我的奖品炫耀按钮
     */
    Show_Button("Show_Button", "我的奖品炫耀按钮"),
    /**
     * 挑战成功分享
     */
    Challenge_Success_Sharing("Challenge_Success_Sharing", "挑战成功分享"),
    /**
     * 挑战失败分享
     */
    Challenge_Failure_Sharing("Challenge_Failure_Sharing", "挑战失败分享"),

    /**
     * 首页热门活动
     */
    Popular_activities("Popular_activities","首页热门活动"),
    /**
     * 额外奖励邀请好友来玩
     */
    Invite_friends_to_play("Invite_friends_to_play","额外奖励邀请好友来玩"),
    /**
     * 添加客服送挑战机会
     */
    Customer_service_opportunities("Customer_service_opportunities","添加客服送挑战机会"),
    /**
     *观看小视频
     */
    Watch_small_video("Watch_small_video","观看小视频"),
    /**
     *挑战赛领取挑战数悬浮
     */
    Receive_challenge_suspension("Receive_challenge_suspension","挑战赛领取挑战数悬浮"),
    /**
     *奖品页邀请3个好友送口罩
     */
    Prize_page_invites_masks("Prize_page_invites_masks","奖品页邀请3个好友送口罩"),
    /**
     * 首页免费领口罩悬浮
     */
    Free_mask_suspension("Free_mask_suspension","首页免费领口罩悬浮 "),


    /**
     * 首页邀请赠送答题卡
     */
    Home_free_answer_card("Home_free_answer_card","首页邀请赠送答题卡1.1.4"),
    /**
     * 首页金币排行榜
     */
    Home_gold_ranking("Home_gold_ranking","首页金币排行榜入口1.1.4"),
    /**
     * 赠送答题卡分享邀请好友
     */
    Free_answer_card_Invite_friends("Free_answer_card_Invite_friends","赠送答题卡分享邀请好友1.1.4"),
    /**
     *活动弹窗
     */
    Movable_window("Movable_window","活动弹窗1.1.3"),
    /**
     * 答题冲榜看视频免费报名
     */
    Watch_videos_free_registration("Watch_videos_free_registration","答题冲榜看视频免费报名1.1.4"),
    /**
     * 答题冲榜立即答题冲榜
     */
    Answer_questions_immediately("Answer_questions_immediately","答题冲榜立即答题冲榜1.1.4"),

    /**
     * 答题冲榜奖励分配
     */
    Reward_distribution("Reward_distribution","答题冲榜奖励分配1.1.4"),

    /**
     * 答题冲榜免费报名悬浮
     */
    Free_registration_suspension("Free_registration_suspension","答题冲榜免费报名悬浮1.1.4"),
    /**
     * 答题冲榜报名成功金币奖励翻倍
     */
    Successful_registration_double_gold("Successful_registration_double_gold","答题冲榜报名成功金币奖励翻倍1.1.4"),

    /**
     * 答题冲榜报名下一期
     */
    Sign_up_next_issue("Sign_up_next_issue","答题冲榜报名下一期1.1.4"),
    /**
     * 答题冲榜邀请赠送答题卡
     */
    Rush_free_answer_card("Rush_free_answer_card","答题冲榜邀请赠送答题卡1.1.4"),
    /**
     * 答题冲榜查看更多排名
     */
    See_more_rankings("See_more_rankings","答题冲榜查看更多排名1.1.4"),

    /**
     * 弹窗不需要答题卡
     */
    mtgdownloads("mtgdownloads","弹窗不需要答题卡1.1.7"),
    /**
     * 弹窗获取答题卡
     */
    Get_answer_card("Get_answer_card","弹窗获取答题卡1.1.7"),
    /**
     * 答题卡详情页面任务
     */
    Answer_sheet_details_page("Answer_sheet_details_page","答题卡详情页面任务1.1.7"),
    /**
     * 答题分类挑战
     */
    Answer_classification("Answer_classification","答题分类挑战1.1."),
    /**
     * 首页浮动图标活动入口
     */
    Floating_icon_activity_entry("Floating_icon_activity_entry","首页浮动图标活动入口1.1.7"),
    /**
     * 首页获取答题卡任务入口
     */
    Answer_sheet_task_entry("Answer_sheet_task_entry","首页获取答题卡任务入口1.1.7");


    /**
     * Identifier returned by getCode. It is stored as its own string rather than derived from
     * name(), so it stays fixed when the Java constant is renamed.
     */
    private String code;
    /**
     * Readable Chinese label, stored exactly as written in the constant list, including any suffix
     * or spacing; no method of this type returns it.
     */
    private String description;

    /**
     * Enum constructors run once per constant when the class is first loaded, so both fields keep
     * their values for the life of the process even though they are not declared final.
     */
    TrackEvent(String code, String description) {
        this.code = code;
        this.description = description;
    }

    /**
     * Returns the stored code, which for every constant above equals the constant name; for
     * example, Start_App gives "Start_App" and mtgdownloads gives "mtgdownloads".
     */
    public String getCode() {
        return code;
    }
}
