/*
 * Shows up to six floating bubbles, one for each index of mWaters, and lets the user collect them.
 * The index picks the bubble's fixed position, and the item's kind picks its image and text.
 * setWaters posts setDatas, which clears the old state, inflates and positions each bubble, gives
 * each a random speed and starts a Handler loop that bobs every floating bubble up and down every
 * `delay` ms. The bubbles in slots 2 and 3 can run countdown timers that update their text and
 * call the listener when they finish. collectView and hideView take a bubble out of `views` and
 * put a kind -1 placeholder into its mWaters slot, so the indices stay lined up with the slots.
 */
package com.jalmerio.ansquestion.view.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.util.Log
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.obdeno.common.util.StringUtils
import com.jalmerio.ansquestion.AppIds
import com.jalmerio.ansquestion.R
import com.jalmerio.ansquestion.model.data.NumberedItem
import com.jalmerio.ansquestion.model.data.SignInfo
import com.jalmerio.ansquestion.model.data.ret.AnswerCardReturn
import com.jalmerio.ansquestion.model.data.ret.HomeInfoReturn
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.TimeZone

class WaterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Pixel steps per tick; setSpd picks one at random for each view. At 0.5 px every 12 ms, a
     * bubble moves about 42 px per second.
     */
    private val speeds = Arrays.asList(0.5f, 0.3f, 0.2f, 0.1f)
    /**
     * Indexed by slot. Collected or hidden slots are overwritten with kind -1 placeholders instead
     * of being removed, so every later index keeps its slot.
     */
    var mWaters = ArrayList<NumberedItem>()
    private val random = Random()
    /**
     * Only the bubbles that are still floating. moveViews walks this list, so removing a view from
     * it is what stops that view from bobbing.
     */
    private val views = ArrayList<View>()
    private val itemLayoutId = R.layout.water_item
    /**
     * Set in onSizeChanged and used by collectView as the distance that takes the full
     * animDuration.
     */
    private var diagonal: Float = 0.toFloat()
    /**
     * Target point of the collect animation. It stays null until the first size change, and
     * collectView dereferences it with !!, so bubbles can only be collected after layout.
     */
    private var center: Point? = null
    private val inflater: LayoutInflater
    private var listener: WaterListener? = null
    /**
     * Holds each started countdown, keyed by the hashCode of its description TextView.
     */
    var countDownMap:SparseArray<CountDownTimer> = SparseArray()
    /**
     * Length in ms of the most recent countdown passed to resumeCountDown.
     */
    var  mTargetTime:Long = 0

    /**
     * started keeps startLoop from opening a second message chain. stopped makes the handler drop
     * its message, which ends the chain, and makes collect animations skip their frames.
     */
    private var started: Boolean = false
    private var stopped: Boolean = false

    private var width: Int = 0



    /**
     * These companion values are shared by every WaterView instance. delay is public and mutable,
     * so changing it changes the tick rate of all of them.
     */
    companion object {
        private var msgWhat = 1
        /**
         * Largest distance in px a bubble may drift from its original y before it turns around.
         */
        private var bounceRange = 10

        var delay = 12
        /**
         * Collect duration in ms for a travel distance equal to the full diagonal. Shorter trips
         * get a proportionally shorter duration.
         */
        private var animDuration = 2000
        private var fadeDuration = 500
    }

    /**
     * Each message moves every view one step and then queues the next message after `delay` ms.
     * The chain ends when a message arrives while stopped is set. Handler() binds to the looper of
     * the thread that builds the view.
     */
    @SuppressLint("HandlerLeak")
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (stopped) return
            moveViews()
            sendEmptyMessageDelayed(msgWhat, delay.toLong())
        }
    }

    init {
        inflater = LayoutInflater.from(context)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // For example, w=1080 and h=800 give sqrt(1806400), which is about 1344.
        diagonal = Math.sqrt((w * w + h * h).toDouble()).toFloat()
        // The center is this view's own position in its parent plus 80 px on each axis, not the
        // middle of its bounds.
        center = Point(getX().toInt() + 80, getY().toInt() + 80)
        width = w

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the bob loop once the view leaves the window.
        stopLoop()
    }

    /**
     * Sets stopped and clears started, so the next startLoop posts a fresh first message. Removes
     * every floating view, clears the data and drops all queued messages.
     */
    private fun reset() {
        stopped = true
        started = false
        val viewCount = views.size
        for (i in 0 until viewCount) {
            removeView(views[i])
        }
        views.clear()
        mWaters.clear()
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * A null or empty list is ignored, and the current bubbles stay. The rebuild is deferred
     * through post, so it runs from the view's message queue.
     */
    fun setWaters(items: ArrayList<NumberedItem>?) {
        if (items == null || items.isEmpty()) {
            return
        }
        post { setDatas(items) }
    }

    /**
     * The order matters. reset sets stopped, so stopped must be cleared before startLoop, or the
     * first message would end the chain. assignSpeeds must come after createViews, because
     * moveViews casts the speed tag of every view in `views`.
     */
    private fun setDatas(items: ArrayList<NumberedItem>) {
        reset()
        this.mWaters.addAll(items)
        stopped = false
        createViews()
        assignSpeeds()
        startLoop()
    }

    /**
     * Rebuilds one slot from the entry already in mWaters, with no reset, so the caller must store
     * the new item at that index first. This also re-rolls the speed of every floating bubble.
     * startLoop does nothing if the loop is already running.
     */
    fun setDatas(index:Int) {
        stopped = false
        createView(index)
        assignSpeeds()
        startLoop()
    }

    /**
     * Builds one bubble per entry. Entries above index 5 are skipped because positionView only
     * knows six slots. Kind -1 bubbles are still added and bobbed, but they are invisible and
     * cannot be clicked.
     */
    private fun createViews() {
        val waterItemCount = mWaters.size
        for (index in 0 until waterItemCount) {

             if(index>5){
                 continue
             }

            val item = mWaters[index]
            val view = inflater.inflate(itemLayoutId, this, false)
            val holder = WaterHolder(view)

            when(index){
                0->{
                    // Slot 0, kind 0 shows the red packet image from the payload's img. A missing
                    // payload or an empty img falls back to the bundled image. The number text is
                    // cleared.
                    if(item.kind == -1){
                        view.visibility = View.INVISIBLE
                        view.isClickable = false
                    }else if(item.kind == 0){
                        view.visibility = View.VISIBLE
                        view.isClickable = true

                        // as? gives null for any other payload type, which leads to the fallback
                        // image.
                        val redPacketInfo = item.anyObject as? HomeInfoReturn.RedPacketInfo

                        if(redPacketInfo != null){
                            if(StringUtils.isNotEmpty(redPacketInfo.img)){
                                holder.sdvWater?.setImageURI(redPacketInfo.img)
                            }else{
                                holder.sdvWater?.setActualImageResource(R.mipmap.ic_answer_redbag)
                            }
                        }else{
                            holder.sdvWater?.setActualImageResource(R.mipmap.ic_answer_redbag)
                        }

                        holder.tvWater?.text = ""
                        holder.tvDesc?.text = item.desc
                    }else{
                        view.visibility = View.VISIBLE
                        view.isClickable = true
                        holder.tvWater?.background = resources.getDrawable(R.mipmap.ic_answer_money)
                        holder.tvWater?.text = item.number
                        holder.tvDesc?.text = item.desc
                    }

                }

                // In slot 1, kind 1 and every other non -1 kind get the same money bubble.
                1->{
                    if(item.kind == -1){
                        view.visibility = View.INVISIBLE
                        view.isClickable = false
                    }else if(item.kind == 1){
                        view.visibility = View.VISIBLE
                        view.isClickable = true
                        holder.tvWater?.background = resources.getDrawable(R.mipmap.ic_answer_money)
                        holder.tvWater?.text = item.number
                        holder.tvDesc?.text = item.desc

                    }else{
                        view.visibility = View.VISIBLE
                        view.isClickable = true
                        holder.tvWater?.background = resources.getDrawable(R.mipmap.ic_answer_money)
                        holder.tvWater?.text = item.number
                        holder.tvDesc?.text = item.desc
                    }

                }

                2->{
                    if(item.kind == -1){
                        view.visibility = View.INVISIBLE
                        view.isClickable = false
                    }else if(item.kind == 2){
                        holder.timer?.cancel()



                        // item.time is taken as seconds and turned into ms; for example 90 becomes
                        // 90000.
                        val time = item.time*1000

                        val boxInfo = item.anyObject as? HomeInfoReturn.BoxInfo

                        if(boxInfo != null){
                            // The countdown runs only while time remains and the box has not been
                            // drawn (is_draw == 0). Otherwise the open-box image shows right away,
                            // and flag=false records that no countdown is running.
                            if( time>0&&boxInfo.is_draw == 0){
                                holder.tvWater!!.background = resources.getDrawable(R.mipmap.ic_answer_box_gray)
                                resumeCountDown(index,time,item,holder)
                                countDownMap.put(holder.tvDesc!!.hashCode(),holder.timer)
                            }else{
                                //点击开宝箱
                                holder.tvWater?.background = resources.getDrawable(R.mipmap.ic_answer_box)
                                holder.tvDesc?.text = "开箱领金币"
                                item.flag = false
                            }
                        }else {
                            view.visibility = View.VISIBLE
                            view.isClickable = true
                            holder.tvWater?.background = resources.getDrawable(R.mipmap.ic_answer_money)
                            holder.tvWater?.text = item.number
                            holder.tvDesc?.text = item.desc
                        }

                    }else{
                        view.visibility = View.VISIBLE
                        view.isClickable = true
                        holder.tvWater?.background = resources.getDrawable(R.mipmap.ic_answer_money)
                        holder.tvWater?.text = item.number
                        holder.tvDesc?.text = item.desc
                    }

                }

                // Slot 3 never sets visibility, so it keeps the layout default. Kinds other than
                // -1 and 3 in this slot get no content.
                3->{
                    if(item.kind == -1){
                        view.visibility = View.INVISIBLE
                        view.isClickable = false
                    }else if(item.kind == 3){
                        holder.tvWater?.background = resources.getDrawable(R.mipmap.ic_answer_card)
                        holder.timer?.cancel()
                        val time = item.time*1000
                        if(time>0){
                            resumeCountDown(index,time,item,holder)
                            countDownMap.put(holder.tvDesc!!.hashCode(),holder.timer)
                        }else{
                            holder.tvDesc?.text = "领取"
                            item.flag = false
                        }
                    }
                }

                // Slots 4 and 5 show any kind except -1 as a money bubble.
                4,5->{
                    if(item.kind == -1){
                        view.visibility = View.INVISIBLE
                        view.isClickable = false
                    }else{
                        view.visibility = View.VISIBLE
                        view.isClickable = true
                        holder.tvWater?.background = resources.getDrawable(R.mipmap.ic_answer_money)
                        holder.tvWater?.text = item.number
                        holder.tvDesc?.text = item.desc
                    }
                }

            }


            // The lambda captures item, so the click does nothing once mWaters no longer holds an
            // entry equal to it, for example after collectView puts a kind -1 placeholder in the
            // slot.
            view.setOnClickListener{
                if(mWaters.contains(item)){
                    listener?.onWaterClick(index, view,item)
                }
            }


            // Random starting direction. positionView then records original_y as the bob anchor,
            // and fadeInView attaches the view to this layout.
            view.setTag(R.string.isUp, random.nextBoolean())
            positionView(view,index)
            views.add(view)
            fadeInView(view)
        }
    }

    /**
     * Builds a single slot the same way createViews does, with these differences. It has no index
     * check, so an index outside mWaters throws, and one above 5 keeps the default position. Slot
     * 0 with a non-red-packet payload sets no image. Slot 2, kind 2 requires a BoxInfo payload
     * because it uses a hard cast.
     */
    private fun createView(index: Int) {

            val item = mWaters[index]
            val view = inflater.inflate(itemLayoutId, this, false)
            val holder = WaterHolder(view)

            when(index){
                0->{
                    if(item.kind == -1){
                        view.visibility = View.INVISIBLE
                        view.isClickable = false
                    }else if(item.kind == 0){
                        view.visibility = View.VISIBLE
                        view.isClickable = true

                        val redPacketInfo = item.anyObject as? HomeInfoReturn.RedPacketInfo

                        if(redPacketInfo != null){
                            if(StringUtils.isNotEmpty(redPacketInfo.img)){
                                holder.sdvWater?.setImageURI(redPacketInfo.img)
                            }else{
                                holder.sdvWater?.setActualImageResource(R.mipmap.ic_answer_redbag)
                            }
                        }

                        holder.tvWater?.text = ""
                        holder.tvDesc?.text = item.desc
                    }else{
                        view.visibility = View.VISIBLE
                        view.isClickable = true
                        holder.tvWater?.background = resources.getDrawable(R.mipmap.ic_answer_money)
                        holder.tvWater?.text = item.number
                        holder.tvDesc?.text = item.desc
                    }

                }

                1->{
                    if(item.kind == -1){
                        view.visibility = View.INVISIBLE
                        view.isClickable = false
                    }else if(item.kind == 1){
                        view.visibility = View.VISIBLE
                        view.isClickable = true
                        holder.tvWater?.background = resources.getDrawable(R.mipmap.ic_answer_money)
                        holder.tvWater?.text = item.number
                        holder.tvDesc?.text = item.desc

                    }else{
                        view.visibility = View.VISIBLE
                        view.isClickable = true
                        holder.tvWater?.background = resources.getDrawable(R.mipmap.ic_answer_money)
                        holder.tvWater?.text = item.number
                        holder.tvDesc?.text = item.desc
                    }

                }

                2->{
                    if(item.kind == -1){
                        view.visibility = View.INVISIBLE
                        view.isClickable = false
                    }else if(item.kind == 2){
                        holder.timer?.cancel()



                        val time = item.time*1000

                        if( time>0&&(item.anyObject as HomeInfoReturn.BoxInfo).is_draw == 0){
                            holder.tvWater!!.background = resources.getDrawable(R.mipmap.ic_answer_box_gray)
                            resumeCountDown(index,time,item,holder)
                            countDownMap.put(holder.tvDesc!!.hashCode(),holder.timer)
                        }else{
                            //点击开宝箱
                            holder.tvWater?.background = resources.getDrawable(R.mipmap.ic_answer_box)
                            holder.tvDesc?.text = "开箱领金币"
                            item.flag = false
                        }

                    }else{
                        view.visibility = View.VISIBLE
                        view.isClickable = true
                        holder.tvWater?.background = resources.getDrawable(R.mipmap.ic_answer_money)
                        holder.tvWater?.text = item.number
                        holder.tvDesc?.text = item.desc
                    }

                }

                3->{
                    if(item.kind == -1){
                        view.visibility = View.INVISIBLE
                        view.isClickable = false
                    }else if(item.kind == 3){
                        holder.tvWater!!.background = resources.getDrawable(R.mipmap.ic_answer_card)
                        holder.timer?.cancel()
                        val time = item.time*1000
                        if(time>0){
                            resumeCountDown(index,time,item,holder)
                            countDownMap.put(holder.tvDesc!!.hashCode(),holder.timer)

                        }else{
                            holder.tvDesc!!.text = "领取"
                            item.flag = false
                        }
                    }
                }

                4,5->{
                    if(item.kind == -1){
                        view.visibility = View.INVISIBLE
                        view.isClickable = false
                    }else{
                        view.visibility = View.VISIBLE
                        view.isClickable = true
                        holder.tvWater?.background = resources.getDrawable(R.mipmap.ic_answer_money)
                        holder.tvWater?.text = item.number
                        holder.tvDesc?.text = item.desc
                    }
                }

            }


            view.setOnClickListener{
                if(mWaters.contains(item)){
                    listener?.onWaterClick(index, view,item)
                }
            }


            view.setTag(R.string.isUp, random.nextBoolean())
            positionView(view,index)
            views.add(view)
            fadeInView(view)
    }

    /**
     * The formatter works in UTC, so a Date built from the remaining ms shows only minutes and
     * seconds. For example, 90500 ms shows as "01分30秒", and 3,700,000 ms shows as "01分40秒" because
     * hours are dropped. One Date object is reused on every tick.
     */
    private fun startCountDownTimer(millisInFuture: Long,index:Int, item: NumberedItem, holder: WaterHolder) {
        val formatter = SimpleDateFormat("mm分ss秒", Locale.CHINA)
        formatter.timeZone = TimeZone.getTimeZone("GMT+00:00")
        val date = Date()
        item.flag = true
        holder.timer = object : BoxCountDownTimer(millisInFuture, 1000) {

            override fun onTick(millisUntilFinished: Long) {
                // The text only changes while the item is still in mWaters.
                if (mWaters.contains(item)){
                    item.flag = true
                    date.time = millisUntilFinished
                    holder.tvDesc?.text = formatter.format(date)
                }

            }
            // A kind 2 item switches to the open-box look, and any other kind to the card look.
            // The listener is told, and the finish wall-clock time is stored in the shared
            // lastFinishTime that resumeCountDown reads.
            override fun onFinish() {
                if (mWaters.contains(item)){
                    if(item.kind == 2){
                        holder.tvWater?.background = resources.getDrawable(R.mipmap.ic_answer_box)
                        holder.tvDesc?.text = "开箱领金币"
                    }else{
                        holder.tvWater?.background = resources.getDrawable(R.mipmap.ic_answer_card)
                        holder.tvDesc?.text = "领取"
                    }
                    item.flag = false
                    listener?.let {
                        if (mWaters.contains(item)) {
                            it.onCountDownFinished(index, holder.itemView, item)
                            cancel()
                            BoxCountDownTimer.lastFinishTime = System.currentTimeMillis()
                        }
                    }
                }
            }
        }
    }

    //重新开始倒计时
    fun resumeCountDown(index: Int, time: Long, item: NumberedItem, holder: WaterHolder){
        // If the app is not in the background and lastFinishTime + time is still in the future,
        // only the remainder runs. For example, a finish 20000 ms ago with time=60000 runs 40000
        // ms with start(false). Otherwise the full time runs with start(true).
        mTargetTime = time
        if (!BoxCountDownTimer.isBackground && (BoxCountDownTimer.lastFinishTime + mTargetTime) > System.currentTimeMillis() ){
            startCountDownTimer(BoxCountDownTimer.lastFinishTime + mTargetTime - System.currentTimeMillis(), index, item, holder)
            holder.timer?.start(false)
        }else{
            startCountDownTimer(mTargetTime, index, item, holder)
            holder.timer?.start(true)
        }

    }


    /**
     * Takes the view out of `views` first, so the bob loop no longer moves it during the
     * animation.
     */
    fun collectView(index: Int, view: View) {
        views.remove(view)
        view.setTag(R.string.original_y, view.y)
        val startX = view.x
        val startY = view.y
        val distance = distance(Point(startX.toInt(), startY.toInt()), center)
        // The value runs from 1 to 0 and drives both the position toward center and the alpha and
        // scale, so the bubble shrinks and fades as it flies in.
        val animator = ValueAnimator.ofFloat(1f, 0f)
        // For example, with a diagonal of 1344 and a distance of 672, the duration is 2000 / 1344
        // × 672 = 1000 ms.
        animator.duration = (animDuration / diagonal * distance).toLong()
        animator.interpolator = LinearInterpolator()
        animator.addUpdateListener { animation ->
            if (stopped) return@addUpdateListener
            val value = animation.animatedValue as Float
            val x = center!!.x + (startX - center!!.x) * value
            val y = center!!.y + (startY - center!!.y) * value
            // The point is written to translationX/Y, which matches x/y only while the view's left
            // and top are zero.
            applyTransform(view, x, y, value, value)
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                removeView(view)
                // The placeholder keeps the old payload, so refreshWaters can still rebuild the
                // slot from it.
                mWaters[index] = NumberedItem(-1, "", "",0,mWaters[index].anyObject)
                listener?.let {
                    if (mWaters.contains(mWaters[index])) {
                        it.onWaterRemoved(index)
                    }
                }
            }
        })
        animator.start()
    }

    //刷新水滴view
    fun refreshWaters(){

        // Rebuilds the list from each entry's payload type. Red packet goes to 0, SignInfo to 1,
        // BoxInfo to 2, AnswerCardReturn to 3 and CoinInfo to its own index. Any other payload is
        // dropped. Each add inserts at a fixed position, so it succeeds only when all earlier
        // positions already exist, which means mWaters must list its payloads in slot order.
        val data = ArrayList<NumberedItem>()

        for(i in 0 until mWaters.size){
            Log.e("TAg","index _ "+ i)
            val item  =  mWaters[i]
            val payload = item.anyObject

            if(payload is HomeInfoReturn.RedPacketInfo){
                val title = payload.title

                data.add(0, NumberedItem(0, "?", title,0,payload))
            }else if(payload is SignInfo){
                // An unsigned day (is_sign == 0) shows the sign bubble. Otherwise the slot gets a
                // kind -1 placeholder.
                val kind = if (payload.is_sign == 0) 1 else -1


                data.add(1, NumberedItem(kind, payload.point, "签到奖励",0,payload))
            }else if(payload is HomeInfoReturn.BoxInfo){
                data.add(2, NumberedItem(2, "?", "开销领金币",payload.box_interval_opentime,payload))
            }else if(payload is AnswerCardReturn){
                // A card with get_time > 0 gets kind 3 and counts down get_time seconds. Otherwise
                // the slot is a placeholder.
                val kind = if (payload.get_time>0) 3 else -1


                data.add(3, NumberedItem(kind, "?", "领取答题卡",payload.get_time,payload))
            }else if(payload is HomeInfoReturn.CoinInfo){
                data.add(i, NumberedItem(4, payload.coin, "金币奖励",0,payload))
            }

        }

        // findViewById also checks this view itself, so this finds either this WaterView or a
        // descendant with that id. It then calls the private list-taking setDatas directly,
        // without the post used by setWaters.
        findViewById<WaterView>(AppIds.ViewIds.wv_water).setDatas(data)


    }

    //测试方法
    fun loadTestData() {

        // Fills all six slots with plain Any payloads. Slot 0 falls back to the bundled image,
        // slot 2 takes the money-bubble branch because its payload is not BoxInfo, and slot 3 has
        // time 0, so it shows "领取" right away.
        val data = ArrayList<NumberedItem>()

        data.add(0, NumberedItem(0, "?", "拆红包",0,Any()))
        data.add(1, NumberedItem(1, "?", "签到奖励",0,Any()))
        data.add(2, NumberedItem(2, "?", "宝箱",0.toLong(),Any()))

        data.add(3, NumberedItem(3, "?", "答题卡",0.toLong(),Any()))
        data.add(4, NumberedItem(4, "?", "金币奖励",0.toLong(),Any()))
        data.add(5, NumberedItem(5, "?", "金币奖励",0.toLong(),Any()))



        setWaters(data)
    }

    /**
     * Unlike collectView, this removes the view and puts in the placeholder at once, with no
     * flight animation and no onWaterRemoved call.
     */
    fun hideView(index: Int, view: View) {
        views.remove(view)
        view.setTag(R.string.original_y, view.y)
        view.alpha = 1f
        view.scaleX = 1f
        view.scaleY = 1f
        view.animate().alpha(0f).scaleX(0f).scaleY(0f).setDuration(fadeDuration.toLong()).start()
        removeView(view)
        mWaters[index] = NumberedItem(-1, "", "",0,mWaters[index].anyObject)
    }

    /**
     * Uses fixed pixel coordinates for each slot, whatever the view's size. Any index outside 0..5
     * keeps its inflated position.
     */
    private fun positionView(view: View, index: Int) {
        when (index) {
            0 -> {
                view.x = 25f
                view.y = 540.75f
            }
            1 -> {
                view.x = 126.8f
                view.y = 275.75f
            }
            2 -> {
                view.x = 380.8f
                view.y = 290.75f
            }
            3 -> {
                view.x = 620f
                view.y = 275.75f
            }
            4 -> {
                view.x = 870f
                view.y = 320.75f
            }
            5 -> {
                view.x = 900.6f
                view.y = 570.75f
            }
        }



        // Records the anchor that moveViews keeps each bubble within bounceRange of.
        view.setTag(R.string.original_y, view.y)
    }

    /**
     * Adds the view, then grows it from transparent and zero scale to full over fadeDuration ms.
     */
    private fun fadeInView(view: View) {
        addView(view)
        view.alpha = 0f
        view.scaleX = 0f
        view.scaleY = 0f
        view.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(fadeDuration.toLong()).start()
    }

    /**
     * Gives every floating view a speed tag. moveViews casts this tag, so it must be set before
     * the next tick.
     */
    private fun assignSpeeds() {
        val vCnt = views.size
        for (i in 0 until vCnt) {
            setSpd(views[i])
        }
    }

    private fun setSpd(v: View) {
        v.setTag(R.string.spd, speeds[random.nextInt(speeds.size)])
    }

    /**
     * Moves each view one speed step. isUp means y decreases. For example, with original_y 300 and
     * moving down at 0.5, y passes 310, is clamped to 310 and turns upward. Past 290 it is
     * clamped, picks a new speed and turns downward. Speed is only re-rolled at the upper bound.
     */
    private fun moveViews() {
        val vCnt = views.size
        for (i in 0 until vCnt) {
            val v = views[i]
            val spd = v.getTag(R.string.spd) as Float
            val originalY = v.getTag(R.string.original_y) as Float
            val isUp = v.getTag(R.string.isUp) as Boolean
            var newY = if (isUp) v.y - spd else v.y + spd
            val dY = newY - originalY
            if (dY > bounceRange) {
                newY = originalY + bounceRange
                v.setTag(R.string.isUp, true)
            } else if (dY < -bounceRange) {
                newY = originalY - bounceRange
                setSpd(v)
                v.setTag(R.string.isUp, false)
            }
            v.y = newY
        }
    }

    /**
     * Straight-line distance between two points. p2 must not be null.
     */
    fun distance(p1: Point, p2: Point?): Float {
        val dx = Math.abs(p2!!.x - p1.x).toFloat()
        val dy = Math.abs(p2.y - p1.y).toFloat()
        return Math.sqrt((dx * dx + dy * dy).toDouble()).toFloat()
    }

    /**
     * Sets position, alpha and scale in one step for each collect-animation frame.
     */
    private fun applyTransform(view: View, x: Float, y: Float, alpha: Float, scale: Float) {
        view.translationX = x
        view.translationY = y
        view.alpha = alpha
        view.scaleY = scale
        view.scaleX = scale
    }

    /**
     * Posts only the first message, because the handler schedules each later one itself. Without
     * the started check a second chain would run and double the bob speed.
     */
    private fun startLoop() {
        if (started) return
        handler.sendEmptyMessage(msgWhat)
        this.started = true
    }

    private fun stopLoop() {
        // Any message that is still delivered sees stopped and ends the chain.
        this.stopped = true
        handler.removeCallbacksAndMessages(this)
    }

    /**
     * Only one listener is kept, and a new one replaces the old.
     */
    fun setWaterViewOnClickListener(listener: WaterListener) {
        this.listener = listener
    }

    /**
     * Looks up the bubble's three children. The non-null casts mean water_item must contain all
     * three ids even though the fields are nullable.
     */
    inner class WaterHolder(val itemView: View) {
        val tvWater: TextView? = itemView.findViewById<View>(R.id.tv_water) as TextView
        val sdvWater: SimpleDraweeView? = itemView.findViewById<View>(R.id.sdv_water) as SimpleDraweeView
        val tvDesc: TextView? = itemView.findViewById<View>(R.id.tv_desc) as TextView
        /**
         * The countdown that belongs to this bubble, set by startCountDownTimer.
         */
        var timer: BoxCountDownTimer? = null
    }


    /**
     * onWaterClick comes from a bubble click, onWaterRemoved after a collect animation ends, and
     * onCountDownFinished when a slot's countdown ends.
     */
    interface WaterListener {
        fun onWaterClick(index: Int, view: View,item:NumberedItem)

        fun onWaterRemoved(index: Int)
        fun onCountDownFinished(index: Int, view: View,item:NumberedItem)
    }
}
