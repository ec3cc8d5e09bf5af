/*
 * Click listener that forwards any click to a fixed button through its performClick.
 */
package com.jalmerio.ansquestion.view.widget

import android.view.View
import android.widget.Button

internal class ButtonPerformClickListener(private val button: Button) : View.OnClickListener {
    override fun onClick(v: View?) {
        button.performClick()
    }
}
