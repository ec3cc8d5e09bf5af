package com.obdeno.common.popup.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Bottom action sheet with three rows: a title (item 0), a confirm action (item 1) and, set apart
 * below them, a cancel action (item 2). A tap on an enabled row closes the sheet and reports the
 * row's index to the listener.
 */
class PopupView(context: Context) {

    interface OnItemClickListener {
        fun onItemClick(i: Int)
    }

    val titleTv: TextView
    val confirmTv: TextView
    private val cancelTv: TextView
    private val dialog = Dialog(context)
    private var listener: OnItemClickListener? = null

    init {
        val density = context.resources.displayMetrics.density
        val rowHeight = (50 * density).toInt()
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.parseColor("#FFF2F2F2"))
        }
        fun row(index: Int, textSp: Float, color: Int, topMargin: Int): TextView {
            val tv = TextView(context)
            tv.gravity = Gravity.CENTER
            tv.textSize = textSp
            tv.setTextColor(color)
            tv.setBackgroundColor(Color.WHITE)
            tv.setOnClickListener {
                dialog.dismiss()
                listener?.onItemClick(index)
            }
            val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight)
            lp.topMargin = topMargin
            root.addView(tv, lp)
            return tv
        }
        titleTv = row(0, 13f, Color.parseColor("#FF999999"), 0)
        confirmTv = row(1, 17f, Color.parseColor("#FF333333"), 1)
        cancelTv = row(2, 17f, Color.parseColor("#FF333333"), (8 * density).toInt())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(root)
        dialog.setCanceledOnTouchOutside(true)
        dialog.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.setGravity(Gravity.BOTTOM)
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    /** An empty title hides the title row. */
    fun setItems(title: String, confirm: String, cancel: String) {
        titleTv.text = title
        titleTv.visibility = if (title.isEmpty()) View.GONE else View.VISIBLE
        confirmTv.text = confirm
        cancelTv.text = cancel
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    fun show() {
        dialog.show()
        // Full width needs the layout set again once the window is shown.
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
