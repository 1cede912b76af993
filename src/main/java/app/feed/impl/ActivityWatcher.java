/*
 * Forwards application-wide activity lifecycle events to one FeedUIController, acting only when
 * the event's activity is the very instance that controller holds. Pause and resume reach the
 * controller's video view only when that view exists and the ad info reports video material.
 * Destruction of that activity runs the controller's destroy, which also unregisters this watcher,
 * and the remaining callbacks do nothing.
 */
package app.feed.impl;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public final class ActivityWatcher implements Application.ActivityLifecycleCallbacks {

    /**
     * Controller whose activity, video view and ad info are read again on each callback.
     */
    private FeedUIController controller;
    private String activityName;

    public ActivityWatcher(FeedUIController impl, String name) {
        controller = impl;
        activityName = name;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        // Only the activity instance the ad is shown in matches, not others of its class.
        if (activity == FeedUIController.getActivity(controller)) {
            controller.destroy();
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        // The video view is checked for null before playback is touched; it stays null until
        // createView runs.
        if (activity == FeedUIController.getActivity(controller)
                && FeedUIController.getVideoView(controller) != null
                && FeedUIController.getAdInfoOf(controller).isVideoMaterial()) {
            FeedUIController.getVideoView(controller).pause();
        }
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        // Resumes the same view under the same three conditions as the pause case.
        if (activity == FeedUIController.getActivity(controller)
                && FeedUIController.getVideoView(controller) != null
                 && FeedUIController.getAdInfoOf(controller).isVideoMaterial()) {
            FeedUIController.getVideoView(controller).resume();
        }
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }

}
