/*
 * Runs a timed quiz challenge screen: a three-second countdown, then a presenter fetches a
 * ChallengeReturn for startTime, and its questions are shown one at a time through OptionAdapter,
 * each limited by a GemProgressView timer. An option tap (after a 750 ms delay through handler) or
 * the timer running out calls handleAnswer. handleAnswer either moves to the next question, opens
 * the wrong-answer dialog with an ad-video revival, or calls pushAnswer, which counts true_answer
 * flags and submits a signed result. challengeReturn, challengePosition, answerLocked and the
 * rebirth, change and relive counters are shared by all these steps. Every exit goes through
 * requestExit and finishChallenge, which stop timers and audio, post EventType.CHALLENGE_NOTIFY
 * and finish the activity.
 */
package com.jalmerio.ansquestion.view.activity

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.CheckedTextView
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.statusbar.util.StatusBarUtils
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.obdeno.common.CountDownHelper
import com.obdeno.common.proxy.ResultCallback
import com.obdeno.common.qrcode.ConfigHelper
import com.obdeno.common.util.ActivityLauncher
import com.obdeno.common.util.ExternalBrowser
import com.obdeno.common.util.Logger
import com.obdeno.common.util.Md5Util
import com.obdeno.common.util.ToastUtils
import com.jalmerio.ansquestion.R
import com.jalmerio.ansquestion.base.model.AppConstants
import com.jalmerio.ansquestion.base.model.misc.CommonEvent
import com.jalmerio.ansquestion.base.view.tabs.ToolbarActivity
import com.jalmerio.ansquestion.model.data.ret.ChallengeReturn
import com.jalmerio.ansquestion.model.api.AppServiceLocator
import com.jalmerio.ansquestion.model.state.EventType
import com.jalmerio.ansquestion.model.ui.AppUtils
import com.jalmerio.ansquestion.presenter.ChallengePresenter
import com.jalmerio.ansquestion.view.activity.login.LoginActivity
import com.jalmerio.ansquestion.view.ads.AdLoader
import com.jalmerio.ansquestion.view.ads.AdViewCallback
import com.jalmerio.ansquestion.view.callback.FinishListener
import com.jalmerio.ansquestion.view.callback.TimerControl
import com.jalmerio.ansquestion.view.widget.DialogFactory
import com.jalmerio.ansquestion.view.widget.GemProgressView
import de.greenrobot.event.EventBus
import kotlinx.android.synthetic.main.activity_challenge_mask.*
import java.security.NoSuchAlgorithmException
import java.util.ArrayList

/**
 * Implements OnClickListener only for the back icon; option taps are handled inside OptionAdapter.
 */
class ChallengeMaskActivity : ToolbarActivity(), View.OnClickListener {

    /**
     * Plain accessors for the challenge state; setters write the fields directly and refresh no
     * views, so a caller must call showQuestion or similar itself.
     */
    fun setChallengeReturn(challengeReturn: ChallengeReturn?) {
        this.challengeReturn = challengeReturn
    }

    fun getChallengeReturn() = challengeReturn

    fun getSoundPool() = soundPool

    fun setSoundStreamId(soundStreamId: Int) {
        this.soundStreamId = soundStreamId
    }

    fun getCountDown() = countDown

    fun setCountdownSeconds(countdownSeconds: Int) {
        this.countdownSeconds = countdownSeconds
    }

    fun getCountdownSeconds() = countdownSeconds

    fun setRebirthNum(rebirthNum: Int) {
        this.rebirthNum = rebirthNum
    }

    fun getRebirthNum() = rebirthNum

    fun setReliveNum(reliveNum: Int) {
        this.reliveNum = reliveNum
    }

    fun getReliveNum() = reliveNum

    fun setChangesNum(changesNum: Int) {
        this.changesNum = changesNum
    }

    fun getChangesNum() = changesNum

    fun getChallengePosition() = challengePosition

    fun setChallengePosition(challengePosition: Int) {
        this.challengePosition = challengePosition
    }

    /**
     * Dialog references are kept so their own finish listeners can dismiss them; failDialog holds
     * either the fail dialog or the prize-max dialog, whichever pushAnswer opened last.
     */
    var prizeDialog: DialogFactory.CustomDialog? = null
    var failDialog: DialogFactory.CustomDialog? = null
    /**
     * Only showNextDialog assigns this, and its revive click checks isShowing before dismissing.
     */
    var nextDialog: DialogFactory.CustomDialog? = null
        private set

