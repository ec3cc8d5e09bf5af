/*
 * Shows a card counter as a number and a TaskRoundProgressBar, both children found by id through a
 * cache that is built on first use. updateProgress stores the index and the total in mCardCurNum
 * and mCardMax, writes the index as text, and then sets the bar's max before its progress. The
 * number text gets a font from the app's assets once inflation finishes, so both child ids must
 * exist in the inflated layout.
 */
package com.jalmerio.ansquestion.view.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.jalmerio.ansquestion.AppIds
import java.util.HashMap

class TaskProgressView : LinearLayout {
    lateinit var mContext: Context
    /**
     * Maps view ids to the child views already found; it is created on the first findCachedView
     * call.
     */
    private var cardViewCache: HashMap<Int, View>? = null

    /**
     * 当前卡片
     */
    var mCardCurNum = 20

    /**
     * 全部卡片
     */
    var mCardMax = 20

    constructor(context: Context) : super(context) {
        mContext = context
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mContext = context
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // This is loaded on every inflation, and createFromAsset throws if the asset path does not
        // exist.
        val face = Typeface.createFromAsset(mContext.assets, "fonts/din_condensed_bold.woff.ttf")
        val tv_card_num = findCachedView(AppIds.ViewIds.tv_card_num) as TextView
        tv_card_num.typeface = face
    }

    /**
     * 更新卡片进度
     */
    fun updateProgress(index: Int, allCount: Int) {
        mCardMax = allCount
        mCardCurNum = index
        val tvCard: TextView = findCachedView(AppIds.ViewIds.tv_card_num) as TextView
        // For example, updateProgress(3, 10) shows "3" and gives the bar max 10 and progress 3.
        tvCard.text = "$index"
        //设置进度
        val pbTaskCard: TaskRoundProgressBar = findCachedView(AppIds.ViewIds.pb_task_card) as TaskRoundProgressBar
        pbTaskCard.max = mCardMax
        val taskCard: TaskRoundProgressBar = findCachedView(AppIds.ViewIds.pb_task_card) as TaskRoundProgressBar
        taskCard.progress = mCardCurNum
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    /**
     * Returns the cached child for the id, or else calls findViewById and stores the result; a
     * stored null reads as a miss, so that id is searched again on the next call.
     */
    fun findCachedView(id: Int): View? {
        if (cardViewCache == null) cardViewCache = java.util.HashMap()
        var view: View? = cardViewCache!![id]
        if (view == null) {
            view = findViewById(id)
            cardViewCache!![id] = view
        }
        return view
    }
}
