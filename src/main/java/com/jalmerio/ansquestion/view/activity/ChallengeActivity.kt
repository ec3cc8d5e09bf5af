/*
 * Runs a timed quiz challenge. It starts with a three-step countdown overlay, then loads questions
 * through ChallengePresenter, lets the player answer by tapping options in a RecyclerView, and
 * submits the score to the server at the end. Control passes from onCreate's countdown to
 * initChallenge, then showQuestion, an option click, a delayed Handler message and handleAnswer.
 * handleAnswer then moves to the next question, offers the rebirth dialog or calls pushAnswer.
 * challengeReturn, challengePosition, answering and rebirthed are mutable state shared by the
 * adapter, the handler and the dialog callbacks, so showQuestion can run only after
 * challengeReturn is set. Background music plays through ExoPlayer and short effects through a
 * one-stream SoundPool, and onDestroy releases both.
 */
package com.jalmerio.ansquestion.view.activity

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.media.AudioAttributes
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
import android.widget.CheckBox
import android.widget.CheckedTextView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.greenrobot.event.EventBus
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
import com.jalmerio.ansquestion.AppIds.ViewIds
import com.jalmerio.ansquestion.R
import com.jalmerio.ansquestion.base.model.AppConstants
import com.jalmerio.ansquestion.base.model.misc.BaseEvent
import com.jalmerio.ansquestion.base.view.tabs.ToolbarActivity
import com.jalmerio.ansquestion.model.api.AppServiceLocator
import com.jalmerio.ansquestion.model.data.ret.ChallengeReturn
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
import java.security.NoSuchAlgorithmException

class ChallengeActivity : ToolbarActivity(), View.OnClickListener{

    /**
     * Controls whether requestExit asks for confirmation first; when it is false, requestExit
     * closes at once through finishChallenge.
     */
    private var confirmExit = false
    private var answerAdapter: OptionAdapter? = null
    private var player: ExoPlayer? = null
    private var dataSourceFactory: DefaultHttpDataSource.Factory? = null
    /**
     * The challenge start time sent to both startChallenge and pushChallengeAnswer; onCreate
     * replaces this default with the startTime intent extra.
     */
    private var startTime = "14:00"
    var challengeReturn : ChallengeReturn?= null
    /**
     * Drives the countdown before the challenge; finishChallenge also stops it in case the screen
     * is left before the count reaches zero.
     */
    var countDownTimer : CountDownHelper ?= null
    var soundPool: SoundPool?=null
    /**
     * Set once the player has used a rebirth; from then on any wrong answer ends the challenge in
     * handleAnswer.
     */
    var rebirthed = false
    /**
     * Zero-based index into challenge_questions of the question on screen; the user sees it as
     * challengePosition + 1.
     */
    var challengePosition = 0
    /**
     * True from an option tap until the next showQuestion, so further taps on the same question
     * are ignored.
     */
    var answering =false
    var finishDialog : DialogFactory.CustomDialog ?= null
    var failDialog : DialogFactory.CustomDialog ?= null
    var rebirthDialog : DialogFactory.CustomDialog ?= null
    /**
     * Decremented on each countdown tick; the challenge starts when it reaches 0.
     */
    var countdownSeconds = 3
    /**
     * Message code the option click uses to pass its result to handler.
     */
    val messageWhat = 0xd0
    private lateinit var presenter: ChallengePresenter