    private lateinit var presenter: ChallengePresenter
    private var challengeReturn: ChallengeReturn? = null
    private var showExitConfirm: Boolean = false
    private var answerAdapter: OptionAdapter? = null //问题答案列表适配器

    private var player: ExoPlayer? = null

    private var dataSourceFactory: DefaultHttpDataSource.Factory? = null

    /**
     * 声音池
     * 其与MediaPlayer的主要区别是在于：
     * SoundPool 可以对音频进行管理，也就是多线程管理多个音频。通过它可以播放比较小的资源文件（比如铃声片段）。
     * MediaPlayer 只能对单个音频进行操作。比较适合较大的音频资源，比如歌曲。
     */
    private var soundPool: SoundPool? = null
    private var soundStreamId = 0 //记录播放音效的Id，用于停止时需要该Id

    private var countDown: CountDownHelper? = null
    /**
     * The 1 here is replaced by 0 in startCountdown and then by the server's rebirth_num in
     * showChallenge.
     */
    private var rebirthNum = 1//复活次数
    private var reliveNum = 0//看广告复活次数
    private var changesNum = 0//换一题次数
    private var countdownSeconds = 3//倒数3秒
    private var challengePosition = 0//挑战第几题
    /**
     * Set true by an option tap and cleared by showQuestion, so only one answer per question is
     * accepted.
     */
    var answerLocked: Boolean = false
    /**
     * Replaced in onCreate by the "startTime" intent extra, then sent both to startRankedChallenge
     * and to pushMaskAnswer.
     */
    private var startTime: String = "14:00"

