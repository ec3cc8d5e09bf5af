package com.jalmerio.ansquestion.base.model

import c.a.a.c_2
import com.jalmerio.ansquestion.base.model.misc.IntWrapper

internal val HomeTabRunnable = Runnable {
    c_2.a().f(IntWrapper(0))
}
