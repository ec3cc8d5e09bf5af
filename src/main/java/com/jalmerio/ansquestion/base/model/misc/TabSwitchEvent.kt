package com.jalmerio.ansquestion.base.model.misc

/** Holds a single int value. */
class TabSwitchEvent(val value: Int)
