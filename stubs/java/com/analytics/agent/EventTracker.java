// Stand-in for the analytics tracker (not served by any registry). It keeps the init config, activity
// resume/pause, tracked events (id and params) and reported errors in an in-memory list, logs each
// with android.util.Log, and hands them back.
package com.analytics.agent;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EventTracker {
    private static final String TAG = "EventTracker";
    private static final List<Event> EVENTS = new ArrayList<>();
    private static Config config;

    /** Set-up values the app passes at start. */
    public static class Config {
        public final Context context;
        public final String appKey;
        public final String channel;

        public Config(Context context, String appKey, String channel) {
            this.context = context;
            this.appKey = appKey;
            this.channel = channel;
        }
    }

    /** One recorded call: kind is init, resume, pause, event or error. */
    public static final class Event {
        public final String kind;
        public final String id;
        public final Map<String, String> params;
        public final long time = System.currentTimeMillis();

        Event(String kind, String id, Map<String, String> params) {
            this.kind = kind;
            this.id = id;
            this.params = params == null ? Collections.<String, String>emptyMap()
                    : Collections.unmodifiableMap(new LinkedHashMap<>(params));
        }

        @Override
        public String toString() {
            return kind + ":" + id + (params.isEmpty() ? "" : params.toString());
        }
    }

    public static void init(Config c) {
        config = c;
        record("init", c == null ? null : c.appKey + "/" + c.channel, null);
    }

    public static Config config() {
        return config;
    }

    public static void onResume(Activity activity) {
        record("resume", activity == null ? null : activity.getClass().getName(), null);
    }

    public static void onPause(Activity activity) {
        record("pause", activity == null ? null : activity.getClass().getName(), null);
    }

    public static void track(Context context, String eventId) {
        record("event", eventId, null);
    }

    public static void track(Context context, String eventId, Map<String, String> params) {
        record("event", eventId, params);
    }

    public static void reportError(Context context, String error) {
        record("error", error, null);
    }

    /** Everything recorded so far, oldest first. */
    public static List<Event> recordedEvents() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    private static void record(String kind, String id, Map<String, String> params) {
        Event e = new Event(kind, id, params);
        synchronized (EVENTS) {
            EVENTS.add(e);
        }
        Log.i(TAG, e.toString());
    }
}