    /**
     * Built without a looper argument while the activity is constructed, so it runs on the main
     * thread's looper; handleAnswer and its view updates therefore run there. The message obj
     * holds whether the picked option was right.
     */
    @SuppressLint("HandlerLeak")
    val handler = object:Handler(){
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if( msg?.what == messageWhat){
                handleAnswer(msg?.obj as Boolean)
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        Logger.info("onDestroy")
        EventBus.getDefault().unregister(this)
        // finishChallenge runs on every destroy, whatever closed the activity, so the timers and
        // music are stopped and CHALLENGE_NOTIFY is posted; EventBus is unregistered first, so
        // this activity does not receive that post.
        finishChallenge()
        // Drops any pending delayed answer so that handleAnswer cannot run after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null)
        // Releases the media objects built in initPlayers.
        player?.release()
        soundPool?.release()
    }



    /**
     * The back key goes through requestExit rather than the default close, so it takes the same
     * confirmation and teardown path as the on-screen back arrow.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            requestExit()
            return false
        }else{
            return super.onKeyDown(keyCode, event)
        }

    }

    /**
     * Shows the countdown overlay and hides the question area, loads the tick sound and starts
     * CountDownHelper; initChallenge runs only once the count reaches zero.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideToolbar()
        setContentView(R.layout.activity_challenge)
        findViewById<ImageView>(ViewIds.iv_answer_back).setOnClickListener(this)
        findViewById<RelativeLayout>(ViewIds.ll_time_out).setVisibility(View.VISIBLE)
        findViewById<ImageView>(ViewIds.iv_answer_back).setVisibility(View.VISIBLE)
        StatusBarUtils.setTranslucentForView(this, 0 , findViewById<Toolbar>(ViewIds.toolbar_answer))
        StatusBarUtils.setLightMode(this)
        EventBus.getDefault().register(this)
        findViewById<NestedScrollView>(ViewIds.nsv_challenge).setVisibility(View.GONE)
        findViewById<RelativeLayout>(ViewIds.rl_music_bg).setVisibility(View.GONE)
        findViewById<RelativeLayout>(ViewIds.rl_challenge_p_total).setVisibility(View.GONE)
        val operatingAnim = AnimationUtils.loadAnimation(this,
                R.anim.rotating_anim
        )
        findViewById<ImageView>(ViewIds.bg_count_time).startAnimation(operatingAnim)
        startTime = intent.getStringExtra("startTime")
        initPlayers()
        // The load is asynchronous; CountdownSoundListener plays the sample as soon as it finishes
        // loading, so loading and playing form one step.
        soundPool!!.load(this, R.raw.time,1)
        soundPool!!.setOnLoadCompleteListener(CountdownSoundListener)
        //启动倒计时
        countDownTimer = CountDownHelper()
        countDownTimer?.setListener(object:CountDownHelper.CountDownListener {
            override fun onTick() {
                // The decrement comes before the switch. Starting at 3, the first tick shows image
                // 2, the second shows image 1, and the third reaches 0 and ends the countdown.
                countdownSeconds--
                when(countdownSeconds){
                    3->{
                        findViewById<ImageView>(ViewIds.iv_count_time).setImageResource(R.mipmap.ic_challenge_3)
                    }
                    2->{
                        findViewById<ImageView>(ViewIds.iv_count_time).setImageResource(R.mipmap.ic_challenge_2)
                    }
                    1->{
                        findViewById<ImageView>(ViewIds.iv_count_time).setImageResource(R.mipmap.ic_challenge_1)
                    }
                }
                // The helper is stopped before initChallenge so that no later tick can start the
                // challenge a second time.
                if(countdownSeconds <= 0){
                    findViewById<ImageView>(ViewIds.bg_count_time).clearAnimation()
                    countDownTimer?.stop()
                    initChallenge()
                }
            }

        })
        countDownTimer?.start(1000)
    }


    /**
     * Shows the music toggle and matches it to the stored bgMusicOpen flag. The checkbox state is
     * set before the listener is attached, so restoring the state neither writes the flag back nor
     * starts playback twice.
     */
    fun setupMusicToggle() {
        findViewById<RelativeLayout>(ViewIds.rl_music_bg).visibility = View.VISIBLE
        val playing = ConfigHelper.getInstance().getBoolean("bgMusicOpen")
        findViewById<CheckBox>(ViewIds.cb_music_bg).isChecked = playing
        if(playing) {
            playMusic()
        }
        findViewById<CheckBox>(ViewIds.cb_music_bg).setOnCheckedChangeListener {
            _,isChecked ->
            ConfigHelper.getInstance().putBoolean("bgMusicOpen",isChecked)
            if(isChecked){
                playMusic()
            }else{
                stopMusic()
            }

        }
    }




    /**
     * Replaces the countdown overlay with the question area and wires the per-question timer, the
     * banner ad and the option list. It then requests the questions; everything that reads
     * challengeReturn waits for showChallenge.
     */
    fun initChallenge() {

        findViewById<RelativeLayout>(ViewIds.ll_time_out).visibility = View.GONE
        findViewById<NestedScrollView>(ViewIds.nsv_challenge).visibility = View.VISIBLE
        findViewById<RelativeLayout>(ViewIds.rl_challenge_p_total).visibility = View.VISIBLE

        val typeface = Typeface.createFromAsset(assets, "fonts/din_condensed_bold.woff.ttf")
        findViewById<TextView>(ViewIds.tv_answer_num).typeface = typeface
        findViewById<TextView>(ViewIds.tv_answer_total).typeface = typeface

        // When a question's time runs out, it counts as a wrong answer.
        findViewById<GemProgressView>(ViewIds.ll_challenge_progress).setAnswerCountListener(object: GemProgressView.AnswerCountListener{
            override fun onCountdownEnd() {
                handleAnswer(false)
            }
        })
        //广告
        AdLoader.loadBannerAd(this,object :AdViewCallback(){
            override fun onEmpty() {
                findViewById<FrameLayout>(ViewIds.fl_banner)?.visibility = View.GONE
            }

            override fun onFrameView(view: FrameLayout) {
                findViewById<FrameLayout>(ViewIds.fl_banner)?.visibility = View.VISIBLE
                // A frame is attached only if it has no parent yet, because Android refuses to add
                // a view that already sits in another container.
                if(view.parent == null){
                    findViewById<FrameLayout>(ViewIds.fl_banner)?.removeAllViews()
                    findViewById<FrameLayout>(ViewIds.fl_banner)?.addView(view)
                }
            }

            override fun onView(view: View) {
                findViewById<FrameLayout>(ViewIds.fl_banner)?.visibility = View.VISIBLE
                findViewById<FrameLayout>(ViewIds.fl_banner)?.removeAllViews()
                findViewById<FrameLayout>(ViewIds.fl_banner)?.addView(view)
            }

            override fun onError(code: Int, msg: String) {
                findViewById<FrameLayout>(ViewIds.fl_banner)?.removeAllViews()
                findViewById<FrameLayout>(ViewIds.fl_banner)?.visibility = View.GONE
            }

        })
        val manager = LinearLayoutManager(this)
        manager.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(ViewIds.rv_question_answer).setLayoutManager(manager)

        // Starts empty; showQuestion replaces the adapter's list for each question.
        val datas:List<String> = ArrayList()
        answerAdapter = OptionAdapter(datas)
        findViewById<RecyclerView>(ViewIds.rv_question_answer).setAdapter(answerAdapter)


        // On success the callback stores the result, starts the music toggle and shows question 0;
        // on failure it shows the empty state with the server's message.
        presenter = ChallengePresenter(object: ChallengePresenter.ChallengeView{
            override fun showChallenge(result: ChallengeReturn) {
                showContent()
                setupMusicToggle()
                this@ChallengeActivity.challengeReturn = result
                //初始化数据
                showQuestion()
            }

            override fun showError(code: String, msg: String) {
                showEmpty()
                setEmptyPrompt(msg)
            }
        })
        showLoading()
        presenter.startChallenge(startTime)

    }

    /**
     * Decides what follows an answer. With question_num 5, a correct answer at position 2 is
     * marked and position 3 is shown. A wrong answer at position 2 opens the rebirth dialog, or
     * submits at once if a rebirth was already used. Any answer at position 4, the last, is
     * recorded and submitted.
     */
    fun handleAnswer(result:Boolean) {
        findViewById<GemProgressView>(ViewIds.ll_challenge_progress)?.reset()
        if(challengeReturn == null){
            return
        }
        //已复活 且答错
        if(rebirthed && !result){
            challengeReturn?.challenge_questions!![challengePosition].true_answer = false
            pushAnswer()
            return
        }


        // The question_num - 1 check keeps the last question out of this branch, so the last
        // question always reaches the submit branch below.
        if(result && challengePosition != challengeReturn?.question_num!! - 1){
            challengeReturn?.challenge_questions!![challengePosition].true_answer = true
            challengePosition++
            showQuestion()
            return
        }

        if(challengePosition == challengeReturn?.question_num!! - 1 ){
            challengeReturn?.challenge_questions!![challengePosition].true_answer = result
            pushAnswer()
            return
        }

        // Reached only by a wrong answer before the last question when no rebirth has been used
        // yet.
        showRebirthDialog()
    }

    /**
     * Scores the run by counting questions whose true_answer is set, then submits that count with
     * startTime and a signed request_key. On success it shows the success dialog only if every
     * question was right. An onEvent code of "0" shows the fail dialog, and any other code offers
     * a retry that calls pushAnswer again.
     */
    fun pushAnswer(){
        if(challengeReturn == null){
            return
        }
        Logger.info("---pushAnswer")
        var rightCount = 0
        for(info in challengeReturn?.challenge_questions!!){
            if(info.true_answer){
                rightCount ++
            }
        }

        //提交答案
        AppServiceLocator.getService()?.pushChallengeAnswer(rightCount.toString(),
                startTime,
                signRequestKey(challengeReturn?.request_key!!),
                object:ResultCallback<String>(){
                    override fun onSuccess(t: String) {
                        // rightCount is compared with question_num, so the run counts as failed if
                        // any question is not marked true.
                        if(rightCount==challengeReturn?.question_num){
                            finishDialog = DialogFactory.showChallengeSuccessDialog(this@ChallengeActivity,object: FinishListener{
                                override fun onFinish() {
                                    finishDialog?.dismiss()
                                    requestExit()
                                }

                            })
                            // The dialog is built regardless, but shown only while the activity is
                            // not finishing, so no window is opened for an activity that is
                            // closing.
                            if(!this@ChallengeActivity.isFinishing){
                                finishDialog?.show()
                            }

                        }else{
                            failDialog = DialogFactory.showChallengeFailDialog(this@ChallengeActivity,object: FinishListener{
                                override fun onFinish() {
                                    failDialog?.dismiss()
                                    requestExit()
                                }

                            })
                            if(!this@ChallengeActivity.isFinishing){
                                failDialog?.show()
                            }

                        }
                    }

                    override fun onEvent(code: String, error: String) {

                        if("0" == code){
                            failDialog = DialogFactory.showChallengeFailDialog(this@ChallengeActivity,object: FinishListener{
                                override fun onFinish() {
                                    failDialog?.dismiss()
                                    requestExit()
                                }

                            })
                            if(!this@ChallengeActivity.isFinishing){
                                failDialog?.show()
                            }
                        }else{
                            // A retry recomputes the same count and signature from unchanged
                            // state, so it can repeat until the server accepts or the user backs
                            // out.
                            val dialog = DialogFactory.showConfirmDialog(this@ChallengeActivity,"温馨提示",error,"重新请求","返回")
                            dialog.confirmButton?.setOnClickListener(View.OnClickListener {
                                dialog.dismiss()
                                pushAnswer()
                            })
                            dialog.cancelButton?.setOnClickListener(View.OnClickListener {
                                dialog.dismiss()
                                requestExit()
                            })
                            if(!this@ChallengeActivity.isFinishing){
                                dialog.show()
                            }
                        }

                    }

                })
    }




    /**
     * Signs the server's request_key as the MD5 of AppConstants.ApiConfig.signKey followed by the
     * key; if MD5 is unavailable it returns an empty string.
     */
    private fun signRequestKey(requestKey:String): String {
        try {
            return Md5Util.getMD5(AppConstants.ApiConfig.signKey + requestKey)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }

        return ""
    }

    /**
     * Offers to continue after a wrong answer. The player can watch a video ad through bannerView
     * or spend a rebirth card through extraView. Either way rebirthed is set, the missed question
     * is marked right and the next question is shown. The dialog's finish listener ends the
     * challenge. The dialog is also told whether rebirth_card is above zero.
     */
    fun showRebirthDialog(){
        rebirthDialog = DialogFactory.showChallengeWrongDialog(this,challengeReturn?.rebirth_card!! > 0, object :FinishListener{
            override fun onFinish() {
                rebirthDialog?.dismiss()
                requestExit()
            }

        })
        rebirthDialog?.bannerView?.setOnClickListener(View.OnClickListener {
            // Background music is stopped during the video ad and restarted in start if the flag
            // is still on.
            if(ConfigHelper.getInstance().getBoolean("bgMusicOpen")){
                stopMusic()
            }
            AdLoader.loadVideoAd(this, object :TimerControl {
                override fun stop() {
                }

                // Called through TimerControl by AdLoader. The dialog is dismissed only if it is
                // still showing and the activity is neither finishing nor destroyed.
                override fun start() {
                    if(rebirthDialog != null && rebirthDialog!!.isShowing
                            && !this@ChallengeActivity.isFinishing
                            && !this@ChallengeActivity.isDestroyed){
                        rebirthDialog?.dismiss()
                    }
                    if(ConfigHelper.getInstance().getBoolean("bgMusicOpen")){
                        playMusic()
                    }

                    rebirthed = true

                    if(challengeReturn != null){
                        // Steps back one when the index is already past the end of the list, so
                        // the assignment below stays in range.
                        if(challengePosition>=challengeReturn!!.challenge_questions!!.size){
                            challengePosition--
                        }
                        challengeReturn?.challenge_questions!![challengePosition].true_answer = true
                        challengePosition ++
                        showQuestion()

                    }
                }

            })

        })

        rebirthDialog?.extraView?.setOnClickListener(View.OnClickListener {
            rebirthDialog?.dismiss()
            rebirthed = true
            if(challengeReturn != null){
                challengeReturn?.challenge_questions!![challengePosition].true_answer = true
                challengePosition ++
                showQuestion()
                // The card is deleted on the server with a callback that ignores the reply, so the
                // local flow does not wait for it.
                AppServiceLocator.getService()!!.deleteRebirthCard(EmptyConfigureCallback())
            }
        })
        if(!isFinishing){
            rebirthDialog?.show()
        }
    }



    /**
     * Shows challenge_questions[challengePosition]. It restarts the timer with that question's
     * time_limit, sets the 1-based counters on both the foreground and background labels, and
     * fills in the question text and options. Resetting answering re-enables taps.
     */
    fun showQuestion(){
        answering = false
        val challengeInfo = challengeReturn!!.challenge_questions!![challengePosition]
        //进度条
        findViewById<GemProgressView>(ViewIds.ll_challenge_progress).start(challengeInfo?.time_limit!!)

        //题
        findViewById<TextView>(ViewIds.tv_answer_num).text = (challengePosition + 1).toString()
        findViewById<TextView>(ViewIds.tv_answer_total).text = "/${challengeReturn?.question_num}"
        findViewById<TextView>(ViewIds.tv_answer_num_bg).text = (challengePosition + 1).toString()
        findViewById<TextView>(ViewIds.tv_answer_total_bg).text = "/${challengeReturn?.question_num}"
        //题干
        findViewById<TextView>(ViewIds.tv_answer_title).text = challengeInfo.content.toString()
        //选项
        answerAdapter!!.datas = challengeInfo.answer!!
        // notifyDataSetChanged rebinds every row, which also clears the colors left by the
        // previous pick.
        answerAdapter!!.notifyDataSetChanged()

    }


    /**
     * Only the back arrow registers this listener, in onCreate.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.iv_answer_back ->{
                requestExit()
            }
        }
    }



    /**
     * The back key, the back arrow and the result and rebirth dialogs all exit through here. With
     * confirmExit false it finishes at once; otherwise it finishes only after the attention
     * dialog's confirm button is pressed.
     */
    fun requestExit() {
        if(confirmExit) {
            val dialog = DialogFactory.showAttentionDialog(this, content = "确定退出吗？")
            dialog.show()
            dialog.confirmButton!!.setOnClickListener {
                dialog.dismiss()
                finishChallenge()
            }
        } else {
            finishChallenge()
        }

    }



    /**
     * Builds the music player and its HTTP source factory, with 8000 ms connect and read timeouts
     * and redirects allowed between protocols. It also builds a SoundPool limited to one stream of
     * the music type. It must run before any use of soundPool or player, since those call sites
     * dereference them with !!.
     */
    private fun initPlayers() {
        player = ExoPlayer.Builder(this@ChallengeActivity).build()
        dataSourceFactory = DefaultHttpDataSource.Factory().setUserAgent("audio").setConnectTimeoutMs(8000).setReadTimeoutMs(8000).setAllowCrossProtocolRedirects(true)
        // SoundPool.Builder exists only from Lollipop on; older versions use the constructor with
        // the same one-stream limit and stream type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val soundPoolBuilder = SoundPool.Builder()
            soundPoolBuilder.setMaxStreams(1)
            val audioAttrib = AudioAttributes.Builder()
            audioAttrib.setLegacyStreamType(AudioManager.STREAM_MUSIC)
            soundPoolBuilder.setAudioAttributes(audioAttrib.build())
            soundPool = soundPoolBuilder.build()
        } else {
            soundPool =  SoundPool(1, AudioManager.STREAM_MUSIC, 0)
        }
    }




