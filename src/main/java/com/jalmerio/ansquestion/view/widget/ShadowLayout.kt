/*
 * Wraps children in a FrameLayout whose background is a bitmap holding a blurred rounded shadow
 * and, if a colour is set, a rounded fill. The constructors read the attributes once and pad the
 * layout by shadow radius plus offset so children stay clear of the shadow. The bitmap is drawn at
 * the view size in onSizeChanged, or in onLayout while shadowPending is set.
 */
package com.jalmerio.ansquestion.view.widget

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.widget.FrameLayout
import com.jalmerio.ansquestion.AppIds

/**
 * 阴影控件
 */
class ShadowLayout : FrameLayout {

    /**
     * Requests a rebuild at the next size change or layout, whichever comes first. Both paths
     * clear it before drawing.
     */
    private var shadowPending: Boolean = false
    var mShadowColor: Int = 0
    var mShadowRadius: Float = 0.toFloat()
    var mCornerRadius: Float = 0.toFloat()
    var mDx: Float = 0.toFloat()
    var mDy: Float = 0.toFloat()
    var mBackgroundColor: Int = 0
    private var invalidateOnSizeChanged = true

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Skipped for zero sizes, since a bitmap cannot be created with them. When
        // invalidateOnSizeChanged is false, an existing background is kept across resizes.
        if (w > 0 && h > 0) {
            if (background == null || invalidateOnSizeChanged || shadowPending) {
                shadowPending = false
                updateBackground(w, h)
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (shadowPending) {
            shadowPending = false
            updateBackground(right - left, bottom - top)
        }
    }

    fun setInvalidateShadowOnSizeChanged(invalidateShadowOnSizeChanged: Boolean) {
        invalidateOnSizeChanged = invalidateShadowOnSizeChanged
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        readAttributes(context, attrs)
        updatePadding()
    }

    fun updatePadding() {
        val paddingLeft: Int
        val paddingRight: Int
        val paddingTop: Int
        val paddingBottom: Int
        // Horizontal padding is radius plus |dx| and vertical padding is radius plus |dy|; for
        // example, radius 10 and dx -4 give 14 px left and right. Changes to the public fields
        // reach the padding only when this is called again.
        val offset = (mShadowRadius + Math.abs(mDx)).toInt()
        paddingLeft = offset
        paddingRight = offset
        val ofs = (mShadowRadius + Math.abs(mDy)).toInt()
        paddingTop = ofs
        paddingBottom = ofs
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
    }

    private fun updateBackground(w: Int, h: Int) {
        val bitmap = createShadowBitmap(w, h, mCornerRadius, mShadowRadius, mDx, mDy, mShadowColor, Color.TRANSPARENT)
        setBackground(BitmapDrawable(resources, bitmap))
    }

    private fun readAttributes(context: Context, attrs: AttributeSet?) {
        val attributes = obtainAttributes(context, attrs, AppIds.styleable.ShadowLayout)
        if (attributes != null) {
            try {
                // Reads indices 0 to 5 of AppIds.styleable.ShadowLayout. A missing background
                // colour stays Int.MIN_VALUE, which createShadowBitmap treats as no fill.
                mCornerRadius = attributes.getDimension(5, 0f)
                mShadowRadius = attributes.getDimension(1, 0f)
                mDx = attributes.getDimension(3, 0f)
                mDy = attributes.getDimension(4, 0f)
                mShadowColor = attributes.getColor(2, Color.parseColor("#22000000"))
                mBackgroundColor = attributes.getColor(0, Int.MIN_VALUE)
            } finally {
                attributes.recycle()
            }
        }
    }

    private fun obtainAttributes(context: Context, attrs: AttributeSet?, styleable: IntArray): TypedArray {
        return context.obtainStyledAttributes(attrs, styleable, 0, 0)
    }

    private fun createShadowBitmap(shadowWidth: Int, shadowHeight: Int, cornerRadius: Float, shadowRadius: Float,
                                   dx: Float, dy: Float, shadowColor: Int, fillColor: Int): Bitmap {
        val output = Bitmap.createBitmap(shadowWidth, shadowHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        // The shape is inset by shadowRadius, then by |dy| at top and bottom and |dx| at both
        // sides whatever their sign, leaving room for the shifted blur. For example, a 200 px high
        // bitmap with radius 10 and dy 4 spans y 14 to 186.
        val shadowRect = RectF(
                shadowRadius,
                shadowRadius,
                shadowWidth - shadowRadius,
                shadowHeight - shadowRadius)
        if (dy > 0) {//shadow 下
            shadowRect.top += dy
            shadowRect.bottom -= dy
        } else if (dy < 0) {//shadow 上
            shadowRect.top += Math.abs(dy)
            shadowRect.bottom -= Math.abs(dy)
        }
        if (dx > 0) {//shadow 右
            shadowRect.left += dx
            shadowRect.right -= dx
        } else if (dx < 0) {//shadow 左
            shadowRect.left += Math.abs(dx)
            shadowRect.right -= Math.abs(dx)
        }
        val shadowPaint = Paint()
        shadowPaint.isAntiAlias = true
        // The fill is transparent, so only the shadow cast by setShadowLayer shows.
        shadowPaint.color = fillColor
        shadowPaint.style = Paint.Style.FILL
        shadowPaint.setShadowLayer(shadowRadius, dx, dy, shadowColor)
        canvas.drawRoundRect(shadowRect, cornerRadius, cornerRadius, shadowPaint)
        //clear the shadow and fill the content area with the background color
        if (mBackgroundColor != Int.MIN_VALUE) {
            shadowPaint.clearShadowLayer()
            shadowPaint.color = mBackgroundColor
            // Uses the view's current size and padding rather than the bitmap parameters, so the
            // fill covers the content area inside the padding.
            canvas.drawRoundRect(RectF(paddingLeft.toFloat(), paddingTop.toFloat(), (width - paddingRight).toFloat(), (height - paddingBottom).toFloat()), cornerRadius, cornerRadius, shadowPaint)
        }

        return output
    }
}
