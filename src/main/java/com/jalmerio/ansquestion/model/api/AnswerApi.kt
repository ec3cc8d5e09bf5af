/*
 * Declares the app's server endpoints as annotated interface methods: the path comes from GET or
 * POST, arguments become query or form values through Query, Field or FilePart, and the
 * ResultCallback type parameter names the model the reply is read into. Each method returns the
 * ApiRequest class declared next to this interface. That class adds the common parameters, signs
 * the URL, sets the Token and User-Agent headers and unwraps the server's envelope. As a result
 * the callbacks only see the "data" part of a 200 reply, or a code and message on failure. Several
 * endpoints work as pairs, such as fetching a question and then pushing its answer, or requesting
 * an SMS code and then sending it back.
 */
package com.jalmerio.ansquestion.model.api

import com.obdeno.common.proxy.ResultCallback
import com.obdeno.common.proxy.annotation.GET
import com.obdeno.common.proxy.annotation.POST
import com.obdeno.common.proxy.annotation.Multipart
import com.obdeno.common.proxy.annotation.Field
import com.obdeno.common.proxy.annotation.Query
import com.obdeno.common.proxy.annotation.FilePart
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
 * decoded into. Every POST method here takes Field arguments and every GET method
 * takes Query arguments, so change the method and parameter annotations together when moving
 * an endpoint.
 */
interface AnswerApi {
    /**
     * Sends the SMS code that sendBindPhoneSms asked the server to deliver, together with an
     * invite_code, to attach a phone number to the current account; the result is a plain String.
     */
    @POST(value = "bind_phone/auth")
    fun bindPhone(@Field(key = "number") phoneNumber: String,
                  @Field(key = "code") smsCode: String,
                  @Field(key = "invite_code") inviteCode: String,
                  callback: ResultCallback<String>): ApiRequest

    /**
     * The Void type parameter means no data value is expected; the caller only learns whether the
     * SMS request succeeded or failed.
     */
    @POST(value = "bind_phone/get_sms")
    fun sendBindPhoneSms(@Field(key = "number") phoneNumber: String,
                         callback: ResultCallback<Void>): ApiRequest

    //绑定微信
    @POST(value = "bind_weixin")
    fun bindWeixin(@Field(key = "code") code: String,
                   callback: ResultCallback<String>): ApiRequest

    //手机号登录
    @POST(value = "login/phone_auth")
    fun loginByPhone(@Field(key = "number") phoneNumber: String,
                     @Field(key = "code") smsCode: String,
                     @Field(key = "invite_code") inviteCode: String,
                     @Field(key = "from_type") fromType: String,
                     @Field(key = "cid") cid: String,
                     callback: ResultCallback<UserInfoReturn>): ApiRequest

    //发送手机验证码
    @POST(value = "login/phone_accesss")
    fun sendLoginSms(@Field(key = "number") phoneNumber: String,
                     callback: ResultCallback<Void>): ApiRequest

    //微信登录
    @POST(value = "login/weixin")
    fun loginByWeixin(@Field(key = "code") code: String,
                      @Field(key = "invite_code") inviteCode: String,
                      @Field(key = "from_type") fromType: String,
                      @Field(key = "cid") cid: String,
                      callback: ResultCallback<UserInfoReturn>): ApiRequest

    /**
     * Reads the state of the points draw; luckDraw below performs the draw itself.
     */
    @GET(value = "Point/PointDraw/index")
    fun getLuckInfo(callback: ResultCallback<LuckInfo>): ApiRequest

    /**
     * Takes no arguments of its own, so the user is identified only through the common parameters
     * and Token header that ApiRequest adds to every call.
     */
    @GET(value = "Point/PointDraw/luckDraw")
    fun luckDraw(callback: ResultCallback<String>): ApiRequest

