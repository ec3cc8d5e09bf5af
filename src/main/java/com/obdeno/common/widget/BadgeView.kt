package com.obdeno.common.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/**
 * Small red badge (message count or dot). A background set in XML replaces the default red oval.
 */
class BadgeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        AppCompatTextView(context, attrs, defStyleAttr) {
    init {
        if (background == null) {
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(Color.parseColor("#FFF53C50"))
            }
        }
        gravity = Gravity.CENTER
        if (attrs == null) setTextColor(Color.WHITE)
    }
}
