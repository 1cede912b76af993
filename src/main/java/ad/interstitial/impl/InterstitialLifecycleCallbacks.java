package ad.interstitial.impl;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * ActivityLifeCycle回调
 */
public final class InterstitialLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Resume, pause and destroy are acted on only for the host activity instance the ad was last
     * shown in.
     */
    private InterstitialUIController controller;
    private String activityName;

    public InterstitialLifecycleCallbacks(InterstitialUIController controller, String activityClassName) {
        this.controller = controller;
        this.activityName = activityClassName;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity == InterstitialUIController.getActivity(controller)) {
            // Resume only when the video is not marked playing, so a video that is already playing
            // is not resumed twice.
            if (InterstitialUIController.getVideoView(controller) != null
                    && !InterstitialUIController.isVideoPlaying(controller)
                    && InterstitialUIController.getAdInfo(controller).isVideoMaterial()) {
                InterstitialUIController.getVideoView(controller).resumeVideo();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity == InterstitialUIController.getActivity(controller)) {
            // Pause only while the video is marked playing. InterstitialVideoListener sets this
            // flag on start, resume, pause and end.
            if (InterstitialUIController.getVideoView(controller) != null
                    && InterstitialUIController.isVideoPlaying(controller)
                    && InterstitialUIController.getAdInfo(controller).isVideoMaterial()) {
                InterstitialUIController.getVideoView(controller).pauseVideo();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Destroying the matching host activity tears down the whole controller.
        if (activity == InterstitialUIController.getActivity(controller)) {
            controller.destroy();
        }
    }
}
