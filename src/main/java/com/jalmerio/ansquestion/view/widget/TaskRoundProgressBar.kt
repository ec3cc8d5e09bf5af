package com.jalmerio.ansquestion.view.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet

/**
 * Ring progress of the task answer cards (cards held out of all cards): a grey full ring with an
 * arc of progress / max drawn clockwise from the top. progress is drawn clamped to 0..max.
 */
class TaskRoundProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        GemRoundProgressBar(context, attrs, defStyleAttr, 3f, Color.parseColor("#FFEEEEEE"), Color.parseColor("#FFF53C50"))