    /**
     * Created on the main thread, so handleMessage runs there; it only reacts to the delayed
     * answer message, whose obj is the Boolean result of the tap.
     */
    val handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            msg?.let {
                if (msg.what == delayMessageWhat) {
                    handleAnswer(msg.obj as Boolean)
                }
            }
        }
    }

    /**
     * The same value tags the message when sent in OptionAdapter and when matched in
     * handleMessage.
     */
    val delayMessageWhat = 208

    /**
     * Must run before startCountdown or startMusic, which dereference soundPool, player and
     * dataSourceFactory with !!.
     */
    private fun initPlayer() {
        player = ExoPlayer.Builder(this).build()
        // Background music is streamed over HTTP with 8-second connect and read timeouts;
        // cross-protocol redirects let an http URL redirect to https and back.
        dataSourceFactory =
            DefaultHttpDataSource.Factory().setUserAgent("audio").setConnectTimeoutMs(8000).setReadTimeoutMs(8000).setAllowCrossProtocolRedirects(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val soundbuilder = SoundPool.Builder()
            // One stream at most, so a countdown or answer effect plays without overlapping
            // another effect.
            soundbuilder.setMaxStreams(1)
            val attrbuilder = android.media.AudioAttributes.Builder()
            attrbuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC)
            soundbuilder.setAudioAttributes(attrbuilder.build())
            soundPool = soundbuilder.build()
        } else {
            // Pre-Lollipop devices use the older constructor with the same single stream and music
            // stream type.
            soundPool = SoundPool(1, AudioManager.STREAM_MUSIC, 0)
        }

    }

    /**
     * 停止播放音频
     */
    private fun stopMusic() {
        Logger.warn("stopMusic")
        cb_music_bg.clearAnimation() //清除动画效果
        player?.stop()
    }

    /**
     * The URL comes from the "PlayUrl" config entry; stopping first discards any current source,
     * so toggling the switch on again restarts the track instead of stacking sources.
     */
    private fun startMusic() {
        val url = ConfigHelper.getInstance().getString("PlayUrl")
        val animRotate = AnimationUtils.loadAnimation(this, R.anim.anim_ans_music)
        cb_music_bg.startAnimation(animRotate)
        player!!.stop()
        val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory!!).createMediaSource(MediaItem.fromUri(url))
        player!!.setMediaSource(mediaSource)
        player!!.prepare()
        //设置播放完了自动播放
        player!!.playWhenReady = true
        // REPEAT_MODE_ALL loops the single track, and playWhenReady starts it as soon as prepare
        // finishes buffering.
        player!!.repeatMode = Player.REPEAT_MODE_ALL
    }

    /**
     * finishChallenge runs here too, so the notify event is posted even when the system destroys
     * the screen; pending answer messages are removed so handleAnswer cannot run on a dead
     * activity, and player and pool are released only after finishChallenge has stopped them.
     */
    override fun onDestroy() {
        super.onDestroy()
        Logger.debug("onDestroy")
        EventBus.getDefault().unregister(this)
        finishChallenge()
        handler.removeCallbacksAndMessages(null)
        player?.release()
        soundPool?.release()
    }

    /**
     * 监听返回键
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        Logger.debug("keyCode=$keyCode")
        // The back key never reaches super.onKeyDown; it goes through the same exit path as the
        // back icon.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            requestExit()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 开始倒计时，倒数结束后加载挑战
     */
    fun startCountdown() {
        ll_time_out.visibility = View.VISIBLE
        iv_answer_back.visibility = View.VISIBLE
        nsv_challenge.visibility = View.GONE
        rl_music_bg.visibility = View.GONE
        rl_challenge_p_total.visibility = View.GONE
        rebirthNum = 0
        reliveNum = 0
        changesNum = 0
        challengePosition = 0
        showExitConfirm = false
        countdownSeconds = 3
        //倒计时音效
        soundPool!!.load(this, R.raw.time, 1)
        // status 0 means the sample decoded; the listener is set again here because an answer tap
        // replaces it with its own.
        soundPool!!.setOnLoadCompleteListener { pool, sampleId, status ->
            Logger.debug("音效装载完成...sampleId = $sampleId")
            if (status == 0 && sampleId != 0) {
                soundStreamId = pool.play(sampleId, 1f, 1f, 1, 0, 1f)
            }
        }
        // A reused helper is cancelled first so two tick sequences never drive countdownSeconds at
        // once.
        if (countDown == null) {
            countDown = CountDownHelper()
        } else {
            countDown?.cancel()
        }
        iv_count_time.setImageResource(R.mipmap.ic_challenge_3)
        countDown?.setListener(object : CountDownHelper.CountDownListener {
            override fun onTick() {
                // Starting from 3, the first tick gives 2 and image 2, the second gives 1 and
                // image 1, and the third gives 0, which stops the spin, cancels the helper and
                // calls initChallenge.
                countdownSeconds--
                when (countdownSeconds) {
                    1 -> iv_count_time.setImageResource(R.mipmap.ic_challenge_1)
                    2 -> iv_count_time.setImageResource(R.mipmap.ic_challenge_2)
                    3 -> iv_count_time.setImageResource(R.mipmap.ic_challenge_3)
                }
                if (countdownSeconds <= 0) {
                    bg_count_time.clearAnimation()
                    countDown?.cancel()
                    initChallenge()
                }
            }
        })
        countDown?.start(1000L)
    }

    /**
     * setContentView must come before any synthetic view access, and initPlayer before
     * startCountdown because the countdown plays its sound through soundPool.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //隐藏标题栏
        hideToolbar()
        setContentView(R.layout.activity_challenge_mask)
        iv_answer_back.setOnClickListener(this)
        StatusBarUtils.setTranslucentForView(this, 0, toolbar_answer)
        StatusBarUtils.setLightMode(this)
        //eventBus 注册
        EventBus.getDefault().register(this)
        val rotatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotating_anim)
        bg_count_time.startAnimation(rotatingAnim)

        startTime = intent.getStringExtra("startTime")

        initPlayer() //初始化音频播放器
        startCountdown() //开启倒计时
    }

    //初始化背景音乐开关
    fun initMusicToggle() {
        rl_music_bg.visibility = View.VISIBLE
        val isMusicBgOpen = ConfigHelper.getInstance().getBoolean("bgMusicOpen")
        cb_music_bg.isChecked = isMusicBgOpen
        if (isMusicBgOpen) {
            startMusic()   //开始播放音频
        }
        //开启或关闭背景音乐
        cb_music_bg.setOnCheckedChangeListener { buttonView, isChecked ->
            ConfigHelper.getInstance().putBoolean("bgMusicOpen", isChecked)
            if (isChecked) {
                startMusic()
            } else {
                stopMusic()
            }
        }
    }

    /**
     * 初始化挑战信息
     */
    fun initChallenge() {
        ll_time_out.visibility = View.GONE
        nsv_challenge.visibility = View.VISIBLE
        rl_challenge_p_total.visibility = View.VISIBLE
        //数字转换字体
        val fontFace = Typeface.createFromAsset(assets, "fonts/din_condensed_bold.woff.ttf")
        tv_answer_num.typeface = fontFace
        tv_answer_total.typeface = fontFace
        //答题结束监听事件
        ll_challenge_progress.setAnswerCountListener(object : GemProgressView.AnswerCountListener {
            override fun onCountdownEnd() {
                handleAnswer(false)
            }
        })

        //Banner
        AdLoader.loadBannerAd(this, object : AdViewCallback() {
            override fun onError(code: Int, msg: String) {
                //移除广告
                fl_banner?.removeAllViews()
                fl_banner?.visibility = View.GONE
            }

            // A view that already has a parent cannot be added to another container, so an ad
            // frame is attached only when it is free.
            override fun onFrameView(view: FrameLayout) {
                fl_banner?.visibility = View.VISIBLE //显示广告
                if (view.parent == null) {
                    fl_banner?.removeAllViews()
                    fl_banner?.addView(view)
                }
            }

            override fun onView(view: View) {
                fl_banner?.visibility = View.VISIBLE //显示广告
                fl_banner?.removeAllViews()
                fl_banner?.addView(view)
            }

            override fun onEmpty() {
                fl_banner?.visibility = View.GONE //隐藏广告
            }
        })

        //显示答案列表
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        rv_question_answer.layoutManager = layoutManager
        answerAdapter = OptionAdapter(ArrayList())
        rv_question_answer.adapter = answerAdapter

        //初始化接口回调信息
        presenter = ChallengePresenter(object : ChallengePresenter.ChallengeView {
            // challengeReturn and the counters must be set before showQuestion, which reads
            // challengeReturn with !!.
            override fun showChallenge(result: ChallengeReturn) {
                showContent()
                initMusicToggle()
                challengeReturn = result
                rebirthNum = result.rebirth_num //复活次数
                changesNum = result.changes_num //换题次数
                reliveNum = result.relive_num //广告复活次数
                showQuestion()
            }

            // On failure the empty state shows the server message and no question is shown.
            override fun showError(code: String, msg: String) {
                showEmpty()
                setEmptyPrompt(msg)
            }
        })
        showLoading()
        presenter.startRankedChallenge(startTime)

    }

    /**
     * 答题后的逻辑处理，保存每个缓存答案，到最后一题时提交
     */
    fun handleAnswer(answerResult: Boolean) {
        //清空进度条
        ll_challenge_progress?.reset()
        //获取问题
        val currResult = challengeReturn ?: return
        if (rebirthNum <= 0 && !answerResult) {//没有复活次数且答错时结束答题
            currResult.challenge_questions[challengePosition].true_answer = answerResult
            pushAnswer()
            return
        }
        if (answerResult) { //答题结果正确处理
            if (challengePosition != currResult.question_num - 1) {
                currResult.challenge_questions[challengePosition].true_answer = answerResult
                challengePosition++
                showQuestion() //显示下道题
                return
            }
        }
        //答题结果错误或最后一题时，显示错题处理
        if (challengePosition != currResult.question_num - 1) {
            showNextDialog()//显示答错处理
        } else {
            currResult.challenge_questions[challengePosition].true_answer = answerResult
            pushAnswer() // 最后一道题目答完后，提交答案
        }
    }

    /**
     * 提交，判断结果
     */
    fun pushAnswer() {
        // The score is the count of questions whose true_answer is set; questions never reached
        // keep whatever value they already hold.
        val currResult = challengeReturn ?: return
        Logger.debug("---pushAnswer")
        var rightNum = 0//正确的题数
        for (challengeQuestion in currResult.challenge_questions) {
            if (challengeQuestion.true_answer) {
                rightNum++
            }
        }
        val service = AppServiceLocator.getService() ?: return
        // The request carries the score, the start time and an MD5 signature built from the
        // server's request_key.
        service.pushMaskAnswer(rightNum.toString(), startTime, signature(currResult.request_key), object : ResultCallback<String>() {
            override fun onSuccess(result: String) {
                //全部答对时弹出奖励窗口
                if (rightNum == challengeReturn?.question_num) {
                    prizeDialog = DialogFactory.showMyPrizeDialog(this@ChallengeMaskActivity, object : FinishListener {
                        override fun onFinish() {
                            prizeDialog?.dismiss()
                            requestExit()
                        }
                    })
                    if (!isFinishing) {
                        prizeDialog?.show()
                    }
                } else {
                    //未全部答对
                    showFailDialog()
                }
            }

            // Code "0" shows the fail dialog, "202" shows the prize-max dialog, and any other code
            // offers a retry that resubmits the same score.
            override fun onEvent(code: String, msg: String) {
                if ("0" == code) {
                    showFailDialog()
                } else if ("202" == code) {
                    failDialog = DialogFactory.showMyPrizeMaxDialog(this@ChallengeMaskActivity, object : FinishListener {
                        override fun onFinish() {
                            failDialog?.dismiss()
                            requestExit()
                        }
                    })
                    if (!isFinishing) {
                        failDialog?.show()
                    }
                } else { //其他错误，提示重新请求
                    val confirmDialog = DialogFactory.showConfirmDialog(this@ChallengeMaskActivity,
                        "温馨提示", msg, "重新请求", "返回")
                    //确认事件
                    confirmDialog.confirmButton?.setOnClickListener {
                        confirmDialog.dismiss()
                        pushAnswer()
                    }
                    //取消事件
                    confirmDialog.cancelButton?.setOnClickListener {
                        confirmDialog.dismiss()
                        requestExit()
                    }
                    if (!isFinishing) {
                        confirmDialog.show()
                    }
                }

            }
        })
    }

    /**
     * 答题失败弹窗处理
     */
    fun showFailDialog() {
        failDialog = DialogFactory.showMyPrizeFailDialog(this, changesNum, reliveNum,
                object : FinishListener {
                    override fun onFinish() {
                        failDialog?.dismiss()
                        requestExit()
                    }
                })
        //点击事件
        failDialog?.bannerView?.setOnClickListener {
            if (!isFinishing) {
                failDialog?.dismiss()
            }
            if (changesNum > 0) {
                // startCountdown zeroes the counters, and the next showChallenge reloads them from
                // the server.
                startCountdown()//重新答题
            } else if (reliveNum > 0) { //看广告复活
                if (ConfigHelper.getInstance().getBoolean("bgMusicOpen")) {
                    stopMusic()  //停止播放音频
                }
                AdLoader.loadVideoAd(this, object : TimerControl {
                    override fun start() {
                        // The run restarts only after the server grants the video chance;
                        // otherwise its message is shown as a toast.
                        AppServiceLocator.getService()?.getFaceVideoChance(object : ResultCallback<String>() {
                            override fun onSuccess(result: String) {
                                startCountdown()//重新答题
                            }

                            override fun onEvent(code: String, msg: String) {
                                super.onEvent(code, msg)
                                ToastUtils.showToast(msg)
                            }
                        })
                    }

                    override fun stop() {
                    }
                })
            } else {
                requestExit()
            }
        }
        if (!isFinishing) {
            failDialog?.show()
        }
    }

    /**
     * The digest is MD5 of the configured key followed by reqKey; if MD5 is unavailable an empty
     * string is returned instead of throwing.
     */
    private fun signature(reqKey: String): String {
        try {
            Logger.debug(reqKey)
            //签名规则：md5(secret+reqKey)
            return Md5Util.getMD5(AppConstants.ApiConfig.signKey + reqKey)
        } catch (noSuchAlgorithmException: NoSuchAlgorithmException) {
            noSuchAlgorithmException.printStackTrace()
            return ""
        }
    }

    /**
     * 答错时弹出窗口处理
     */
    fun showNextDialog() {
        //答错时弹出提示窗
        val currResult = challengeReturn!!
        // isHaveRebirth reads the server's rebirth_num, not the local rebirthNum that revivals
        // decrement.
        val isHaveRebirth = currResult.rebirth_num > 0
        // Questions after the current one, for example question_num 5 at position 1 gives 5 - 2 =
        // 3.
        val questionLeftNum = currResult.question_num - (challengePosition + 1)
        nextDialog = DialogFactory.showChallengeMaskWrongDialog(this, isHaveRebirth, questionLeftNum, object : FinishListener {
            override fun onFinish() {
                if (nextDialog != null && nextDialog!!.isShowing && !isFinishing && !isDestroyed) {
                    nextDialog?.dismiss()
                }
                requestExit()
            }
        })

        //点击复活事件
        nextDialog?.bannerView?.setOnClickListener {
            if (ConfigHelper.getInstance().getBoolean("bgMusicOpen")) {
                stopMusic()  //停止播放音频
            }
            // Music is stopped before the ad and restarted once the ad starts; starting the ad
            // spends one revival and counts the current question as answered correctly before
            // moving on.
            AdLoader.loadVideoAd(this, object : TimerControl {
                override fun start() {
                    if (nextDialog != null && nextDialog!!.isShowing && !isFinishing && !isDestroyed) {
                        nextDialog?.dismiss()
                    }

                    if (ConfigHelper.getInstance().getBoolean("bgMusicOpen")) {
                        startMusic() //重新播放音频
                    }
                    rebirthNum--
                    challengeReturn?.let {
                        // Moves the position back inside the list when it already equals its size.
                        if (challengePosition >= it.challenge_questions.size) {
                            challengePosition--//防止越界
                        }
                        it.challenge_questions[challengePosition].true_answer = true
                        challengePosition++
                        showQuestion() //显示下道题
                    }
                }

                override fun stop() {
                }
            })
        }
        if (!isFinishing) {
            nextDialog?.show()
        }
    }

    /**
     * 显示挑战内容
     */
    fun showQuestion() {
        answerLocked = false
        val datas = challengeReturn!!.challenge_questions
        //防止越界
        if (challengePosition >= datas.size) {
            challengePosition--
        }
        val challengeData = datas[challengePosition]
        //开始挑战，显示进度条
        ll_challenge_progress.start(challengeData.time_limit)

        //显示题号
        tv_answer_num.text = (challengePosition + 1).toString()//当前题数
        tv_answer_total.text = "/" + challengeReturn?.question_num// 总题目数量
        //显示题号背景
        tv_answer_num_bg.text = (challengePosition + 1).toString()//当前题数
        tv_answer_total_bg.text = "/" + challengeReturn?.question_num// 总题目数量

        //显示题目
        tv_answer_title.text = challengeData.content.toString()
        //显示答案列表
        answerAdapter!!.datas = challengeData.answer
        answerAdapter!!.notifyDataSetChanged()
    }

    override fun onClick(v: View?) {
        v?.let {
            when (v.id) {
                R.id.iv_answer_back ->// 退出
                    requestExit()
            }
        }
    }

    /**
     * 请求退出
     */
    fun requestExit() {
        // Exits either after a confirmation dialog or at once; both ways end in finishChallenge.
        if (showExitConfirm) {
            val confirmDialog = DialogFactory.showAttentionDialog(this, content = "确定退出吗？")
            confirmDialog.show()
            //确认事件
            confirmDialog.confirmButton!!.setOnClickListener {
                confirmDialog.dismiss()
                finishChallenge()
            }
        } else {
            finishChallenge()
        }
    }

    /**
     * Resets the timer, cancels the countdown, stops the last effect stream and the music,
     * notifies listeners with CHALLENGE_NOTIFY, then finishes; it is also reached from onDestroy.
     */
    fun finishChallenge() {
        ll_challenge_progress?.reset()
        countDown?.cancel()
        //清除音效
        soundPool?.stop(soundStreamId)
        stopMusic() //关闭播放音频
        EventBus.getDefault().post(EventType.CHALLENGE_NOTIFY)
        Log.e("TAG", "CmdEvent.__ChallengeMaskActivity")
        finish()
    }

    /**
     * Gives the EventBus registration in onCreate a subscriber method; CommonEvent posts arrive
     * here and are ignored.
     */
    fun onEvent(event: CommonEvent) {
    }

    /**
     * Shows the option strings of the current question; showQuestion swaps datas and calls
     * notifyDataSetChanged.
     */
    inner class OptionAdapter(var datas: List<String>) : RecyclerView.Adapter<AnswerViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnswerViewHolder {
            val itemView = LayoutInflater.from(this@ChallengeMaskActivity).inflate(
                    R.layout.vh_que_answer, parent, false)
            return AnswerViewHolder(itemView)
        }

        @SuppressLint("ResourceAsColor")
        override fun onBindViewHolder(holder: AnswerViewHolder, position: Int) {
            // Rows are recycled, so each bind resets the checked state, grey text and plain
            // background left over from a previous answer.
            val llAnswer = holder.itemView.findViewById<LinearLayout>(R.id.ll_vh_que_answer)
            val answer = holder.itemView.findViewById<CheckedTextView>(R.id.tv_answer)
            answer.text = datas[position]
            answer.isChecked = false
            answer.setTextColor(Color.parseColor("#FF888888"))//灰色
            llAnswer.setBackgroundResource(R.mipmap.bg_challenge_dt)

            holder.itemView.setOnClickListener {
                // Taps after the first one for a question, or taps too close together, are
                // ignored.
                if (answerLocked) {
                    return@setOnClickListener
                }
                //隔离连续点击
                if (!ExternalBrowser.canClick()) {
                    Logger.info("隔离连续点击")
                    return@setOnClickListener
                }
                //事件执行时，重置进度条
                ll_challenge_progress?.reset()
                answerLocked = true
                answer.isChecked = true
                var correctPosition = -1//正确答案所在的列表位置
                var rightAnswer = ""//正确的答案
                challengeReturn?.let {
                    if (challengePosition < it.challenge_questions.size) {
                        // The correct answer is matched by its text, so correctPosition is the
                        // first option whose string equals right_answer, or -1 when none does.
                        rightAnswer = it.challenge_questions[challengePosition].right_answer!!
                    }
                }
                //查找正确答案在列表中的位置
                val datasSize = datas.size
                for (i in 0 until datasSize) {
                    if (datas[i] == rightAnswer) {
                        correctPosition = i
                        break
                    }
                }
                Logger.debug("right_answer-correctPosition=$correctPosition")

                val result = datas[position] == rightAnswer
                if (result) {//点中的是正确答案
                    answer.setTextColor(Color.parseColor("#ffffff"))//白色
                    llAnswer.setBackgroundResource(R.mipmap.bg_challenge_dt_correct)
                    if (ConfigHelper.getInstance().getBoolean("bgMusicOpen")) {
                        // Loading is asynchronous, so the sample plays in the completion listener
                        // set below, which replaces the countdown's listener.
                        soundPool!!.load(this@ChallengeMaskActivity, R.raw.answer_success, 1)
                    }
                } else {//点中的是错误答案
                    answer.setTextColor(Color.parseColor("#ffffff"))//白色
                    llAnswer.setBackgroundResource(R.mipmap.bg_challenge_dt_wrong)
                    if (ConfigHelper.getInstance().getBoolean("bgMusicOpen")) {
                        soundPool!!.load(this@ChallengeMaskActivity, R.raw.answer_fail, 1)
                    }
                    // After a wrong pick the correct row is also highlighted, found by its child
                    // index in the RecyclerView.
                    if (correctPosition >= 0) {
                        val correctItem = rv_question_answer.getChildAt(correctPosition).findViewById<LinearLayout>(R.id.ll_vh_que_answer)
                        val correctAnswerTxt = rv_question_answer.getChildAt(correctPosition).findViewById<CheckedTextView>(R.id.tv_answer)
                        correctItem?.let {
                            correctItem.setBackgroundResource(R.mipmap.bg_challenge_dt_mpt_correct)
                            correctAnswerTxt.setTextColor(Color.parseColor("#FFFD4A2B"))
                        }
                    }
                }
                if (ConfigHelper.getInstance().getBoolean("bgMusicOpen")) {
                    soundPool!!.setOnLoadCompleteListener { soundPool, sampleId, status ->
                        Logger.debug("音效装载完成...sampleId = $sampleId")
                        if (status == 0 && sampleId != 0) {
                            soundPool.play(sampleId, 1f, 1f, 1, 0, 1f)
                        }
                    }
                }

                //点击选项后延时处理答案
                val msg = Message.obtain()
                msg.what = delayMessageWhat
                msg.obj = result
                handler.postDelayed({ handler.sendMessage(msg) }, 750)
            }
        }

        override fun getItemCount() = datas.size
    }

    inner class AnswerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {
        /**
         * Opens the challenge with its start time only when AppUtils.hasCachedFile() is true;
         * otherwise it sends the user to LoginActivity.
         */
        fun start(context: Context, startTime: String) {
            if (AppUtils.hasCachedFile()) {
                val bundle = Bundle()
                bundle.putString("startTime", startTime)
                ActivityLauncher.start(context, ChallengeMaskActivity::class.java, false, bundle)
            } else {
                LoginActivity.launch(context)
            }
        }
    }
}