    /**
     * Paging values are passed as Strings, so callers turn numeric offsets and limits into text
     * before calling; type selects which asset records are listed.
     */
    @GET(value = "cash/assetRecord")
    fun getAssetRecord(@Query(label = "offset") offset: String,
                       @Query(label = "limit") limit: String,
                       @Query(label = "type") type: String,
                       callback: ResultCallback<MyIncomeRet>): ApiRequest

    /**
     * Same paging shape as getChallengeRankList but with an extra day_before value; both decode
     * into RankRet.
     */
    @GET(value = "getRank")
    fun getRank(@Query(label = "offset") offset: String,
                @Query(label = "limit") limit: String,
                @Query(label = "type") type: String,
                @Query(label = "day_before") dayBefore: String,
                callback: ResultCallback<RankRet>): ApiRequest

    /**
     * Withdrawal configuration, read into CashConfigureRetrun, as opposed to the records list
     * fetched by getWithdrawRecords.
     */
    @GET(value = "cash/getRule")
    fun getWithdrawRule(callback: ResultCallback<CashConfigureRetrun>): ApiRequest

    /**
     * Returns a ResultListInfo wrapper around WithdrawRecordRet items, paged by offset and limit.
     */
    @GET(value = "cash/takeoutRecord")
    fun getWithdrawRecords(@Query(label = "offset") offset: String,
                           @Query(label = "limit") limit: String,
                           callback: ResultCallback<ResultListInfo<WithdrawRecordRet>>): ApiRequest

    //问答列表
    @GET(value = "other/help")
    fun getHelpList(callback: ResultCallback<ResultListInfo<QuesData>>): ApiRequest

    //问题详情
    @GET(value = "user/problem")
    fun getProblem(@Query(label = "problemid") id: String,
                   callback: ResultCallback<QuesData>): ApiRequest

    /**
     * The same UserInfoReturn model is returned by both login calls and by setUserName, so one
     * parser covers all four.
     */
    @GET(value = "get_user_info")
    fun getUserInfo(callback: ResultCallback<UserInfoReturn>): ApiRequest

    //提交问答
    @POST(value = "user/problemDo")
    fun submitProblemAnswer(@Field(key = "solvestatus") solvestatus: String,
                            @Field(key = "problemid") problemId: String,
                            callback: ResultCallback<String>): ApiRequest

    //修改昵称
    @POST(value = "user/setName")
    fun setUserName(@Field(key = "name") name: String,
                    callback: ResultCallback<UserInfoReturn>): ApiRequest

    /**
     * Reads into CheckVersionReturn, which lives in the base model package rather than beside the
     * other models used here.
     */
    @GET(value = "checkVersion")
    fun checkVersion(callback: ResultCallback<CheckVersionReturn>): ApiRequest

    /**
     * Submits an answer code with a request_key; pushChallengeAnswer and pushMaskAnswer follow the
     * same shape but also send the start value of their question call.
     */
    @GET(value = "pushAnswer")
    fun pushAnswer(@Query(label = "code") code: String,
                   @Query(label = "request_key") requestKey: String,
                   callback: ResultCallback<String>): ApiRequest

    /**
     * Fetches a question for the category given by cate_id and reads it into AnswerInfoReturn.
     */
    @GET(value = "getQuestion")
    fun getQuestion(@Query(label = "cate_id") cateId: String,
                    callback: ResultCallback<AnswerInfoReturn>): ApiRequest

    //金币兑换余额
    @GET(value = "cash/goldChangeMoney")
    fun goldChangeMoney(callback: ResultCallback<String>): ApiRequest

    //提现
    @POST(value = "cash/takeout")
    fun postWithdraw(@Field(key = "money") money: String,
                     @Field(key = "code") code: String,
                     callback: ResultCallback<String>): ApiRequest

    //上传头像
    @Multipart
    @POST(value = "baby/updatebabyphoto")
    fun updateBabyPhoto(@FilePart(label = "avatar") imgPath: String,
                     callback: ResultCallback<UploadAvatarReturn>): ApiRequest

