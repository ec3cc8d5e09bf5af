package com.jalmerio.ansquestion.base.model

import de.greenrobot.event.EventBus
import com.jalmerio.ansquestion.base.model.misc.IntWrapper

internal val MyTabRunnable = Runnable {
    EventBus.getDefault().post(IntWrapper(3))
}
