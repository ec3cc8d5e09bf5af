/*
 * Draws a three-by-three prize grid in which the eight border cells form a ring and the centre
 * cell is a start button, then spins a highlight around the ring to a chosen cell. onSizeChanged
 * builds the cell rectangles that onDraw and onTouchEvent index into. setLuckPanListData supplies
 * titles and background-loaded icons. A release on the centre cell calls startSpin, whose
 * ValueAnimator moves position through setPosition and reports the landing cell through
 * onLuckResult. The target comes from mLuckNum, which startSpin reads when it builds the animator
 * and setMyLuckNum can retarget later.
 */
package com.jalmerio.ansquestion.view.widget

import android.annotation.SuppressLint
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import com.obdeno.common.image.ImageLoader
import com.obdeno.common.image.callback.BaseBitmapListener
import com.obdeno.common.util.ExternalBrowser
import com.obdeno.common.util.Logger
import com.obdeno.common.util.NetworkUtils
import com.obdeno.common.util.ToastUtils
import com.jalmerio.ansquestion.R
import com.jalmerio.ansquestion.model.data.LuckInfo

class NineLuckPan @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    /**
     * Set by startSpin and cleared by the animation's end handler, so taps on the start cell are
     * ignored while a spin runs.
     */
    var luckDoing = false//用于判断点击事件会在转盘转的时候触发
    private var startPosition: Int = 0//动画执行起始位置
    /**
     * Set only when a press begins inside the start cell, so a release there counts as a tap only
     * if the press also started there.
     */
    private var touchDown: Boolean = false//判断手指是否按下
    var TAG: String = "NineLuckPan"//打印
    private lateinit var paint: Paint
    /**
     * 每个格子的位置
     */
    private var rects: java.util.ArrayList<RectF> = arrayListOf()
    /**
     * 每个格子的宽高
     */
    private var rectSize = 0
    /**
     * 动画监听,用于判断能否开始以及动画执行完奖励逻辑
     */
    var onLuckPanAnimEndListener: LuckPanListener? = null
    /**
     * 属性动画
     */
    var valueAnimator: ValueAnimator? = null
    /**
     * 游戏开始后整体转动圈数
     */
    private val spinTurn = 20
    /**
     * 旋转至取值下标luckNum
     */
    var mLuckNum = -1
    /**
     * 游戏开始后旋转至位置下标
     */
    private var position = -1
    var qbExpend: Int = 100//消耗的金币

    /** 幸运转盘列表对象*/
    var luckPanList: List<LuckInfo.PrizeItem> = ArrayList()

    init {
        //初始化画笔,矩形
        initPaint()
    }

    /** 设置幸运转盘列表数据*/
    fun setLuckPanListData(prizeList: List<LuckInfo.PrizeItem>) {
        this.luckPanList = prizeList
        //开始下载图片
        for (p in 0 until luckPanList.size) {
            ImageLoader.loadBitmap(prizeList[p].subtitle, object : BaseBitmapListener<Bitmap>() {
                override fun onSuccess(uri: Uri, data: Bitmap) {
                    Logger.log("幸运转盘-uri=$uri-bitmap=$data--p=$p")
                    luckPanList[p].icon = data
                    // Only the load for index 7 triggers a redraw. Icons for the other indices
                    // appear at the next redraw, and drawLabels shows the logo until then.
                    if (p == 7) {
                        invalidate()
                    }
                }
            })
        }
    }

    /**
     * 初始化画笔
     */
    private fun initPaint() {
        // Both draw passes share this paint. drawLabels resets its colour because drawIcons
        // switches it to white for the start cell.
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style = Paint.Style.FILL
        paint.color = Color.parseColor("#FF966665")
        paint.textSize = spToPx(context, 12f)
        paint.textAlign = Paint.Align.CENTER

        rects = arrayListOf()
    }

    /**
     * 用户按下以及抬起,用于播放游戏开始动画
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning true keeps the rest of the gesture coming to this view. rects[8] relies on
        // onSizeChanged having built all nine cells.
        if (event.action == MotionEvent.ACTION_DOWN) {
            if (rects[8].contains(event.x, event.y)) {
                touchDown = true
            } else {
                touchDown = false
            }

            return true
        } else if (event.action == MotionEvent.ACTION_UP && touchDown) {
            // A spin starts only when ExternalBrowser.canClick() allows it, no spin is running and
            // the listener's canStart returns true.
            if (rects[8].contains(event.x, event.y) && ExternalBrowser.canClick()) {
                if (!luckDoing && onLuckPanAnimEndListener != null && onLuckPanAnimEndListener!!.canStart()) {
                    startSpin()
                }
            } else {
                Logger.log("点击不是在中间的范围，不能开始转")
            }
            touchDown = false
        }
        return super.onTouchEvent(event)
    }

    /**
     * 自定义控件尺寸变化时,为其格子重新赋值
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        //默认格子为方形
        rectSize = Math.min(w, h) / 3
        //重置初始坐标
        rects.clear()
        // Rebuilt after clearing so the indices stay 0 to 8; for example, a 1080 x 1200 view gives
        // 360 px square cells.
        initRects()
    }

    /**
     * 初始化格子坐标
     */
    private fun initRects() {
        // Cells are added in ring order: 0 to 2 for the top row from left to right, 3 for the
        // right middle, 4 to 6 for the bottom row from right to left, 7 for the left middle and 8
        // for the centre. This lets position values 0 to 7 walk around the border in one
        // direction.
        Log.d(TAG, "mRectSize=$rectSize")
        //首先初始化上办部分矩形
        for (i in 0..2) {
            rects.add(RectF(
                    (rectSize * i).toFloat()
                    , 0f
                    , (rectSize * (i + 1)).toFloat()
                    , (rectSize).toFloat()
            ))
        }
        //然后初始化左右两侧的矩形
        rects.add(RectF(
                (width - rectSize).toFloat()
                , (rectSize).toFloat()
                , width.toFloat()
                , (rectSize * 2).toFloat()
        ))

        // For i = 3, 2, 1 the left edge is width minus one, two and three cell sides, placing
        // cells 4, 5 and 6 from the right edge leftwards.
        for (i in 3 downTo 1) {
            rects.add(RectF(
                    (width - rectSize * (4 - i)).toFloat()
                    , (rectSize * 2).toFloat()
                    , (width + rectSize * (i - 3)).toFloat()
                    , (rectSize * 3).toFloat()
            ))
        }

        rects.add(RectF(
                0f
                , rectSize.toFloat()
                , rectSize.toFloat()
                , (rectSize * 2).toFloat()
        ))

        rects.add(RectF(
                rectSize.toFloat()
                , rectSize.toFloat()
                , (2 * rectSize).toFloat()
                , (2 * rectSize).toFloat()
        ))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawIcons(canvas)
        drawLabels(canvas)
    }

    /**
     * 绘制格子背景以及开始按钮
     */
    private fun drawIcons(canvas: Canvas) {
        //绘制背景
        var icon: Bitmap
        var resId: Int
        var w: Int
        var h: Int
        var r: RectF
        var left: Float
        var top: Float
        for (i in 0 until rects.size) {
            //格子的上下边距以及左右边距
            r = rects[i]
            // Each tile is inset 2 dp from the cell on every side, with a side of rectSize minus 4
            // dp. For example, 360 px cells at density 3 give a 348 px tile offset by 6 px.
            left = r.centerX() - (rectSize) / 2 + (dpToPx(context, 4f) / 2)
            top = r.centerY() - (rectSize) / 2 + (dpToPx(context, 4f) / 2)
            w = rectSize - dpToPx(context, 4f)
            h = w
            if (i != 8) {
                resId = R.mipmap.bg_luck_z_0
                // The cell equal to position gets the highlighted background. position is -1
                // before any spin and after a failed one, so no cell is highlighted then.
                if (position == i) {
                    resId = R.mipmap.bg_luck_z_1
                }
                icon = BitmapFactory.decodeResource(resources, resId)
                canvas.drawBitmap(Bitmap.createScaledBitmap(icon, w, h, false), left, top, null)
            } else {
                icon = BitmapFactory.decodeResource(resources, R.mipmap.bg_start_luck)
                //开始栏
                canvas.drawBitmap(Bitmap.createScaledBitmap(icon, w, h, false), left, top, null)
                left += rectSize / 2
                top += dpToPx(context, 66f) - dpToPx(context, 4f)
                paint.color = Color.WHITE
                canvas.drawText("-${qbExpend}亲币", left, top, paint)
            }
        }
    }

    /**
     * 绘制奖品图片以及名称
     */
    private fun drawLabels(canvas: Canvas) {
        var left: Float
        var top: Float
        var icon: Bitmap?
        for (i in 0 until rects.size) {
            val r = rects[i]
            left = r.centerX() - (rectSize) / 2 + (dpToPx(context, 7f))
            top = r.centerY() - (rectSize) / 2 + (dpToPx(context, 8f))
            val iconWidth = dpToPx(context, 78f)
            val iconHeight = dpToPx(context, 52f)
            //适配不同手机尺寸，居中坐标
            var textX = left + rectSize / 2 - (dpToPx(context, 7f))//居中x
            val textY = top + dpToPx(context, 66f)//居中y
            // Cells past the end of the prize list get no icon or title.
            if (i < luckPanList.size) {
                icon = luckPanList[i].icon
                if (icon != null) {
                    canvas.drawBitmap(Bitmap.createScaledBitmap(icon, iconWidth, iconHeight, false), left, top, null)
                } else {
                    icon = BitmapFactory.decodeResource(resources, R.mipmap.logo)
                    canvas.drawBitmap(Bitmap.createScaledBitmap(icon, iconWidth, iconHeight, false), left, top, null)
                }
                paint.color = Color.parseColor("#966665")
                //这里需要显示文字
                canvas.drawText(luckPanList[i].title, textX, textY, paint)
            }
        }
    }

    fun setPosition(position: Int) {
        this.position = position
        invalidate()
    }

    //设置抽中的位置,并更新动画的终点
    fun setMyLuckNum(luckNum: Int) {
        Logger.log("mLuckNum=$mLuckNum")
        mLuckNum = luckNum
        // Only acts once startSpin has created an animator. It then runs from the current position
        // to mLuckNum + 64, eight laps, which still lands on mLuckNum because 64 % 8 == 0.
        valueAnimator?.also {
            //来自上次游戏结束的位置
            startPosition = position
            it.setIntValues(startPosition, mLuckNum + 64)
            it.repeatCount = 0
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Ending a running spin jumps it to its last value, the cell set by setMyLuckNum, and fires
        // onAnimationEnd, so the end handling in startSpin reports that cell on detach.
        valueAnimator?.takeIf { it.isStarted }?.end()
    }

    /**
     * 开始游戏动画
     */
    fun startSpin() {
        luckDoing = true
        Logger.log("1mLuckNum=$mLuckNum")
        val spinValueAnimation = ValueAnimator()
        valueAnimator = spinValueAnimation
        // Counts from startPosition to mLuckNum + 160, which is 20 laps of 8 cells. For example,
        // startPosition 3 and mLuckNum 5 animate from 3 to 165 over 5 s, and 165 % 8 = 5 is the
        // final cell.
        spinValueAnimation.setIntValues(startPosition, mLuckNum + spinTurn * 8)
        spinValueAnimation.duration = 5000L
        spinValueAnimation.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val value = animation.animatedValue as Int
                Logger.log("---1position=$value")
                // Reduces the running count to a ring index from 0 to 7, so the highlight steps
                // cell by cell around the border.
                setPosition(value % 8)
            }
        })
        spinValueAnimation.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                Logger.log("mLuckNum=$mLuckNum")
                // A result is reported only when a cell was chosen and the device is online.
                // Otherwise the highlight index is cleared and the next spin starts at cell 0.
                // luckPanList must hold an item at the landing index.
                if (mLuckNum >= 0 && NetworkUtils.isConnected(context)) {
                    //下次动画开始时,以上次结束时的位置为起始
                    startPosition = position
                    onLuckPanAnimEndListener?.onLuckResult(position, luckPanList[position].title)
                } else {
                    position = -1
                    startPosition = 0
                    ToastUtils.showToast("网络异常")
                }
                luckDoing = false
            }
        })
        spinValueAnimation.start()
    }

    /**
     * Truncates toward zero, so fractional pixels are dropped before the layout arithmetic.
     */
    fun dpToPx(context: Context, dp: Float): Int {
        val r = context.resources
        val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.displayMetrics)
        return px.toInt()
    }

    @SuppressLint("ResourceAsColor")
    fun spToPx(context: Context, sp: Float): Float {
        val r = context.resources
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, r.displayMetrics)
    }

    /**
     * 九宫格动画监听
     */
    interface LuckPanListener {
        /**
         * 能否开始
         */
        fun canStart(): Boolean

        /**
         * 获取幸运结果回调
         */
        fun onLuckResult(position: Int, str: String)
    }
}
