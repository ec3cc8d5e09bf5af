// Stand-in for the analytics tracker (not served by any registry): another name the app uses for it;
// every call goes to com.analytics.agent.EventTracker, which records the events.
package com.g.b;

import android.content.Context;

public class b {
    /** Track an event by id. */
    public static void b(Context c, String id) { com.analytics.agent.EventTracker.track(c, id); }
}
