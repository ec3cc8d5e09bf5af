/*
 * Runs one quiz round: a question is fetched through AnswerInfoPresenter, its options are listed
 * in a RecyclerView under a countdown, and looping background audio plus right/wrong sounds play
 * while music is on. A tap locks the options and styles the right and wrong rows. 750 ms later,
 * handler message 108 calls handleAnswerResult. A correct pick offers a video ad to double the
 * gold, while a wrong one submits at once; pushAnswer sends a status built from doubleRewardFlag
 * and continueFlag, then continueOrFinish loads the next question or handles running out of
 * tickets. The extra-reward and hint flows pause the countdown around their dialogs.
 */
package com.jalmerio.ansquestion.view.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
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
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.jalmerio.ansquestion.R
import com.jalmerio.ansquestion.base.model.AppConstants
import com.jalmerio.ansquestion.base.model.misc.AppEvent
import com.jalmerio.ansquestion.base.view.tabs.ToolbarActivity
import com.jalmerio.ansquestion.model.TrackEvent
import com.jalmerio.ansquestion.model.api.AppServiceLocator
import com.jalmerio.ansquestion.model.data.ret.AnsExtraRewardReturn
import com.jalmerio.ansquestion.model.data.ret.AnswerInfoReturn
import com.jalmerio.ansquestion.model.state.EventType
import com.jalmerio.ansquestion.model.ui.AppUtils
import com.jalmerio.ansquestion.presenter.AnswerInfoPresenter
import com.jalmerio.ansquestion.view.activity.login.LoginActivity
import com.jalmerio.ansquestion.view.ads.AdLoader
import com.jalmerio.ansquestion.view.ads.AdViewCallback
import com.jalmerio.ansquestion.view.callback.FinishListener
import com.jalmerio.ansquestion.view.callback.TimerControl
import com.jalmerio.ansquestion.view.widget.DialogFactory
import com.jalmerio.ansquestion.view.widget.DialogFactory.CustomDialog
import com.jalmerio.ansquestion.view.widget.GemProgressView
import com.jalmerio.ansquestion.view.widget.WidgetAnimations
import com.obdeno.common.image.ImageLoader
import com.obdeno.common.proxy.ResultCallback
import com.obdeno.common.qrcode.ConfigHelper
import com.obdeno.common.util.ActivityLauncher
import com.obdeno.common.util.DensityUtil
import com.obdeno.common.util.ExternalBrowser
import com.obdeno.common.util.Logger
import com.obdeno.common.util.Md5Util
import com.obdeno.common.util.StringUtils
import com.obdeno.common.util.ToastUtils
import com.statusbar.util.StatusBarUtils
import com.analytics.agent.EventTracker
import de.greenrobot.event.EventBus
import kotlinx.android.synthetic.main.activity_answer.*
import org.json.JSONObject
import java.security.NoSuchAlgorithmException

/**
 * Screen controller that is also the click listener for the back, extra-reward and hint views. It
 * registers itself on EventBus in onCreate and unregisters in onDestroy.
 */
class AnswerActivity : ToolbarActivity(), View.OnClickListener {

    /**
     * Dialogs are kept as fields so their nested callbacks can dismiss them. Each is replaced by a
     * new instance whenever its flow starts again.
     */
    var extraRewardDialog: CustomDialog? = null
    var giveUpDialog: CustomDialog? = null
    var doubleDialog: CustomDialog? = null

    private lateinit var presenter: AnswerInfoPresenter
    private lateinit var answerView: AnswerInfoPresenter.AnswerInfoView
    /**
     * Current question, null until the first onAnswerInfoLoaded. The hint button,
     * handleAnswerResult and pushAnswer all return early while it is null.
     */
    var answerInfo: AnswerInfoReturn? = null

    /**
     * Releases what onCreate set up: unregisters from EventBus, resets the countdown, stops the
     * music, then frees the player and sound pool.
     */
    override fun onDestroy() {
        super.onDestroy()
        Logger.i("onDestroy")
        EventBus.getDefault().unregister(this)
        ll_play_progress?.reset()
        stopMusic()
        // A null token removes every pending message and runnable, so a pick made less than 750 ms
        // before closing never reaches handleAnswerResult.
        handler.removeCallbacksAndMessages(null)
        player?.release()
        soundPool?.release()
    }

    /**
     * super is not called for the back key, so exitPage alone decides whether to confirm first or
     * finish.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPage()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Chooses between the confirmation branch and the direct-exit branch of exitPage.
     */
    private var showExitConfirm = false

