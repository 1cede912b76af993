/*
 * Renders a loaded splash ad and manages how long it stays on screen. showAd records the start
 * time and ad state, then posts RenderSplashTask, which calls back into showSplash, trackAdEvent
 * and the notify methods. showSplash fades the container in and posts a time guard to run after
 * 5000 ms; dismissSplash and release cancel it. Clicks and dismissals go through notifyAdClicked
 * and notifyAdViewDismiss, which fade the container out and inform the listener. Ad events go to
 * an AdEventReporter, and load outcomes go to DiagnosisTracker together with the start time.
 */
package ad.splash.impl;

import app.sdk.AppContext;
import app.sdk.Logger;
import app.sdk.MainThreadExecutor;
import app.sdk.config.SdkError;
import app.sdk.diagnosis.AdEvent;
import app.sdk.diagnosis.DiagnosisTracker;
import app.sdk.diagnosis.AdEventReporter;
import ad.landing.remote.ActionHandler;
import ad.model.BaseAdInfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

import com.miui.zeus.mimo.sdk.SplashAd;
import com.miui.zeus.mimo.sdk.view.EventRecordFrameLayout;

public final class SplashAdUIController {
    /**
     * Fade-in and fade-out both last 250 ms; the time guard runs 5000 ms after showSplash.
     */
    private static final int fadeDurationMs;
    private static final int timeGuardDelayMs;

    static {
        fadeDurationMs = 250;
        timeGuardDelayMs = 5000;
    }

    /**
     * 容器
     */
    ViewGroup container;
    /**
     * 广告View
     */
    EventRecordFrameLayout splashView;
    /**
     * Built once per controller and reused, so cancelTimeGuard can remove the same Runnable that
     * showSplash posted.
     */
    private Runnable timeGuardTask;
    BaseAdInfo adInfo;
    /**
     * Set in showAd and passed to DiagnosisTracker for both the success record and the create-view
     * failure record.
     */
    private long startTimeMs;
    private AdEventReporter<BaseAdInfo> eventReporter;
    ActionHandler<BaseAdInfo> actionHandler;
    SplashAd.SplashAdListener listener;
    LayoutInflater inflater;

    /**
     * All collaborators are built from the application context returned by AppContext.
     */
    public SplashAdUIController() {
        this.timeGuardTask = new CloseTask(this, "SplashAdUIController", "Splash time guard exception:");
        Context context = AppContext.getContext();
        this.eventReporter = new AdEventReporter<>(context, "mimosdk_adfeedback");
        this.actionHandler = new ActionHandler<>(context, this.eventReporter);
        this.inflater = LayoutInflater.from(context);
    }

    public final void showAd(BaseAdInfo baseAdInfo, ViewGroup viewGroup, SplashAd.SplashAdListener splashAdListener) {
        Logger.info("SplashAdUIController", "showAd");
        // The fields must be assigned before posting, since RenderSplashTask reads them on the
        // main thread.
        this.startTimeMs = System.currentTimeMillis();
        this.listener = splashAdListener;
        this.container = viewGroup;
        this.adInfo = baseAdInfo;
        MainThreadExecutor.execute(new RenderSplashTask(this));
    }

    /**
     * Null checks let release run even before any showAd; cancelTimeGuard is then a no-op.
     */
    public final void release() {
        if (this.actionHandler != null) {
            this.actionHandler.destroy();
        }
        if (this.container != null) {
            this.container.removeAllViews();
        }
        cancelTimeGuard();
    }

    /**
     * The static methods below forward to the given controller's fields or methods, so other
     * classes in the package can reach them through a controller reference.
     */
    static ViewGroup getContainer(SplashAdUIController controller) {
        return controller.container;
    }

    static void trackEvent(SplashAdUIController controller, AdEvent adEvent) {
        controller.trackAdEvent(adEvent);
    }

    static ActionHandler<BaseAdInfo> getActionHandler(SplashAdUIController controller) {
        return controller.actionHandler;
    }

    static BaseAdInfo getAdInfo(SplashAdUIController controller) {
        return controller.adInfo;
    }

    static void notifyAdClicked(SplashAdUIController controller) {
        controller.notifyAdClicked();
    }

    static void notifyAdViewDismiss(SplashAdUIController controller) {
        controller.notifyAdViewDismiss();
    }

    /**
     * 显示过渡动画
     */
    static void showSplash(SplashAdUIController controller, View view) {
        Logger.info("SplashAdUIController", "showSplash");
        // The guard is posted before the fade starts, so it counts from the moment the splash
        // becomes visible.
        AppContext.getMainHandler().postDelayed(controller.timeGuardTask, timeGuardDelayMs);
        controller.container.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(fadeDurationMs);
        view.startAnimation(alphaAnimation);
    }

    /**
     * 隐藏过渡动画
     */
    private void dismissSplash() {
        Logger.info("SplashAdUIController", "dismissSplash");
        // Cancelling first keeps the guard from firing once dismissal has begun. The fade-out
        // covers the whole container, and AnimationEndListener receives its end.
        cancelTimeGuard();
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(fadeDurationMs);
        alphaAnimation.setAnimationListener(new AnimationEndListener(this));
        this.container.startAnimation(alphaAnimation);
    }

    void trackAdEvent(AdEvent adEvent) {
        Logger.info("SplashAdUIController", "trackAdEvent ", adEvent.name(), ",", adEvent.getValue());
        // Only CLICK reports carry the view's event info, so splashView must be set before a click
        // is tracked.
        if (adEvent == AdEvent.CLICK) {
            this.eventReporter.report(adEvent, this.adInfo, this.splashView.getViewEventInfo());
        } else {
            this.eventReporter.report(adEvent, this.adInfo, null);
        }
    }

    private void cancelTimeGuard() {
        // Removing a callback that is not pending does nothing, so this may be called more than
        // once.
        AppContext.getMainHandler().removeCallbacks(this.timeGuardTask);
    }

    void notifyCreateViewSuccess() {
        Logger.info("SplashAdUIController", "notifyCreateViewSuccess");
        // Reached from RenderSplashTask after the view is shown; records load_success before
        // onAdShow.
        DiagnosisTracker.trackDiagnosis(this.adInfo.getUpId(), this.adInfo, "LOAD", "load_success", this.startTimeMs, "");
        if (this.listener != null) {
            this.listener.onAdShow();
        }
    }

    void notifyLoadFailed(SdkError error) {
        Logger.error("SplashAdUIController", "notifyLoadFailed error.code=" + error.code + ",error.msg=" + error.message);
        // Reads adInfo, which showAd sets before rendering is posted.
        DiagnosisTracker.trackDiagnosis(this.adInfo.getUpId(), this.adInfo, "LOAD", "create_view_fail", this.startTimeMs, "createViewFailed");
        if (this.listener != null) {
            this.listener.onAdLoadFailed(error.code, error.message);
        }
    }

    void notifyAdViewDismiss() {
        Logger.info("SplashAdUIController", "notifyAdViewDismiss");
        // onAdDismissed fires right away, not when the fade-out ends.
        dismissSplash();
        if (this.listener != null) {
            this.listener.onAdDismissed();
        }
    }

    void notifyAdClicked() {
        Logger.info("SplashAdUIController", "notifyAdClicked");
        if (this.listener != null) {
            this.listener.onAdClick();
        }
        // A click also dismisses the splash, so the listener gets onAdClick followed by
        // onAdDismissed.
        notifyAdViewDismiss();
    }
}
