// Stand-in for the analytics tracker (not served by any registry): another name the app uses for it;
// every call goes to com.analytics.agent.EventTracker, which records the events.
package com.stats.event;

import android.content.Context;

public class EventTracker {
    public static void track(Context c, String id) { com.analytics.agent.EventTracker.track(c, id); }
}
