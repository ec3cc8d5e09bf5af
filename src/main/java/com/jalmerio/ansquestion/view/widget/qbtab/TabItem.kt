package com.jalmerio.ansquestion.view.widget.qbtab

import androidx.fragment.app.Fragment

/**
 * One tab of the main tab bar: its icon (a selector drawable, switched by the selected state),
 * its label string and the fragment it shows. tag names the fragment in the FragmentManager.
 */
class TabItem(val iconRes: Int, val labelRes: Int, val fragment: Fragment) {
    val tag: String = fragment.javaClass.name + "#" + labelRes
}
