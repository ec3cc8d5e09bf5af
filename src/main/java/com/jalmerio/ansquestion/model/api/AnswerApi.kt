package com.jalmerio.ansquestion.model.api

import com.obdeno.common.proxy.ResultCallback
import com.obdeno.common.proxy.annotation.MethodKey
import com.obdeno.common.proxy.annotation.MethodTag
import com.obdeno.common.proxy.annotation.Marker
import com.obdeno.common.proxy.annotation.ParamKey
import com.obdeno.common.proxy.annotation.ParamLabel
import com.obdeno.common.proxy.annotation.ParamName
import com.jalmerio.ansquestion.base.model.data.CheckVersionReturn
import com.jalmerio.ansquestion.model.data.ActivityInfoReturn
import com.jalmerio.ansquestion.model.data.AdResultListInfo
import com.jalmerio.ansquestion.model.data.AnswerCategoryReturn
import com.jalmerio.ansquestion.model.data.AnswerOnrushReturn
import com.jalmerio.ansquestion.model.data.AntiepidemicReturn
import com.jalmerio.ansquestion.model.data.CommonInitStartReturn
import com.jalmerio.ansquestion.model.data.FirstAlertReturn
import com.jalmerio.ansquestion.model.data.LuckInfo
import com.jalmerio.ansquestion.model.data.MillionChallengeReturn
import com.jalmerio.ansquestion.model.data.MyAwardCoinReturn
import com.jalmerio.ansquestion.model.data.MyAwardReturn
import com.jalmerio.ansquestion.model.data.MyPrizeReturn
import com.jalmerio.ansquestion.model.data.QuesData
import com.jalmerio.ansquestion.model.data.ResultListInfo
import com.jalmerio.ansquestion.model.data.Taskdrawpoint
import com.jalmerio.ansquestion.model.data.ThirdListAdReturn
import com.jalmerio.ansquestion.model.data.UploadAvatarReturn
import com.jalmerio.ansquestion.model.data.UserInfoReturn
import com.jalmerio.ansquestion.model.data.ret.AdListReturn
import com.jalmerio.ansquestion.model.data.ret.AnsExtraRewardReturn
import com.jalmerio.ansquestion.model.data.ret.AnswerCardReturn
import com.jalmerio.ansquestion.model.data.ret.AnswerInfoReturn
import com.jalmerio.ansquestion.model.data.ret.BoonReturn
import com.jalmerio.ansquestion.model.data.ret.CardTaskReturn
import com.jalmerio.ansquestion.model.data.ret.CashConfigureRetrun
import com.jalmerio.ansquestion.model.data.ret.ChallengeReturn
import com.jalmerio.ansquestion.model.data.ret.HomeInfoReturn
import com.jalmerio.ansquestion.model.data.ret.MyIncomeRet
import com.jalmerio.ansquestion.model.data.ret.RankRet
import com.jalmerio.ansquestion.model.data.ret.WithdrawRecordRet

/**
 * Each method only declares an endpoint; the ResultCallback type sets what the response data is
 * decoded into. Every MethodTag method here takes ParamKey arguments and every MethodKey method
 * takes ParamLabel arguments, so change the method and parameter annotations together when moving
 * an endpoint.
 */
interface AnswerApi {
    /**
     * Takes the same number, code and invite_code keys as the phone login, but returns a plain
     * string instead of UserInfoReturn.
     */
    @MethodTag(value = "bind_phone/auth")
    fun bindPhone(@ParamKey(key = "number") phoneNumber: String,
                  @ParamKey(key = "code") smsCode: String,
                  @ParamKey(key = "invite_code") inviteCode: String,
                  callback: ResultCallback<String>): ApiRequest

    /**
     * The callback is typed Void, so success carries no data; only a failure gives the caller
     * anything to read.
     */
    @MethodTag(value = "bind_phone/get_sms")
    fun sendBindPhoneSms(@ParamKey(key = "number") phoneNumber: String,
                         callback: ResultCallback<Void>): ApiRequest