    /**
     * Shares the adver/adlist path with getAdList; only the callback type differs, so the same
     * reply is read either as ActivityInfoReturn or as AdResultListInfo<AdListReturn>.
     */
    @GET(value = "adver/adlist")
    fun getActivityAdList(@Query(label = "type") type: String,
                          callback: ResultCallback<ActivityInfoReturn>): ApiRequest

    //第三方广告
    @GET(value = "adver/third_list")
    fun getThirdPartyAdList(@Query(label = "cid") cid: String,
                       callback: ResultCallback<ResultListInfo<ThirdListAdReturn.ThAdInfo>>): ApiRequest

    /**
     * width and height are the only Int parameters in this interface; every other argument is sent
     * as a String.
     */
    @GET(value = "init")
    fun initApp(@Query(label = "width") width: Int,
                @Query(label = "height") height: Int,
                @Query(label = "cid") cid: String,
                callback: ResultCallback<CommonInitStartReturn>): ApiRequest

    //问答接口
    @GET(value = "category/index")
    fun getCategoryIndex(callback: ResultCallback<AnswerCategoryReturn>): ApiRequest

    /**
     * Reads the challenge entry screen into AnswerOnrushReturn; joinChallengeMatch below is the
     * separate call that enters a match.
     */
    @GET(value = "challenge/index")
    fun getChallengeIndex(callback: ResultCallback<AnswerOnrushReturn>): ApiRequest

    /**
     * Takes no arguments, so the server has to work out the player from the common parameters and
     * Token header alone.
     */
    @GET(value = "challenge/joinMatch")
    fun joinChallengeMatch(callback: ResultCallback<String>): ApiRequest

    /**
     * Reads the extra-reward offer; addExtraReward then claims it, with num and is_double sent as
     * text.
     */
    @GET(value = "getExtraRewardInfo")
    fun getExtraRewardInfo(callback: ResultCallback<AnsExtraRewardReturn>): ApiRequest

    /**
     * is_double is a String form field, so callers pass its textual value rather than a Boolean.
     */
    @POST(value = "addExtraReward")
    fun addExtraReward(@Field(key = "num") num: String,
                       @Field(key = "is_double") isDouble: String,
                       callback: ResultCallback<String>): ApiRequest

    /**
     * The start value sent here is sent again by pushChallengeAnswer when answering the question
     * it returns.
     */
    @GET(value = "getChallengeQuestion")
    fun getChallengeQuestion(@Query(label = "start") start: String,
                             callback: ResultCallback<ChallengeReturn>): ApiRequest

    /**
     * Reads the home screen data into HomeInfoReturn.
     */
    @GET(value = "home/homeinfo")
    fun getHomeInfo(callback: ResultCallback<HomeInfoReturn>): ApiRequest

    /**
     * Challenge counterpart of pushAnswer; start should match the value passed to
     * getChallengeQuestion.
     */
    @GET(value = "pushChallengeAnswer")
    fun pushChallengeAnswer(@Query(label = "code") code: String,
                            @Query(label = "start") start: String,
                            @Query(label = "request_key") requestKey: String,
                            callback: ResultCallback<String>): ApiRequest

    //激励视频完成，请求数据
    @POST(value = "task/videopoint")
    fun drawVideoPoints(@Field(key = "task_sonid") task_sonid: String,
                        @Field(key = "points") points: String, callback: ResultCallback<Taskdrawpoint>): ApiRequest

    /**
     * Reads the earning task list into BoonReturn.
     */
    @GET(value = "task/makeMoney")
    fun makeMoney(callback: ResultCallback<BoonReturn>): ApiRequest

    /**
     * Ranking for the challenge mode; unlike getRank it has no day_before value.
     */
    @GET(value = "challenge/rankList")
    fun getChallengeRankList(@Query(label = "offset") offset: String,
                             @Query(label = "limit") limit: String,
                             @Query(label = "type") type: String,
                             callback: ResultCallback<RankRet>): ApiRequest

    /**
     * Adds a ticket of the given type and reads the reply into AnswerCardReturn.
     */
    @POST(value = "addTicket")
    fun addTicket(@Field(key = "type") type: String,
                  callback: ResultCallback<AnswerCardReturn>): ApiRequest

