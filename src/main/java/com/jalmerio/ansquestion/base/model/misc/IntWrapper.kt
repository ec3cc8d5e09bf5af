package com.jalmerio.ansquestion.base.model.misc

/** Holds a single int value. */
class IntWrapper(val value: Int)