    //绑定微信
    @MethodTag(value = "bind_weixin")
    fun bindWeixin(@ParamKey(key = "code") code: String,
                   callback: ResultCallback<String>): ApiRequest

    //手机号登录
    @MethodTag(value = "login/phone_auth")
    fun loginByPhone(@ParamKey(key = "number") phoneNumber: String,
                     @ParamKey(key = "code") smsCode: String,
                     @ParamKey(key = "invite_code") inviteCode: String,
                     @ParamKey(key = "from_type") fromType: String,
                     @ParamKey(key = "cid") cid: String,
                     callback: ResultCallback<UserInfoReturn>): ApiRequest

    //发送手机验证码
    @MethodTag(value = "login/phone_accesss")
    fun sendLoginSms(@ParamKey(key = "number") phoneNumber: String,
                     callback: ResultCallback<Void>): ApiRequest

    //微信登录
    @MethodTag(value = "login/weixin")
    fun loginByWeixin(@ParamKey(key = "code") code: String,
                      @ParamKey(key = "invite_code") inviteCode: String,
                      @ParamKey(key = "from_type") fromType: String,
                      @ParamKey(key = "cid") cid: String,
                      callback: ResultCallback<UserInfoReturn>): ApiRequest

    /**
     * This and luckDraw take no arguments; the only values they send are the common parameters and
     * the Token header added by ApiRequest.
     */
    @MethodKey(value = "Point/PointDraw/index")
    fun getLuckInfo(callback: ResultCallback<LuckInfo>): ApiRequest

    @MethodKey(value = "Point/PointDraw/luckDraw")
    fun luckDraw(callback: ResultCallback<String>): ApiRequest

    /**
     * Paging values are strings, so callers convert offset and limit before calling; the same
     * holds for every offset and limit pair below.
     */
    @MethodKey(value = "cash/assetRecord")
    fun getAssetRecord(@ParamLabel(label = "offset") offset: String,
                       @ParamLabel(label = "limit") limit: String,
                       @ParamLabel(label = "type") type: String,
                       callback: ResultCallback<MyIncomeRet>): ApiRequest

    /**
     * Takes the same offset, limit and type as getChallengeRankList, plus day_before, and both
     * decode into RankRet.
     */
    @MethodKey(value = "getRank")
    fun getRank(@ParamLabel(label = "offset") offset: String,
                @ParamLabel(label = "limit") limit: String,
                @ParamLabel(label = "type") type: String,
                @ParamLabel(label = "day_before") dayBefore: String,
                callback: ResultCallback<RankRet>): ApiRequest

    @MethodKey(value = "cash/getRule")
    fun getWithdrawRule(callback: ResultCallback<CashConfigureRetrun>): ApiRequest

    /**
     * The result is wrapped in ResultListInfo, unlike getAssetRecord, which decodes straight into
     * MyIncomeRet.
     */
    @MethodKey(value = "cash/takeoutRecord")
    fun getWithdrawRecords(@ParamLabel(label = "offset") offset: String,
                           @ParamLabel(label = "limit") limit: String,
                           callback: ResultCallback<ResultListInfo<WithdrawRecordRet>>): ApiRequest

    //问答列表
    @MethodKey(value = "other/help")
    fun getHelpList(callback: ResultCallback<ResultListInfo<QuesData>>): ApiRequest

    //问题详情
    @MethodKey(value = "user/problem")
    fun getProblem(@ParamLabel(label = "problemid") id: String,
                   callback: ResultCallback<QuesData>): ApiRequest

    @MethodKey(value = "get_user_info")
    fun getUserInfo(callback: ResultCallback<UserInfoReturn>): ApiRequest

    //提交问答
    @MethodTag(value = "user/problemDo")
    fun submitProblemAnswer(@ParamKey(key = "solvestatus") solvestatus: String,
                            @ParamKey(key = "problemid") problemId: String,
                            callback: ResultCallback<String>): ApiRequest

    //修改昵称
    @MethodTag(value = "user/setName")
    fun setUserName(@ParamKey(key = "name") name: String,
                    callback: ResultCallback<UserInfoReturn>): ApiRequest

