/*
 * Builds and manages the on-screen view for one feed ad. createView inflates the video layout,
 * wires clicks and video events back into the static hooks here and reports a VIEW event. register
 * stores the activity, container and listener, attaches an ActivityWatcher once for video ads or
 * missing ad info, and queues an ImpressionMonitor on the main-looper handler whose callback leads
 * to notifyViewShown. Clicks, impressions and dismissal each notify the listener and report
 * through AdEventReporter, and dismissal ends in destroy, which cancels the pending impression
 * check and unregisters the lifecycle callbacks.
 */
package app.feed.impl;

import ad.landing.remote.ActionHandler;
import ad.model.BaseAdInfo;
import app.ads.popup.ImpressionMonitor;
import app.sdk.AppContext;
import app.sdk.Logger;
import app.sdk.config.SdkError;
import app.sdk.diagnosis.AdEvent;
import app.sdk.diagnosis.DiagnosisTracker;
import app.sdk.diagnosis.AdEventReporter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.FeedAd;
import com.miui.zeus.mimo.sdk.R;
import com.miui.zeus.mimo.sdk.video.feed.FeedVideoView;
import com.miui.zeus.mimo.sdk.view.EventRecordFrameLayout;

public final class FeedUIController {

    /**
     * View, video view and record layout are set by createView and stay null until it runs.
     */
    private View view;
    private FeedVideoView videoView;
    private EventRecordFrameLayout recordLayout;
    private BaseAdInfo adInfo;
    /**
     * Set on the first qualifying register and never reset, even by destroy, so lifecycle
     * callbacks are attached at most once per controller.
     */
    private boolean registered = false;
    /**
     * Cleared by destroy, after which ActivityWatcher matches no activity.
     */
    private Activity activity;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * Built on the main looper, so impression checks posted to it run on the UI thread.
     */
    private Handler handler;
    private ImpressionMonitor impressionMonitor;
    private ViewGroup container;
    private FeedAd.FeedInteractionListener listener;
    private ActionHandler<BaseAdInfo> actionHandler;
    private AdEventReporter<BaseAdInfo> eventReporter;

    public FeedUIController() {
        Context context = AppContext.getContext();
        eventReporter = new AdEventReporter<>(context, "mimosdk_adfeedback");
        actionHandler = new ActionHandler<>(context, eventReporter);
        handler = new Handler(Looper.getMainLooper());
    }

    private void trackAdEvent(AdEvent eventType) {
        Logger.debug("FeedUIController", "trackAdEvent ", eventType.name(), ",",
                eventType.getValue());
        // Only a click carries the view event info recorded by recordLayout; every other event is
        // reported with null.
        if (eventType == AdEvent.CLICK) {
            eventReporter.report(eventType, adInfo, recordLayout.getViewEventInfo());
        } else {
            eventReporter.report(eventType, adInfo, null);
        }
    }

    private void unregisterActivityCallbacks() {
        Application application = AppContext.getApplication();
        if (application == null) {
            Logger.error("FeedUIController", "unRegisterActivityLifecycleCallbacks application == null");
        } else if (lifecycleCallbacks != null) {
            application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            lifecycleCallbacks = null;
        }
    }

    private void notifyRenderFailed() {
        Logger.error("FeedUIController", "onCreateFailed");
        if (listener != null) {
            listener.onRenderFail(SdkError.ERROR_3001.code, SdkError.ERROR_3001.message);
        }
    }