    /**
     * Stops playback and the spinning toggle animation that playMusic started.
     */
    private fun stopMusic() {
        Logger.debug("stopMusic")
        findViewById<CheckBox>(ViewIds.cb_music_bg).clearAnimation()
        player?.stop()
    }

    /**
     * Streams the URL stored under PlayUrl in a loop. The player is stopped, given a new
     * progressive source, prepared and set to play when ready, and REPEAT_MODE_ALL restarts the
     * track when it ends.
     */
    private fun playMusic() {
        val playPath = ConfigHelper.getInstance().getString("PlayUrl")
        val operatingAnim = AnimationUtils.loadAnimation(this, R.anim.anim_ans_music)
        findViewById<CheckBox>(ViewIds.cb_music_bg).startAnimation(operatingAnim)
        player!!.stop()
        val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory!!)
                .createMediaSource(MediaItem.fromUri(playPath))
        player!!.setMediaSource(mediaSource)
        player!!.prepare()
        player!!.setPlayWhenReady(true)
        player!!.setRepeatMode(Player.REPEAT_MODE_ALL)
    }




    /**
     * Stops the timers and music, posts CHALLENGE_NOTIFY to other EventBus subscribers and closes
     * the activity; onDestroy calls it again after finish.
     */
    fun finishChallenge(){
        findViewById<GemProgressView>(ViewIds.ll_challenge_progress)?.reset()
        countDownTimer?.stop()
        stopMusic()
        EventBus.getDefault().post(EventType.CHALLENGE_NOTIFY)
        Log.e("TAG","CmdEvent.__ChallengeActivity")
        finish()
    }



    /**
     * Receives BaseEvent posts while registered with EventBus, from onCreate until onDestroy; none
     * of them changes this screen.
     */
    fun onEvent(event: BaseEvent) {
    }





    /**
     *
     ***********************************************************************************************
     *
     *
     *                       适配器区域
     *
     *
     ***********************************************************************************************
     *
     *
     *
     */

    inner class AnswerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Shows one row per option string of the current question. showQuestion replaces datas, and
     * the click handler compares the tapped row against the question's right_answer.
     */
    inner class OptionAdapter(var datas: List<String>) : RecyclerView.Adapter<AnswerViewHolder>() {

        override fun getItemCount(): Int {
            return datas.size

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnswerViewHolder {
            val itemView = LayoutInflater.from(this@ChallengeActivity).inflate(R.layout.vh_que_answer, parent, false)
            return AnswerViewHolder(itemView)
        }

        /**
         * Every bind resets the checked state, the text color and the background, because a
         * recycled row may still carry a previous question's right or wrong styling.
         */
        @SuppressLint("ResourceAsColor")
        override fun onBindViewHolder(holder: AnswerViewHolder, position: Int) {
            val llTvAnswer = holder.itemView.findViewById<LinearLayout>(R.id.ll_vh_que_answer)
            val tvAnswer = holder.itemView.findViewById<CheckedTextView>(R.id.tv_answer)
            tvAnswer.text = datas[position]
            tvAnswer.isChecked = false
            tvAnswer.setTextColor(Color.parseColor("#FF888888"))
            llTvAnswer.setBackgroundResource(R.mipmap.bg_challenge_dt)

            holder.itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // answering blocks a second pick on the same question until showQuestion
                    // clears it; taps that ExternalBrowser.canClick refuses are also dropped.
                    if(answering){
                        return
                    }
                    if(!ExternalBrowser.canClick()){
                        Logger.warning("隔离连续点击")
                        return
                    }
                    answering = true
                    // The pick is handled after 750 ms, so the question's countdown stops here.
                    findViewById<GemProgressView>(ViewIds.ll_challenge_progress)?.reset()

                    tvAnswer.isChecked = true
                    // right_answer is matched by text against the options to find its row;
                    // rightIndex stays -1 when no option equals it.
                    var rightIndex = -1
                    var rightAnswer = ""
                    if(challengeReturn != null){
                        if(challengePosition < challengeReturn!!.challenge_questions!!.size){
                            rightAnswer = challengeReturn!!.challenge_questions!![challengePosition].right_answer!!
                        }
                    }
                    for(i in datas.indices){
                        if(datas[i] == rightAnswer){
                            rightIndex = i
                            break
                        }
                    }

                    Logger.info("right_answer-correctPosition=$rightIndex")

                    val result = datas[position] == rightAnswer
                    if (result) {
                        tvAnswer.setTextColor(Color.parseColor("#ffffff"))
                        llTvAnswer.setBackgroundResource(R.mipmap.bg_challenge_dt_correct)

                        // The effect is loaded again on each pick, and the load-complete listener
                        // set below plays it once it is ready.
                        if (ConfigHelper.getInstance().getBoolean("bgMusicOpen")) {
                            soundPool!!.load(this@ChallengeActivity, R.raw.answer_success,1)
                        }

                    } else {
                        tvAnswer.setTextColor(Color.parseColor("#ffffff"))
                        llTvAnswer.setBackgroundResource(R.mipmap.bg_challenge_dt_wrong)
                        if (ConfigHelper.getInstance().getBoolean("bgMusicOpen")) {
                            soundPool!!.load(this@ChallengeActivity, R.raw.answer_fail,1)

                        }


                        if (rightIndex >= 0) {
                            // The correct row is found by its RecyclerView child index and
                            // restyled only if such a child exists.
                            val rightRow = findViewById<RecyclerView>(ViewIds.rv_question_answer).getChildAt(rightIndex)?.findViewById<LinearLayout>(R.id.ll_vh_que_answer)
                            val rightText = findViewById<RecyclerView>(ViewIds.rv_question_answer).getChildAt(rightIndex)?.findViewById<CheckedTextView>(R.id.tv_answer)
                            if(rightRow != null){
                                rightRow.setBackgroundResource(R.mipmap.bg_challenge_dt_mpt_correct)
                                rightText?.setTextColor(Color.parseColor("#FFFD4A2B"))
                            }
                        }
                    }


                    if (ConfigHelper.getInstance().getBoolean("bgMusicOpen")) {
                        soundPool!!.setOnLoadCompleteListener(AnswerSoundListener)
                    }

                    // After 750 ms the result travels through handler to handleAnswer, so the
                    // right or wrong colors stay visible in between.
                    val message = Message.obtain()
                    message.what = messageWhat
                    message.obj = result
                    handler.postDelayed(object: Runnable{
                        override fun run() {
                            handler.sendMessage(message)
                        }

                    },750)

                }

            })
        }


    }

    /**
     * Opens the challenge with its startTime when AppUtils.hasCachedFile() returns true, and opens
     * the login screen otherwise.
     */
    companion object Launcher{
        fun start(context:Context,startTime: String) {
            if(AppUtils.hasCachedFile()) {
                val parameter = Bundle()
                parameter.putString("startTime", startTime)
                ActivityLauncher.launch(context, ChallengeActivity::class.java, false, parameter)
            } else {
                LoginActivity.launch(context)
            }
        }
    }
}