    @MethodKey(value = "checkVersion")
    fun checkVersion(callback: ResultCallback<CheckVersionReturn>): ApiRequest

    /**
     * The request_key label also appears on pushChallengeAnswer and pushMaskAnswer; all three
     * return a plain string.
     */
    @MethodKey(value = "pushAnswer")
    fun pushAnswer(@ParamLabel(label = "code") code: String,
                   @ParamLabel(label = "request_key") requestKey: String,
                   callback: ResultCallback<String>): ApiRequest

    @MethodKey(value = "getQuestion")
    fun getQuestion(@ParamLabel(label = "cate_id") cateId: String,
                    callback: ResultCallback<AnswerInfoReturn>): ApiRequest

    //金币兑换余额
    @MethodKey(value = "cash/goldChangeMoney")
    fun goldChangeMoney(callback: ResultCallback<String>): ApiRequest

    //提现
    @MethodTag(value = "cash/takeout")
    fun postWithdraw(@ParamKey(key = "money") money: String,
                     @ParamKey(key = "code") code: String,
                     callback: ResultCallback<String>): ApiRequest

    //上传头像
    @Marker
    @MethodTag(value = "baby/updatebabyphoto")
    fun updateBabyPhoto(@ParamName(label = "avatar") imgPath: String,
                     callback: ResultCallback<UploadAvatarReturn>): ApiRequest

    /**
     * Shares the adver/adlist path with getBanner; the two differ only in the decoded type,
     * ActivityInfoReturn here and AdResultListInfo of AdListReturn there.
     */
    @MethodKey(value = "adver/adlist")
    fun getActivityAdList(@ParamLabel(label = "type") type: String,
                          callback: ResultCallback<ActivityInfoReturn>): ApiRequest

    //第三方广告
    @MethodKey(value = "adver/third_list")
    fun getThirdPartyAdList(@ParamLabel(label = "cid") cid: String,
                       callback: ResultCallback<ResultListInfo<ThirdListAdReturn.ThAdInfo>>): ApiRequest

    /**
     * width and height are the only Int parameters in this interface; every other value is passed
     * as a string.
     */
    @MethodKey(value = "init")
    fun initApp(@ParamLabel(label = "width") width: Int,
                @ParamLabel(label = "height") height: Int,
                @ParamLabel(label = "cid") cid: String,
                callback: ResultCallback<CommonInitStartReturn>): ApiRequest

    //问答接口
    @MethodKey(value = "category/index")
    fun getCategoryIndex(callback: ResultCallback<AnswerCategoryReturn>): ApiRequest

    @MethodKey(value = "challenge/index")
    fun getChallengeIndex(callback: ResultCallback<AnswerOnrushReturn>): ApiRequest

    @MethodKey(value = "challenge/joinMatch")
    fun joinChallengeMatch(callback: ResultCallback<String>): ApiRequest

    @MethodKey(value = "getExtraRewardInfo")
    fun getExtraRewardInfo(callback: ResultCallback<AnsExtraRewardReturn>): ApiRequest

    /**
     * The Kotlin name differs from the path addExtraReward, so search for the path string to find
     * this method.
     */
    @MethodTag(value = "addExtraReward")
    fun addExtraReward(@ParamKey(key = "num") num: String,
                       @ParamKey(key = "is_double") isDouble: String,
                       callback: ResultCallback<String>): ApiRequest

    /**
     * The argument named code is sent under the label start, the same label pushChallengeAnswer
     * uses for its start argument.
     */
    @MethodKey(value = "getChallengeQuestion")
    fun getChallengeQuestion(@ParamLabel(label = "start") start: String,
                             callback: ResultCallback<ChallengeReturn>): ApiRequest

    @MethodKey(value = "home/homeinfo")
    fun getHomeInfo(callback: ResultCallback<HomeInfoReturn>): ApiRequest

    @MethodKey(value = "pushChallengeAnswer")
    fun pushChallengeAnswer(@ParamLabel(label = "code") code: String,
                            @ParamLabel(label = "start") start: String,
                            @ParamLabel(label = "request_key") requestKey: String,
                            callback: ResultCallback<String>): ApiRequest

