// Stand-in for the analytics tracker (not served by any registry): another name the app uses for it;
// every call goes to com.analytics.agent.EventTracker, which records the events.
package com.stats.agent;

import android.app.Activity;

public class StatsAgent {
    public static void onResume(Activity a) { com.analytics.agent.EventTracker.onResume(a); }

    public static void onPause(Activity a) { com.analytics.agent.EventTracker.onPause(a); }
}
