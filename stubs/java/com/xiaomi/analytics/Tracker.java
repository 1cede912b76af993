// Stand-in for the analytics client's tracker: each tracked action is kept in memory and logged
// (config key, package, params) instead of being uploaded.
package com.xiaomi.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tracker {
    /** Every action tracked in this process, as "configKey package params", oldest first. */
    public static final List<String> TRACKED = Collections.synchronizedList(new ArrayList<String>());

    private final String configKey;

    Tracker(String configKey) {
        this.configKey = configKey;
    }

    public void track(String pkg, Action action, LogEvent.IdType idType) {
        String record = configKey + " " + pkg + " " + action.params();
        TRACKED.add(record);
        Log.i("Analytics", record + " " + idType);
    }
}
