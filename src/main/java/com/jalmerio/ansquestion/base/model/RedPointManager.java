package com.jalmerio.ansquestion.base.model;

/**
 * Whether the red "new" points show, and the text of the events one. Disabled on a forced
 * logout; reset when the user logs out.
 */
public class RedPointManager {

    public static final RedPointManager instance = new RedPointManager();

    private boolean enabled = true;

    private String eventsRedInfo = "";

    public static RedPointManager getInstance() {
        return instance;
    }

    public void disable() {
        enabled = false;
        eventsRedInfo = "";
    }

    public void reset() {
        enabled = true;
        eventsRedInfo = "";
    }

    /** A disabled manager shows nothing. */
    public void refresh() {
        if (!enabled) {
            eventsRedInfo = "";
        }
    }

    public String getEventsRedInfo() {
        return eventsRedInfo;
    }
}