    private var answerAdapter: OptionAdapter? = null
    /**
     * Filled from the launch extras. When dayLimit is 1, continueOrFinish ends the round with a
     * toast once tickets run out; other values show the no-ticket dialog instead. cateId selects
     * the category for every question request.
     */
    private var dayLimit = 0
    private var cateId = 0
    private var categoryTitle: String = ""

    /**
     * Streams the looping background track; it is created in initPlayers and released in
     * onDestroy.
     */
    private var player: ExoPlayer? = null
    private var dataSourceFactory: DefaultHttpDataSource.Factory? = null
    /**
     * Plays the one-shot right and wrong sounds, with at most one stream at a time.
     */
    var soundPool: SoundPool? = null

    /**
     * Order matters here. The layout must be set before any synthetic view is touched, and
     * initPlayers must run before playMusic uses the player and data source factory. The adapter
     * and presenter are created before requestQuestion, so the loaded answer has somewhere to go.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideToolbar()
        setContentView(R.layout.activity_answer)

        //初始化点击事件
        iv_answer_back.setOnClickListener(this@AnswerActivity)
        ll_get_point.setOnClickListener(this@AnswerActivity)
        rl_answer_help.setOnClickListener(this@AnswerActivity)

        WidgetAnimations.startShake(iv_answer_redbag, 1.0f)

        initPlayers()
        val musicOn = ConfigHelper.getInstance().getBoolean("bgMusicOpen")
        Logger.i("bgMusicOpen=${musicOn}")
        // The saved state is applied before the listener is attached, so setting isChecked here
        // does not fire the listener, and playMusic runs only once at startup.
        cb_music_bg.isChecked = musicOn
        if (musicOn) playMusic()
        cb_music_bg.setOnCheckedChangeListener { buttonView, isChecked ->
            Logger.i("bgMusicOpen1=${isChecked}")
            // Persisting the toggle means every later bgMusicOpen check follows the latest choice.
            // That includes the result sounds and the music restart after ads.
            ConfigHelper.getInstance().putBoolean("bgMusicOpen", isChecked)
            if (isChecked) playMusic() else stopMusic()
        }

        // extras!! throws if the activity is started without a bundle. launch builds one with all
        // three keys.
        dayLimit = intent.extras!!.getInt("is_day_limit", 0)
        cateId = intent.extras!!.getInt("cate_id", 0)
        categoryTitle = intent.extras!!.getString("cate_title", "")
        tv_category_title.text = categoryTitle

        StatusBarUtils.setTranslucentForView(this@AnswerActivity, Color.TRANSPARENT, toolbar_answer)
        StatusBarUtils.setLightMode(this@AnswerActivity)

        EventBus.getDefault().register(this@AnswerActivity)

        //绑定倒计时监听器
        ll_play_progress.setAnswerCountListener(object : GemProgressView.AnswerCountListener {
            override fun onCountdownEnd() {
                //倒计时结束，显示超时dialog
                val timeoutDialog = DialogFactory.instance.showAnswerTimeOutDialog(this@AnswerActivity)
                timeoutDialog.bannerView?.setOnClickListener {
                    timeoutDialog.dismiss()
                    doubleRewardFlag = 0
                    pushAnswer()
                }
                timeoutDialog.extraView?.setOnClickListener {
                    timeoutDialog.dismiss()
                    doubleRewardFlag = 0
                    pushAnswer()
                }
                // The isFinishing guard keeps a dialog from being shown on an activity that is
                // already closing. Every dialog below uses the same guard.
                if (!isFinishing) timeoutDialog.show()
            }
        })

        AdLoader.loadBannerAd(this@AnswerActivity, object : AdViewCallback() {
            override fun onError(code: Int, message: String) {
                fl_banner?.visibility = View.GONE
                fl_banner?.removeAllViews()
            }

            // The frame is only re-attached when it has no parent, because adding a view that
            // already has a parent throws. onView, by contrast, always replaces the banner
            // content.
            override fun onFrameView(frameView: FrameLayout) {
                fl_banner?.visibility = View.VISIBLE
                if (frameView.parent == null) {
                    fl_banner?.removeAllViews()
                    fl_banner?.addView(frameView)
                }
            }

            override fun onView(view: View) {
                fl_banner?.visibility = View.VISIBLE
                fl_banner?.removeAllViews()
                fl_banner?.addView(view)
            }

            override fun onEmpty() {
                fl_banner?.visibility = View.GONE
            }
        })

        answerView = object : AnswerInfoPresenter.AnswerInfoView {

            /**
             * 获取答题信息返回加载
             * @param result
             */
            override fun onAnswerInfoLoaded(result: AnswerInfoReturn) {
                showContent()
                // Unlocks option taps for the new question; the lock was set by the previous pick
                // in bindItem.
                answerLocked = false
                answerInfo = result
                //为答题Adapter推送数据
                for (index in 0..(answerInfo?.answer!!.size!! - 1)) {
                    if (answerInfo?.answer!![index] != null)
                        if (answerInfo?.answer!![index]==answerInfo?.right_answer) {
                            selectedIndex=index
                            break
                        }
                }
                showQuestion()
            }

