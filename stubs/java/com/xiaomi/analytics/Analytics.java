// Stand-in for the analytics client (com.xiaomi.analytics), which no registry serves: it hands out
// trackers that keep and log what they are given instead of uploading it.
package com.xiaomi.analytics;

import android.content.Context;

public class Analytics {
    private static Analytics instance;

    private Analytics() {
    }

    public static synchronized Analytics getInstance(Context context) {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public void setDebugOn(boolean on) {
    }

    public Tracker getTracker(String configKey) {
        return new Tracker(configKey);
    }
}
