/*
 * Posts TabSwitchEvent(0) on the default EventBus when run.
 */
package com.jalmerio.ansquestion.base.model

import de.greenrobot.event.EventBus
import com.jalmerio.ansquestion.base.model.misc.TabSwitchEvent

internal val HomeTabRunnable = Runnable {
    EventBus.getDefault().post(TabSwitchEvent(0))
}