    //激励视频完成，请求数据
    @MethodTag(value = "task/videopoint")
    fun drawVideoPoints(@ParamKey(key = "task_sonid") task_sonid: String,
                        @ParamKey(key = "points") points: String, callback: ResultCallback<Taskdrawpoint>): ApiRequest

    @MethodKey(value = "task/makeMoney")
    fun makeMoney(callback: ResultCallback<BoonReturn>): ApiRequest

    @MethodKey(value = "challenge/rankList")
    fun getChallengeRankList(@ParamLabel(label = "offset") offset: String,
                             @ParamLabel(label = "limit") limit: String,
                             @ParamLabel(label = "type") type: String,
                             callback: ResultCallback<RankRet>): ApiRequest

    /**
     * The result decodes into AnswerCardReturn rather than the plain string most write calls here
     * return.
     */
    @MethodTag(value = "addTicket")
    fun addTicket(@ParamKey(key = "type") type: String,
                  callback: ResultCallback<AnswerCardReturn>): ApiRequest

    /**
     * Mirrors pushChallengeAnswer under the game/mask prefix, with the same three labels and a
     * plain string result.
     */
    @MethodKey(value = "game/mask/pushAnswer")
    fun pushMaskAnswer(@ParamLabel(label = "code") code: String,
                       @ParamLabel(label = "start") start: String,
                       @ParamLabel(label = "request_key") requestKey: String,
                       callback: ResultCallback<String>): ApiRequest

    /**
     * Mirrors getChallengeQuestion: the argument named code is sent as start and the result is
     * also ChallengeReturn.
     */
    @MethodKey(value = "game/mask/getQuestion")
    fun getMaskQuestion(@ParamLabel(label = "start") start: String,
                        callback: ResultCallback<ChallengeReturn>): ApiRequest

    /**
     * Uses the same task_sonid and points keys as drawVideoPoints, plus task_id, and the same
     * Taskdrawpoint result.
     */
    @MethodTag(value = "task/taskdrawpoint")
    fun drawTaskPoints(@ParamKey(key = "task_id") task_id: String,
                       @ParamKey(key = "task_sonid") task_sonid: String,
                       @ParamKey(key = "points") points: String, callback: ResultCallback<Taskdrawpoint>): ApiRequest

    @MethodTag(value = "task/signIn")
    fun signIn(@ParamKey(key = "points") points: String,
               callback: ResultCallback<String>): ApiRequest

    @MethodTag(value = "task/drawBoxPoint") //--首页接口的领取宝箱接口----
    fun drawBoxPoint(@ParamKey(key = "points") points: String,
                     callback: ResultCallback<Taskdrawpoint>): ApiRequest

    /**
     * The recipient name, phone and address go as three separate keys; all three are non-null
     * String parameters, so callers must supply each one.
     */
    @MethodTag(value = "face/drawFace") //----领取防疫口罩
    fun drawFace(@ParamKey(key = "receive_name") receive_name: String,
                 @ParamKey(key = "receive_phone") receive_phone: String,
                 @ParamKey(key = "receive_address") receive_address: String,
                 callback: ResultCallback<String>): ApiRequest

    @MethodTag(value = "home/drawbonus")
    fun drawBonus(callback: ResultCallback<String>): ApiRequest

    @MethodTag(value = "act/drawfirst")
    fun drawFirst(callback: ResultCallback<String>): ApiRequest

    /**
     * time and look are passed as strings, so callers convert any numbers first.
     */
    @MethodTag(value = "game/game_over")
    fun gameOver(@ParamKey(key = "time") time: String,
                 @ParamKey(key = "look") look: String,
                 callback: ResultCallback<Taskdrawpoint>): ApiRequest

    @MethodTag(value = "task/seemsgdrawpoint")
    fun drawSeeMsgPoint(callback: ResultCallback<Taskdrawpoint>): ApiRequest