    /**
     * Mask game counterpart of pushChallengeAnswer, with the same code, start and request_key
     * fields.
     */
    @GET(value = "game/mask/pushAnswer")
    fun pushMaskAnswer(@Query(label = "code") code: String,
                       @Query(label = "start") start: String,
                       @Query(label = "request_key") requestKey: String,
                       callback: ResultCallback<String>): ApiRequest

    /**
     * Returns the same ChallengeReturn model as getChallengeQuestion, so both game modes share one
     * question parser.
     */
    @GET(value = "game/mask/getQuestion")
    fun getMaskQuestion(@Query(label = "start") start: String,
                        callback: ResultCallback<ChallengeReturn>): ApiRequest

    /**
     * Like drawVideoPoints but also names the parent task through task_id; both reply with
     * Taskdrawpoint.
     */
    @POST(value = "task/taskdrawpoint")
    fun drawTaskPoints(@Field(key = "task_id") task_id: String,
                       @Field(key = "task_sonid") task_sonid: String,
                       @Field(key = "points") points: String, callback: ResultCallback<Taskdrawpoint>): ApiRequest

    /**
     * Points are sent by the client as a form field; the reply is a plain String.
     */
    @POST(value = "task/signIn")
    fun signIn(@Field(key = "points") points: String,
               callback: ResultCallback<String>): ApiRequest

    /**
     * One of several point-claiming calls that reply with Taskdrawpoint.
     */
    @POST(value = "task/drawBoxPoint") //--首页接口的领取宝箱接口----
    fun drawBoxPoint(@Field(key = "points") points: String,
                     callback: ResultCallback<Taskdrawpoint>): ApiRequest

    /**
     * Sends the receiver's name, phone and postal address as form fields.
     */
    @POST(value = "face/drawFace") //----领取防疫口罩
    fun drawFace(@Field(key = "receive_name") receive_name: String,
                 @Field(key = "receive_phone") receive_phone: String,
                 @Field(key = "receive_address") receive_address: String,
                 callback: ResultCallback<String>): ApiRequest

    /**
     * POST with no fields; the only data sent comes from the parameters and headers that
     * ApiRequest adds.
     */
    @POST(value = "home/drawbonus")
    fun drawBonus(callback: ResultCallback<String>): ApiRequest

    /**
     * Same no-field shape as drawBonus.
     */
    @POST(value = "act/drawfirst")
    fun drawFirst(callback: ResultCallback<String>): ApiRequest

    /**
     * Reports the end of a game with time and look values and reads the reward into Taskdrawpoint.
     */
    @POST(value = "game/game_over")
    fun gameOver(@Field(key = "time") time: String,
                 @Field(key = "look") look: String,
                 callback: ResultCallback<Taskdrawpoint>): ApiRequest

    /**
     * No fields; the reward is read into Taskdrawpoint.
     */
    @POST(value = "task/seemsgdrawpoint")
    fun drawSeeMsgPoint(callback: ResultCallback<Taskdrawpoint>): ApiRequest

    /**
     * Takes the sub-task id as task_sonid, the same key used by drawVideoPoints and
     * drawTaskPoints.
     */
    @POST(value = "task/unlockRed")
    fun unlockRed(@Field(key = "task_sonid") task_sonid: String,
                  callback: ResultCallback<String>): ApiRequest

    //首页打开气泡领币 -------------------------------------
    @POST(value = "task/receiveIndexCoin")
    fun receiveIndexCoin(@Field(key = "coin") coin: String,
                         callback: ResultCallback<Taskdrawpoint>): ApiRequest

    //卡片任务列表接口
    @GET(value = "task/card_list")
    fun getCardList(callback: ResultCallback<CardTaskReturn>): ApiRequest

    //分享到微信的结果（上报服务器结果）
    @POST(value = "task/card_result")
    fun receiveCardTask(@Field(key = "tid") tid: String,
                   callback: ResultCallback<String>): ApiRequest

