/*
 * Ties a banner's refresh cycle to the lifecycle of the one activity it is shown in.
 * BannerAdImpl.showAd registers an instance on the application. Resuming that activity marks the
 * banner resumed and reschedules the refresh task, and pausing it clears the flag and removes the
 * pending refresh. Destroying it calls bannerAd.destroy(), which also unregisters this listener;
 * the other callbacks do nothing.
 */
package ad.banner.impl;

import app.sdk.Logger;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 *  生命周期监听
 */
public final class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "BannerAdImpl";

    private BannerAdImpl bannerAd;

    private String activityName;

    /**
     * Registered on the application, so it receives events for every activity. Each handler
     * filters by the activity instance that showAd was given.
     */
    public ActivityLifecycleListener(BannerAdImpl bannerAd, String activityName) {
        this.bannerAd = bannerAd;
        this.activityName = activityName;
    }

    @Override
    public final void onActivityCreated(final Activity activity, final Bundle state) {
    }

    @Override
    public final void onActivityStarted(final Activity activity) {
    }

    @Override
    public final void onActivityResumed(final Activity activity) {
        // Compared by reference, so another instance of the same activity class never matches, and
        // before showAd sets an activity nothing matches.
        if (activity == BannerAdImpl.getActivity(bannerAd)) {
            Logger.info(TAG,
                    activityName + "onActivityResumed");
            BannerAdImpl.setResumed(bannerAd, true);
            BannerAdImpl.scheduleRefresh(bannerAd);
        }
    }

    @Override
    public final void onActivityPaused(final Activity activity) {
        if (activity == BannerAdImpl.getActivity(bannerAd)) {
            Logger.info(TAG, activityName + "onActivityPaused");
            BannerAdImpl.setResumed(bannerAd, false);
            // Removing the posted task stops refreshes while paused, and RefreshTask itself
            // reposts only while resumed is true.
            BannerAdImpl.getHandler(bannerAd).removeCallbacks(BannerAdImpl.getRefreshTask(bannerAd));
        }
    }

    @Override
    public final void onActivityStopped(final Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(final Activity activity, final Bundle outState) {
    }

    @Override
    public final void onActivityDestroyed(final Activity activity) {
        if (activity == BannerAdImpl.getActivity(bannerAd)) {
            bannerAd.destroy();
        }
    }
}