    @MethodTag(value = "task/unlockRed")
    fun unlockRed(@ParamKey(key = "task_sonid") task_sonid: String,
                  callback: ResultCallback<String>): ApiRequest

    //首页打开气泡领币 -------------------------------------
    @MethodTag(value = "task/receiveIndexCoin")
    fun receiveIndexCoin(@ParamKey(key = "coin") coin: String,
                         callback: ResultCallback<Taskdrawpoint>): ApiRequest

    //卡片任务列表接口
    @MethodKey(value = "task/card_list")
    fun getCardList(callback: ResultCallback<CardTaskReturn>): ApiRequest

    //分享到微信的结果（上报服务器结果）
    @MethodTag(value = "task/card_result")
    fun receiveCardTask(@ParamKey(key = "tid") tid: String,
                   callback: ResultCallback<String>): ApiRequest

    @MethodKey(value = "task/firstalert")
    fun getFirstAlert(callback: ResultCallback<FirstAlertReturn>): ApiRequest

    @MethodTag(value = "task/fillinvitecode") //填写注册码领币
    fun fillInviteCode(@ParamKey(key = "invitecode") invitecode: String,
                       callback: ResultCallback<Taskdrawpoint>): ApiRequest

    @MethodKey(value = "task/card_share")
    fun requestTaskReward(callback: ResultCallback<String>): ApiRequest

    @MethodKey(value = "task/card_video")
    fun cardVideo(callback: ResultCallback<String>): ApiRequest

    /**
     * makeFaceOrder sends the same starttime key under the face path.
     */
    @MethodTag(value = "home/makeorder") //请求服务器下定单
    fun makeOrder(@ParamKey(key = "starttime") starttime: String,
                  callback: ResultCallback<String>): ApiRequest

    @MethodKey(value = "home/challengetimes") //查询剩余闯关次数
    fun getChallengeTimes(callback: ResultCallback<MillionChallengeReturn>): ApiRequest

    /**
     * getMyPrize, getMyAward and getAward all page with offset and limit but decode into three
     * different types.
     */
    @MethodKey(value = "face/facelist") //我的奖品列表
    fun getMyPrize(@ParamLabel(label = "offset") offset: String,
                   @ParamLabel(label = "limit") limit: String,
                   callback: ResultCallback<MyPrizeReturn>): ApiRequest

    @MethodKey(value = "home/myprizerank") //我的获奖列表
    fun getMyAward(@ParamLabel(label = "offset") offset: String,
                   @ParamLabel(label = "limit") limit: String,
                   callback: ResultCallback<MyAwardCoinReturn>): ApiRequest

    @MethodKey(value = "challenge/userPrize") //获奖记录
    fun getUserPrizes(@ParamLabel(label = "offset") offset: String,
                 @ParamLabel(label = "limit") limit: String,
                 @ParamLabel(label = "type") type: String,
                 callback: ResultCallback<MyAwardReturn>): ApiRequest

    @MethodTag(value = "face/makefaceorder") //生成口罩领取定单
    fun makeFaceOrder(@ParamKey(key = "starttime") starttime: String,
                      callback: ResultCallback<String>): ApiRequest

    /**
     * Same path as getActivityAdlist; a change to adver/adlist affects both methods.
     */
    @MethodKey(value = "adver/adlist") //自有广告
    fun getAdList(@ParamLabel(label = "type") type: String,
                  callback: ResultCallback<AdResultListInfo<AdListReturn>>): ApiRequest

    /**
     * This is the only path here written with a leading slash.
     */
    @MethodTag(value = "/home/playcount")
    fun getPlayCount(callback: ResultCallback<String>): ApiRequest

    @MethodKey(value = "face/facetimes") //抗击疫情领口罩首页
    fun getFaceTimes(callback: ResultCallback<AntiepidemicReturn>): ApiRequest

    @MethodKey(value = "face/videochance") //获取口罩视频领取的机会
    fun getFaceVideoChance(callback: ResultCallback<String>): ApiRequest

    @MethodTag(value = "home/delrebirthcard")
    fun deleteRebirthCard(callback: ResultCallback<String>): ApiRequest
}