    /**
     * Reads the first-alert data into FirstAlertReturn.
     */
    @GET(value = "task/firstalert")
    fun getFirstAlert(callback: ResultCallback<FirstAlertReturn>): ApiRequest

    /**
     * The form key here is invitecode without an underscore, unlike the invite_code key used by
     * the login and bind calls.
     */
    @POST(value = "task/fillinvitecode") //填写注册码领币
    fun fillInviteCode(@Field(key = "invitecode") invitecode: String,
                       callback: ResultCallback<Taskdrawpoint>): ApiRequest

    /**
     * No arguments; the reply is a plain String.
     */
    @GET(value = "task/card_share")
    fun requestTaskReward(callback: ResultCallback<String>): ApiRequest

    /**
     * No arguments; the reply is a plain String.
     */
    @GET(value = "task/card_video")
    fun cardVideo(callback: ResultCallback<String>): ApiRequest

    /**
     * Sends the start time as text under starttime; makeFaceOrder uses the same key for its own
     * order.
     */
    @POST(value = "home/makeorder") //请求服务器下定单
    fun makeOrder(@Field(key = "starttime") starttime: String,
                  callback: ResultCallback<String>): ApiRequest

    /**
     * Reads the remaining challenge count into MillionChallengeReturn.
     */
    @GET(value = "home/challengetimes") //查询剩余闯关次数
    fun getChallengeTimes(callback: ResultCallback<MillionChallengeReturn>): ApiRequest

    /**
     * Paged with offset and limit and read into MyPrizeReturn.
     */
    @GET(value = "face/facelist") //我的奖品列表
    fun getMyPrize(@Query(label = "offset") offset: String,
                   @Query(label = "limit") limit: String,
                   callback: ResultCallback<MyPrizeReturn>): ApiRequest

    /**
     * Same paging as getMyPrize, but read into MyAwardCoinReturn.
     */
    @GET(value = "home/myprizerank") //我的获奖列表
    fun getMyAward(@Query(label = "offset") offset: String,
                   @Query(label = "limit") limit: String,
                   callback: ResultCallback<MyAwardCoinReturn>): ApiRequest

    /**
     * Adds a type filter to the offset and limit paging and reads into MyAwardReturn.
     */
    @GET(value = "challenge/userPrize") //获奖记录
    fun getUserPrizes(@Query(label = "offset") offset: String,
                 @Query(label = "limit") limit: String,
                 @Query(label = "type") type: String,
                 callback: ResultCallback<MyAwardReturn>): ApiRequest

    /**
     * Same single starttime field as makeOrder, sent under the face path.
     */
    @POST(value = "face/makefaceorder") //生成口罩领取定单
    fun makeFaceOrder(@Field(key = "starttime") starttime: String,
                      callback: ResultCallback<String>): ApiRequest

    @GET(value = "adver/adlist") //自有广告
    fun getAdList(@Query(label = "type") type: String,
                  callback: ResultCallback<AdResultListInfo<AdListReturn>>): ApiRequest

    /**
     * Unlike the other paths, this one starts with a slash, while getBaseUrl already ends in one.
     */
    @POST(value = "/home/playcount")
    fun getPlayCount(callback: ResultCallback<String>): ApiRequest

    /**
     * Reads the face screen data into AntiepidemicReturn.
     */
    @GET(value = "face/facetimes") //抗击疫情领口罩首页
    fun getFaceTimes(callback: ResultCallback<AntiepidemicReturn>): ApiRequest

    /**
     * No arguments; the reply is a plain String.
     */
    @GET(value = "face/videochance") //获取口罩视频领取的机会
    fun getFaceVideoChance(callback: ResultCallback<String>): ApiRequest

    /**
     * POST with no fields; the card to delete is not named by the client.
     */
    @POST(value = "home/delrebirthcard")
    fun deleteRebirthCard(callback: ResultCallback<String>): ApiRequest
}
