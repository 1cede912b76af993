// Stand-in for the analytics client's action factory.
package com.xiaomi.analytics;

public final class Actions {
    private Actions() {
    }

    public static Action newCustomAction() {
        return new Action();
    }
}
