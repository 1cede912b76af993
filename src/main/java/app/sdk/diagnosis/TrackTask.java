/*
 * Runnable queued by DiagnosisTracker.sendAction; when run, it hands its one Action to the tracker
 * named by trackerKey, tagged with the current id type.
 */
package app.sdk.diagnosis;

import app.task.SafeRunnable;

import com.xiaomi.analytics.Action;

public final class TrackTask extends SafeRunnable {

    private Action action;
    private String trackerKey;

    public TrackTask(String logTag, String desc, String trackerKey, Action action) {
        super(logTag, desc);
        this.trackerKey = trackerKey;
        this.action = action;
    }

    @Override
    public final void doWork() throws Exception {
        DiagnosisTracker.getAnalytics().getTracker(trackerKey).track("com.miui.systemAdSolution", action, DiagnosisTracker.getIdType());
    }

}