    public final View createView(BaseAdInfo info) {
        // Null info notifies onRenderFail with ERROR_3001 and yields no view.
        if (info == null) {
            Logger.error("FeedUIController", "adinfo is null");
            notifyRenderFailed();
            return null;
        }
        try {
            this.adInfo = info;
            Logger.debug("FeedUIController", "createAdView");
            this.view = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.mimo_feed_video, null);
            this.videoView = this.view.findViewById(
                    ActionHandler.getResourceId("id", "mimo_feed_video"));
            this.videoView.setAdInfo(this.adInfo);
            this.recordLayout = this.view.findViewById(
                    ActionHandler.getResourceId("id", "mimo_feed_erlayout"));
            this.view.setOnClickListener(new ClickListener(this));
            this.videoView.setInteractionListener(new VideoCallback(this));
            // The VIEW event is reported as soon as the view is built, before any impression
            // check.
            trackAdEvent(AdEvent.VIEW);
            return this.view;
        } catch (Exception e) {
            Logger.error("FeedUIController", "show() exception:", e);
            notifyRenderFailed();
            return this.view;
        }
    }

    public final void register(Activity targetActivity, ViewGroup adContainer, BaseAdInfo info, FeedAd.FeedInteractionListener callback) {
        String canonicalName;
        Logger.debug("FeedUIController", "registerInteraction adInfo.upId=",
                info == null ? "" : info.getUpId());
        this.adInfo = info;
        this.activity = targetActivity;
        this.container = adContainer;
        this.listener = callback;
        // Only video ads, or calls without ad info, attach the watcher, whose pause and resume act
        // on the video view.
        if (!this.registered) {
            if (this.adInfo == null || this.adInfo.isVideoMaterial()) {
                this.registered = true;
                Application application = AppContext.getApplication();
                if (application == null) {
                    Logger.error("FeedUIController", "registerActivityLifecycleCallbacks application == null");
                } else {
                    // The watcher matches the activity instance the ad is shown in.
                    canonicalName = this.activity.getClass().getCanonicalName();
                    // An existing watcher is reused rather than replaced.
                    if (lifecycleCallbacks == null) {
                        lifecycleCallbacks = new ActivityWatcher(this, canonicalName);
                    }
                    application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
                }
            }
        }
        // A new impression check is built for the current container on every register call, in
        // place of a queued earlier one.
        handler.removeCallbacks(impressionMonitor);
        impressionMonitor = new ImpressionMonitor(handler, this.container, new ViewShownCallback(this));
        handler.post(impressionMonitor);
    }

    public final void destroy() {
        // Releases the action handler, cancels a queued impression check and detaches lifecycle
        // callbacks; the view, container and listener stay set.
        if (actionHandler != null) {
            actionHandler.destroy();
        }
        if (impressionMonitor != null) {
            handler.removeCallbacks(impressionMonitor);
        }
        unregisterActivityCallbacks();
        activity = null;
    }

    public static void notifyViewShown(FeedUIController controller) {
        Logger.debug("FeedUIController", "notifyViewShown");
        if (controller.listener != null) {
            controller.listener.onAdShow();
        }
        // Records a load_success diagnosis at impression time with the current epoch milliseconds;
        // it reads adInfo, so this runs only after register has stored non-null info.
        DiagnosisTracker.trackDiagnosis(controller.adInfo.getUpId(), controller.adInfo, "LOAD", "load_success", System.currentTimeMillis(), "");
    }

    public static void onAdClicked(FeedUIController controller) {
        Logger.debug("FeedUIController", "onAdClicked");
        // The click action runs before the CLICK report, and both before the listener hears
        // onAdClick.
        controller.actionHandler.handleClick(controller.adInfo);
        controller.trackAdEvent(AdEvent.CLICK);

        if (controller.listener != null) {
            controller.listener.onAdClick();
        }
    }

    public static void onAdDismissed(FeedUIController controller) {
        Logger.debug("FeedUIController", "onAdDismiss");
        // The listener hears onAdClosed before the container is emptied and CLOSE is reported;
        // destroy comes last.
        if (controller.listener != null) {
            controller.listener.onAdClosed();
        }
        if (controller.container != null) {
            controller.container.removeAllViews();
        }
        controller.trackAdEvent(AdEvent.CLOSE);
        controller.destroy();
    }

    /**
     * These static accessors let the listener classes in this package read the controller's state.
     */
    public static Activity getActivity(FeedUIController controller) {
        return controller.activity;
    }

    public static BaseAdInfo getAdInfoOf(FeedUIController controller) {
        return controller.adInfo;
    }

    public static FeedAd.FeedInteractionListener getInteractionListener(FeedUIController controller) {
        return controller.listener;
    }

    public static FeedVideoView getVideoView(FeedUIController controller) {
        return controller.videoView;
    }

}