            override fun onError(code: String, msg: String) {
                // Code "201" opens the no-ticket dialog instead of the empty state. Any other code
                // shows msg as the empty prompt.
                if ("201".equals(code)) {
                    showNoTicketDialog()
                } else {
                    showEmpty()
                    setEmptyPrompt(msg)
                }
            }

        }

        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        rv_question_answer.setLayoutManager(layoutManager)
        // Starts with an empty list; showQuestion swaps in the options of each question.
        answerAdapter = OptionAdapter(ArrayList<String>())
        rv_question_answer.setAdapter(answerAdapter)

        presenter = AnswerInfoPresenter(answerView)

        showLoading()

        requestQuestion()

    }

    /**
     * Single entry point for fetching a question, used by onCreate, continueOrFinish and
     * onActivityResult. Results arrive in answerView.
     */
    private fun requestQuestion() {
        presenter.loadAnswerInfo(cateId)
    }

    //region: exoplayer 播放音频
    private fun initPlayers() {
        player = ExoPlayer.Builder(this).build()
        // Sets 8 s connect and read timeouts for the background track. Cross-protocol redirects
        // are allowed, so a redirect between http and https still plays.
        dataSourceFactory = DefaultHttpDataSource.Factory().setUserAgent("audio").setConnectTimeoutMs(8000).setReadTimeoutMs(8000).setAllowCrossProtocolRedirects(true)
        // 音效 sdk>=21,用SoundPool.Builder的方式创建,多个音乐可以同时播放,只是设定最大可以播放的个数可以设置这里只有1
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val builder = SoundPool.Builder().setMaxStreams(1)

            // AudioAttributes是一个封装音频各种属性的方法
            val attrBuilder = AudioAttributes.Builder()
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC)

            builder.setAudioAttributes(attrBuilder.build())
            soundPool = builder.build()
        } else {
            soundPool = SoundPool(1, AudioManager.STREAM_MUSIC, 0)
        }
    }

    /**
     * Only stops playback and the icon animation. playMusic stops the player again and sets a
     * fresh media source before restarting.
     */
    private fun stopMusic() {
        Logger.d("stopMusic")
        tv_music_status.text = "音效off"
        cb_music_bg.clearAnimation()
        player?.stop()
    }

    private fun playMusic() {
        // The URL is read from config on every start, so a changed PlayUrl is picked up the next
        // time music is switched on.
        val url = ConfigHelper.getInstance().getString("PlayUrl")
        Logger.d("answer playMusic=${url}")
        tv_music_status.text = "音效on"
        val rotation = AnimationUtils.loadAnimation(this, R.anim.anim_ans_music)
        cb_music_bg.startAnimation(rotation)
        player!!.stop()
        val uri = Uri.parse(url)
        Logger.i("---uri=${uri}")
        val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory!!).createMediaSource(MediaItem.fromUri(uri))
        player!!.setMediaSource(mediaSource)
        player!!.prepare()
        player!!.setPlayWhenReady(true)
        // REPEAT_MODE_ALL makes the single media item loop until stopMusic is called.
        player!!.setRepeatMode(Player.REPEAT_MODE_ALL)

    }
    //endregion: exoplayer 播放音频

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_answer_back -> { //退出答题
                exitPage()
            }
            R.id.ll_get_point -> { //领取额外奖励
                ll_play_progress?.pause()
                // The countdown is paused before the network call, so time spent in the reward
                // dialogs does not count against the question. A failed fetch toasts the message
                // and resumes it.
                AppServiceLocator.getService()?.getExtraRewardInfo(object : ResultCallback<AnsExtraRewardReturn>() {
                    override fun onSuccess(extraReward: AnsExtraRewardReturn) {
                        // 1. 弹出领取额外奖励的dialog
                        // 2. 点击重点按钮弹出 放弃双倍奖励dialog和看广告的dialog
                        extraRewardDialog = DialogFactory.instance.showExtraRewardDialog(this@AnswerActivity, extraReward, object : RuleCallback {
                            override fun onRuleSelected(ruleInfo: AnsExtraRewardReturn.RulesInfo) {
                                extraRewardDialog?.dismiss()
                                //2.获取我可加金币
                                AppServiceLocator.getService()?.addExtraReward(ruleInfo.num, "0", object : ResultCallback<String>() {
                                    override fun onSuccess(result: String) {
                                        var goldNum: String = ""
                                        val json = JSONObject(result)
                                        if (!json.isNull("gold_num")) goldNum = json.getString("gold_num")
                                        Logger.i("gold_num=${goldNum}")
                                        // Declining, through onFinish, logs the give-up event and
                                        // resumes the countdown without doubling.
                                        giveUpDialog = DialogFactory.instance.showAnswerCorrectDialog(this@AnswerActivity, goldNum,object : FinishListener {
                                            override fun onFinish() {
                                                EventTracker.track(this@AnswerActivity, TrackEvent.Give_Up_Double_Reward.code)
                                                giveUpDialog?.dismiss()
                                                ll_play_progress?.resume()
                                            }
                                        })
                                        giveUpDialog?.bannerView?.setOnClickListener {
                                            val musicOn = ConfigHelper.getInstance().getBoolean("bgMusicOpen")
                                            if (musicOn) stopMusic()

                                            // The ad is requested on the UI thread. Its start
                                            // callback dismisses the dialog only while it is still
                                            // showing on a live activity, restarts music if it is
                                            // enabled, and requests the doubled grant through
                                            // submitRewardDouble with "1".
                                            runOnUiThread {
                                                AdLoader.loadVideoAd(this@AnswerActivity,object :TimerControl{
                                                    override fun start() {
                                                        giveUpDialog?.takeIf { it.isShowing && !isFinishing&&!isDestroyed }?.dismiss()
                                                        if (ConfigHelper.getInstance().getBoolean("bgMusicOpen")) playMusic()
                                                        //给额外奖励翻倍
                                                        submitRewardDouble(ruleInfo.num, "1")
                                                    }

                                                    override fun stop() {
                                                    }

                                                })
                                            }
                                        }
                                        if (!isFinishing) giveUpDialog?.show()
                                    }

                                    override fun onEvent(code: String?, msg: String) {
                                        super.onEvent(code, msg)
                                        ToastUtils.instance.showToast(msg)
                                    }

                                })

                            }
                        })
                        // The rule dialog's banner closes it without granting anything and resumes
                        // the countdown.
                        extraRewardDialog?.bannerView?.setOnClickListener {
                            extraRewardDialog?.dismiss()
                            ll_play_progress?.resume()
                        }
                        if (!isFinishing) extraRewardDialog?.show()
                    }

                    override fun onEvent(code: String?, msg: String) {
                        super.onEvent(code, msg)
                        ToastUtils.instance.showToast(msg)
                        ll_play_progress?.resume()
                    }
                })
            }
            R.id.rl_answer_help -> {//答题提示
                if (answerInfo == null) {
                    Logger.i("无题目可提示!")
                    return
                }

                EventTracker.track(this@AnswerActivity, TrackEvent.Tips.code)

                // Pausing keeps the countdown from expiring while the hint dialog and the ad are
                // up. The extra and close buttons resume it.
                ll_play_progress?.pause()
                val detailHelpDialog = DialogFactory.instance.showAnswerDetailHelpDialog(this@AnswerActivity)
                //广告视频回调
                detailHelpDialog.bannerView?.setOnClickListener {
                    // 关闭背景音乐
                    val musicOn = ConfigHelper.getInstance().getBoolean("bgMusicOpen")
                    if (musicOn) stopMusic()
                    AdLoader.loadVideoAd(this@AnswerActivity,object :TimerControl{
                        override fun start() {
                            if (detailHelpDialog.isShowing && !isFinishing&&!isDestroyed) detailHelpDialog.dismiss()
                            if (ConfigHelper.getInstance().getBoolean("bgMusicOpen")) playMusic()
                            // Recomputes the right index the same way onAnswerInfoLoaded does,
                            // defaulting to 0 when nothing matches. It then taps that row, which
                            // runs the normal bindItem pick path, including the lock, the sound
                            // and the 750 ms result message. Example: right_answer equal to the
                            // third option gives rightIndex 2. If an option was already picked,
                            // answerLocked turns the tap into a no-op.
                            var rightIndex = 0
                            for (index in 0..(answerInfo!!.answer!!.size-1)){
                                if (answerInfo?.answer!![index] != null)
                                    if (answerInfo?.answer!![index]==answerInfo?.right_answer) {
                                        rightIndex=index
                                        break
                                    }
                            }
                            rv_question_answer.getChildAt(rightIndex).callOnClick()
                        }

                        override fun stop() {
                        }

                    })
                }

                if (!isFinishing) detailHelpDialog.show()

                detailHelpDialog.extraView?.setOnClickListener {
                    detailHelpDialog.dismiss()
                    ll_play_progress?.resume()
                }

                detailHelpDialog.closeImage?.setOnClickListener {
                    detailHelpDialog.dismiss()
                    ll_play_progress?.resume()
                }
            }
        }
    }

    /**
     * A RESULT_OK from the task screen, started with requestCode by showNoTicketDialog, reloads a
     * question. Any other result leaves the page as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.i("requestCode=${requestCode}--resultCode=${resultCode}--data=${data}")
        if (resultCode == RESULT_OK) {
            if (requestCode == this.requestCode)
                requestQuestion()
        }
    }

    /**
     * Main-thread handler for the delayed result of a pick. Message 108 carries the Boolean
     * correctness that was set in bindItem.
     */
    val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            when (msg?.what) {
                108 -> {//选中答案后的动画播放以后发送请求
                    val isCorrect = msg?.obj as Boolean
                    handleAnswerResult(isCorrect)
                }
            }
        }
    }


    /**
     * One row per option string. datas is replaced wholesale by showQuestion, followed by
     * notifyDataSetChanged.
     */
    inner class OptionAdapter(datas: List<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var datas: List<String> = datas
        var hasImage = false
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder as AnswerViewHolder
            bindItem(holder, position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return createItemHolder(parent, viewType)
        }

        fun createItemHolder(parent: ViewGroup, viewType: Int): AnswerViewHolder {
            val itemView = LayoutInflater.from(this@AnswerActivity).inflate(R.layout.vh_que_answer, parent, false)
            return AnswerViewHolder(itemView)
        }

        override fun getItemCount(): Int = datas.size

        @SuppressLint("ResourceAsColor")
        fun bindItem(holder: AnswerViewHolder, position: Int) {
            var optionLayout = holder.itemView.findViewById<LinearLayout>(R.id.ll_vh_que_answer)
            var checkedTextView = holder.itemView.findViewById<CheckedTextView>(R.id.tv_answer)



            // Every bind resets the row to the unchecked grey look, so rows from the previous
            // question do not keep their right or wrong styling.
            checkedTextView.text = datas[position]
            checkedTextView.isChecked = false
            checkedTextView.setTextColor(Color.parseColor("#FF888888"))
            optionLayout.setBackgroundResource(R.mipmap.bg_answer_dt)
            holder.itemView.setOnClickListener {

                // Guards run in this order: the answer lock blocks a second pick on this question,
                // canClick throttles rapid taps, and only then is the lock taken.
                if (answerLocked) return@setOnClickListener

                if (!ExternalBrowser.canClick()) { //限制连续点击
                    Logger.w("隔离连续点击")
                    return@setOnClickListener
                }
                answerLocked = true
                ll_play_progress?.reset() // the pick is handled after 750 ms: the countdown stops here
                checkedTextView.isChecked = true

                // selectedIndex holds the position of right_answer, so a match with this row's
                // position means the pick is correct.
                var isCorrect = selectedIndex == position
                if (isCorrect) { //答对音效
                    checkedTextView.setTextColor(Color.parseColor("#ffffff"))
                    optionLayout.setBackgroundResource(R.mipmap.bg_answer_dt_correct)
                    // load only queues the sound. It plays when the load-complete listener
                    // registered below fires.
                    if (ConfigHelper.getInstance().getBoolean("bgMusicOpen")) soundPool!!.load(this@AnswerActivity, R.raw.answer_success, 1)
                } else { //答错音效
                    checkedTextView.setTextColor(Color.parseColor("#ffffff"))
                    optionLayout.setBackgroundResource(R.mipmap.bg_answer_dt_wrong)
                    if (ConfigHelper.getInstance().getBoolean("bgMusicOpen")) soundPool!!.load(this@AnswerActivity, R.raw.answer_fail, 1)

                    //查找正确答案的view并设置背景颜色
                    val answerLayout = rv_question_answer.getChildAt(selectedIndex).findViewById<LinearLayout>(R.id.ll_vh_que_answer)
                    val answerText = rv_question_answer.getChildAt(selectedIndex).findViewById<CheckedTextView>(R.id.tv_answer)
                    if (answerLayout != null) {
                        answerLayout.setBackgroundResource(R.mipmap.bg_answer_dt_mpt_correct)
                        answerText.setTextColor(Color.parseColor("#FFFD4A2B"))
                    }

                }
                //勿删:用来平衡声音文件加载延时情况音效播放
                if (ConfigHelper.getInstance().getBoolean("bgMusicOpen"))
                    // Plays each sample when its load reports status 0 and a non-zero sample id.
                    // The listener is set only while sound is enabled, matching the load calls
                    // above.
                    soundPool!!.setOnLoadCompleteListener { pool, sampleId, status ->
                        Logger.i("音效装载完成...sampleId = ${sampleId}")
                        if (status == 0 && sampleId != 0)
                            pool.play(sampleId, 1f, 1f, 1, 0, 1f)
                    }

                // The Message is built now but sent 750 ms later by the posted runnable. Its obj
                // holds the correctness for the handler.
                val msg = Message.obtain()
                msg.what = 108
                msg.obj = isCorrect
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        handler.sendMessage(msg)
                    }
                }, 750)
            }
        }

    }



    /**
     * The holder caches no views; bindItem looks up the row views with findViewById on every bind.
     */
    inner class AnswerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


    }

    /**
     * Passed to the extra-reward dialog, which reports the rule the user picks.
     */
    interface RuleCallback {
        fun onRuleSelected(ruleInfo: AnsExtraRewardReturn.RulesInfo)
    }


    companion object {
        /**
         * Opens the quiz only when AppUtils.hasCachedFile() is true and sends the user to login
         * otherwise. The three extras written here are the ones onCreate reads.
         */
        fun launch(context: Context, isDayLimit: Int = 0, cateId: Int = 0, categoryTitle: String = "") {
            if (AppUtils.hasCachedFile()) {
                val bundle = Bundle()
                bundle.putInt("is_day_limit", isDayLimit)
                bundle.putInt("cate_id", cateId)
                bundle.putString("cate_title", categoryTitle)
                ActivityLauncher.start(context, AnswerActivity::class.java, false, bundle)
            } else {
                LoginActivity.launch(context)
            }
        }
    }

    /**
     * The EventBus subscriber method for AppEvent. Its body is empty, so these events are received
     * and ignored.
     */
    fun onEvent(event: AppEvent) {
    }

    //region: 玩法的实现方式
    var answerLocked = false //答题锁，锁定后不可以选择答案
    /**
     * Weighted by 8 in pushAnswer's status. showDoubleRewardDialog sets it to 1; the timeout,
     * skipDoubleReward and resetFlags set it to 0.
     */
    var doubleRewardFlag = 0 //双倍奖励标志
    /**
     * Weighted by 4 in pushAnswer's status. It is set to 1 only when the doubling ad starts, and
     * makes a successful push show the doubled-gold dialog.
     */
    var continueFlag = 0 //继续答题标志

    /**
     * Index of the option equal to right_answer, not the user's pick. It is -1 until the first
     * question loads.
     */
    var selectedIndex = -1
    /**
     * Request code for the task screen opened from showNoTicketDialog, checked in
     * onActivityResult.
     */
    private val requestCode = 901

    /**
     * 本次答对的情况下，再进行下一次请求之前，增加一次弹窗提示
     */
    fun handleAnswerResult(isCorrect: Boolean) {

        // Stops the countdown before any result dialog appears.
        ll_play_progress?.reset()

        if (answerInfo == null) return  //接口没有数据回来就不进入后面一步的分支

        if (isCorrect) { //继续弹窗提示
            showDoubleRewardDialog()
        } else { //执行服务请求
            skipDoubleReward()
        }
    }

    // region: 答对后发起答题请求的弹窗 (用户可以取消翻倍奖励)

    fun resetFlags() {
        // Called at the end of continueOrFinish, so the next question's status starts from 0.
        doubleRewardFlag = 0
        continueFlag = 0
    }

    /**
     * Decides what follows a submitted answer, using ticket_num from the question just answered.
     * If tickets are left, another question is loaded. If none are left, the round ends with a
     * toast when dayLimit is 1; otherwise the no-ticket dialog is shown. The flags are reset after
     * every branch.
     */
    fun continueOrFinish(){
        //用户选择以后直接发送请求
        if (dayLimit == 1) {
            if (answerInfo != null) {
                if (answerInfo!!.ticket_num > 0) {
                    requestQuestion()
                }
                else {
                    ToastUtils.instance.showToast("今日答题卡次数已到上限，明日再来")
                    finish()
                }
            } else {
                ToastUtils.instance.showToast("今日答题卡次数已到上限，明日再来")
                finish()
            }

        } else {
            if (answerInfo != null) {
                if (answerInfo!!.ticket_num > 0) {
                    requestQuestion()
                }
                else showNoTicketDialog()
            } else showNoTicketDialog()
        }
        resetFlags()

    }

    /**
     * Returns the MD5 of the configured sign key prefixed to the question's request_key, which
     * pushAnswer sends. If MD5 is unavailable, the exception is printed and the initial value is
     * returned.
     */
    private fun signRequestKey(requestKey: String): String {
        var signRequestKey: String? = ""
        try {
            signRequestKey = Md5Util.md5(AppConstants.ApiConfig.signKey + requestKey)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return signRequestKey!!
    }

    //弹出答对后的翻倍奖励
    fun showDoubleRewardDialog() {

        // Correct-answer path: doubleRewardFlag is 1 whichever button is chosen. Declining submits
        // with continueFlag 0, while watching the ad sets continueFlag to 1 before submitting.
        doubleRewardFlag = 1 //设置双倍领取
        // The dialog shows the question's gold value as text.
        doubleDialog = DialogFactory.instance.showAnswerCorrectDialog(this@AnswerActivity, answerInfo!!.gold.toString(),object : FinishListener {
            override fun onFinish() {
                EventTracker.track(this@AnswerActivity, TrackEvent.Give_Up_Double_Reward.code)
                doubleDialog?.dismiss()
                pushAnswer()
            }
        })
        doubleDialog?.bannerView?.setOnClickListener {
            EventTracker.track(this@AnswerActivity, TrackEvent.Bonus_Doubles.code)
            val musicOn = ConfigHelper.getInstance().getBoolean("bgMusicOpen")
            if (musicOn) stopMusic()
            AdLoader.loadVideoAd(this@AnswerActivity,object :TimerControl{
                override fun start() {
                    // The dialog is dismissed only if it is still showing on a live activity.
                    doubleDialog?.takeIf { it.isShowing&& !isFinishing&&!isDestroyed }?.dismiss()
                    if (ConfigHelper.getInstance().getBoolean("bgMusicOpen")) playMusic()
                    continueFlag = 1 //设置双倍领取
                    pushAnswer()
                }

                override fun stop() {
                }
            })
        }

        if (!isFinishing) doubleDialog?.show()
    }

    /**
     * Wrong-answer path: only continueFlag can add to the status, and it is 0 after the last
     * resetFlags.
     */
    fun skipDoubleReward() {
        doubleRewardFlag = 0
        pushAnswer()
    }

    fun pushAnswer() {
        if (answerInfo == null) return
        Logger.i("---pushAnswer")
        var userStatus = 0
        // Worked values: doubleRewardFlag 1 with continueFlag 0 gives 8; both set to 1 gives 12;
        // both 0 gives 0.
        userStatus += (doubleRewardFlag * 8) + (continueFlag * 4)
        AppServiceLocator.getService()?.pushAnswer(userStatus.toString(), signRequestKey(answerInfo!!.request_key), object : ResultCallback<String>() {
            // If continueFlag is 1, shows the question's gold doubled (gold 30 shows 60), and both
            // buttons lead to continueOrFinish. Otherwise continueOrFinish runs at once.
            override fun onSuccess(result: String) {
                Logger.i("---pushAnswer----success")
                if (continueFlag == 1) {
                    val rewardDialog = DialogFactory.instance.showAnswerTwoGetDialog(this@AnswerActivity, answerInfo!!.gold * 2, "继续答题")
                    rewardDialog.bannerView?.setOnClickListener {
                        rewardDialog.dismiss()
                        continueOrFinish()
                    }
                    rewardDialog.closeImage?.setOnClickListener {
                        rewardDialog.dismiss()
                        continueOrFinish()
                    }
                    if (!isFinishing) rewardDialog.show()
                } else {
                    continueOrFinish()
                }
            }

            override fun onEvent(code: String, msg: String) {
                //重新请求，返回退出
                val retryDialog = DialogFactory.instance.showConfirmDialog(this@AnswerActivity, "温馨提示", msg, "重新请求", "返回")
                retryDialog.confirmButton?.setOnClickListener {
                    retryDialog.dismiss()
                    // A retry reuses the current flags, which are cleared only after a successful
                    // push reaches continueOrFinish.
                    pushAnswer()
                }
                retryDialog.cancelButton?.setOnClickListener {
                    retryDialog.dismiss()
                    exitPage()
                }
                if (!isFinishing) retryDialog.show()

            }
        })

    }
    // endregion: 答对后发起答题请求的弹窗

    //endregion: 玩法的实现方式

    /**
     * 奖励翻倍 0-普通领取 1-双倍领取
     */
    fun submitRewardDouble(num: String, isDouble: String) {
        // Second grant of the extra-reward flow. For isDouble "1" it shows gold_num times two
        // ("25" shows 50), falling back to "0" when the field is null, and both dialog buttons
        // resume the countdown. Any other isDouble value resumes it straight away, and a failure
        // toasts the message and resumes it.
        AppServiceLocator.getService()?.addExtraReward(num, isDouble, object : ResultCallback<String>() {
            override fun onSuccess(result: String) {
                if ("1".equals(isDouble)) {
                    var goldNum: String = "0"
                    val json = JSONObject(result)
                    if (!json.isNull("gold_num")) goldNum = json.getString("gold_num")

                    val giveUpRewardSuccessDialog = DialogFactory.instance.showAnswerTwoGetDialog(this@AnswerActivity, goldNum.toInt()*2, "继续答题")
                    giveUpRewardSuccessDialog.bannerView?.setOnClickListener {
                        giveUpRewardSuccessDialog?.dismiss()
                        ll_play_progress?.resume()
                    }
                    giveUpRewardSuccessDialog.closeImage?.setOnClickListener {
                        giveUpRewardSuccessDialog?.dismiss()
                        ll_play_progress?.resume()
                    }
                    if (!isFinishing) giveUpRewardSuccessDialog?.show()
                } else ll_play_progress?.resume()

            }

            override fun onEvent(code: String?, msg: String) {
                super.onEvent(code, msg)
                ToastUtils.instance.showToast(msg)
                ll_play_progress?.resume()
            }

        })
    }

    fun exitPage() {
        // Both branches stop the music, post REFRESH_ANSWER and REFRESH_ANSWER_ONRUSH on EventBus,
        // and finish. The confirm branch does this only when its confirm button is pressed.
        if (showExitConfirm) { //需要展示退出的confirm，则走这里
            val exitDialog = DialogFactory.instance.showAttentionDialog(this@AnswerActivity, content = "确定退出吗？")
            if (!isFinishing) exitDialog.show()
            exitDialog.confirmButton!!.setOnClickListener {
                exitDialog.dismiss()
                stopMusic()
                EventBus.getDefault().post(EventType.REFRESH_ANSWER)
                EventBus.getDefault().post(EventType.REFRESH_ANSWER_ONRUSH)
                finish()
            }
        } else { //否则直接退出
            stopMusic()
            EventBus.getDefault().post(EventType.REFRESH_ANSWER)
            EventBus.getDefault().post(EventType.REFRESH_ANSWER_ONRUSH)
            finish()
        }
    }

    /**
     * 答题卡没有时提示用户
     */
    fun showNoTicketDialog() {
        // The banner opens the task screen for a result, handled in onActivityResult. Closing the
        // dialog leaves through exitPage.
        val dialog = DialogFactory.instance.showAnswerDetailNoCardDialog(this@AnswerActivity)
        dialog.bannerView?.setOnClickListener {
            //跳转任务页面
            GetCardTaskActivity.launchForResult(this@AnswerActivity, requestCode)
            dialog.dismiss()
        }
        dialog.closeImage?.setOnClickListener {
            dialog.dismiss()
            exitPage()
        }

        if (!isFinishing) dialog.show()
    }

    fun showQuestion() {
        // Records in config that a question has been shown.
        ConfigHelper.getInstance().putBoolean("haveAnswer", true)
        // Starts the countdown from limit_time; limit_time!! throws if the question has none.
        ll_play_progress.start(answerInfo?.limit_time!!)
        tv_answer_title.text = answerInfo?.content
        // The cover image, the adapter's hasImage flag and the content background are all switched
        // together on whether image is non-empty.
        if (StringUtils.isNotEmpty(answerInfo?.image)) {
            val height = DensityUtil.dp2px(this, 297F)
            val width = DensityUtil.dp2px(this, 120F)
            ImageLoader.loadResizedImage(sdv_answer_cover, answerInfo?.image, 0, width)

            sdv_answer_cover.visibility = View.VISIBLE
            answerAdapter!!.hasImage = true
            ll_answer_content.setBackgroundResource(R.mipmap.bg_ans_topic_c)
        } else {
            sdv_answer_cover.visibility = View.GONE
            answerAdapter!!.hasImage = false
            ll_answer_content.setBackgroundResource(R.mipmap.bg_ans_topic)
        }
        // Hands the new options to the adapter. notifyDataSetChanged rebinds every row, which
        // clears the styling from the previous pick.
        answerAdapter!!.datas = answerInfo!!.answer!!
        answerAdapter!!.notifyDataSetChanged()

    }


}
