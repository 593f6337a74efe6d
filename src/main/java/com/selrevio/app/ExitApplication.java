/*
 * Keeps one process-wide map of Activities keyed by name. UleAppBaseActivity fills it, and
 * removeActivity empties it one entry at a time.
 */
package com.selrevio.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the open screens by name, so that one can be closed from another.
 */
public class ExitApplication {

    /**
     * The instance is created lazily under the class lock, so concurrent first calls still get a
     * single instance.
     */
    private static ExitApplication instance;
    private final Map<String, Activity> activities = new HashMap<>();

    public static synchronized ExitApplication getInstance() {
        if (instance == null) {
            instance = new ExitApplication();
        }
        return instance;
    }

    public void addActivity(String name, Activity activity) {
        // A second screen under the same name replaces the first in the map.
        activities.put(name, activity);
    }

    /** Finishes the open screen of that name, if any, and forgets it. */
    public void removeActivity(String name) {
        Activity activity = activities.remove(name);
        if (activity != null) {
            activity.finish();
        }
    }
}
