/*
 * Holds the rendering state of one template ad: the container, the web view, the ad, the
 * interaction listener and the time showAd began. showAd stores these and posts a RenderTask,
 * which reads them back through the static accessors and ends in notifyViewCreated or
 * notifyRenderFailed; both can record a LOAD diagnosis measured from startTime. Page clicks and
 * closes come back as notifyAdClicked and notifyAdDismissed, which report through the shared
 * reporter and call the interaction listener. destroy releases the action handler and empties the
 * container.
 */
package app.ad.template;

import app.sdk.AppContext;
import app.sdk.MainThreadExecutor;
import app.sdk.Logger;
import app.sdk.config.SdkError;
import app.sdk.diagnosis.AdEvent;
import app.sdk.diagnosis.DiagnosisTracker;
import ad.model.BaseAdInfo;
import ad.landing.remote.ActionHandler;
import app.sdk.diagnosis.AdEventReporter;

import android.content.Context;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.TemplateAd;

public final class TemplateUIController {
    private TemplateWebView webView;
    private TemplateAd.TemplateAdInteractionListener interactionListener;
    private ViewGroup container;
    private BaseAdInfo adInfo;
    /**
     * Set by showAd and passed to each LOAD diagnosis as the start of the measured span.
     */
    private long startTime;
    /**
     * Created once per controller and handed to every web view this controller renders, so page
     * events reach this instance.
     */
    private ControllerCallback callback = new ControllerCallbackImpl(this);
    private AdEventReporter<BaseAdInfo> eventReporter;
    private ActionHandler<BaseAdInfo> actionHandler;

    /**
     * The reporter, named "mimosdk_adfeedback", is built first because the action handler takes it
     * as an argument.
     */
    public TemplateUIController() {
        Context context = AppContext.getContext();

        eventReporter = new AdEventReporter<>(context, "mimosdk_adfeedback");
        actionHandler = new ActionHandler<>(context, eventReporter);
    }

    public final void destroy() {
        Logger.info("TemplateUIController", "destroy");

        if (actionHandler != null) {
            actionHandler.destroy();
        }

        if (container != null) {
            container.removeAllViews();
        }
    }

    public final void showAd(BaseAdInfo adInfo, ViewGroup container, TemplateAd.TemplateAdInteractionListener interactionListener) {
        Logger.info("TemplateUIController", "showAd");

        // The start time is taken before the RenderTask is posted, so diagnosis spans include any
        // wait before the task runs.
        startTime = System.currentTimeMillis();
        this.container = container;
        this.adInfo = adInfo;
        this.interactionListener = interactionListener;

        // Rendering is handed to a RenderTask through MainThreadExecutor.
        MainThreadExecutor.execute(new RenderTask(this, adInfo, interactionListener));
    }

    public static TemplateWebView attachWebView(TemplateUIController controller, TemplateWebView webView) {
        controller.webView = webView;
        return webView;
    }

    public static ViewGroup getContainer(TemplateUIController controller) {
        return controller.container;
    }

    public static void notifyRenderFailed(TemplateUIController controller, SdkError error) {
        Logger.error("TemplateUIController", "notifyLoadFailed error.code=" + error.code + ",error.message=" + error.message);

        // No diagnosis is recorded without an ad, because its upId is needed; the listener is
        // still told about the failure.
        if (controller.adInfo != null) {
            DiagnosisTracker.trackDiagnosis(controller.adInfo.getUpId(), controller.adInfo, "LOAD", "create_view_fail", controller.startTime, "createViewFailed");
        }

        if (controller.interactionListener != null) {
            controller.interactionListener.onAdRenderFailed(error.code, error.message);
        }
    }

    public static TemplateWebView getWebView(TemplateUIController controller) {
        return controller.webView;
    }

    public static ControllerCallback getCallback(TemplateUIController controller) {
        return controller.callback;
    }

    public static void notifyViewCreated(TemplateUIController controller) {
        Logger.error("TemplateUIController", "notifyViewCreated");

        AdEvent event = AdEvent.VIEW;
        Logger.info("TemplateUIController", "trackAdEvent ", event.name(), ",", event.getValue());
        AdEventReporter<BaseAdInfo> reporter = controller.eventReporter;
        if (reporter != null) {
            reporter.report(event, controller.adInfo, null);
        }

        // Needs a non-null adInfo here; RenderTask only reaches this after its own null check.
        DiagnosisTracker.trackDiagnosis(controller.adInfo.getUpId(), controller.adInfo, "LOAD", "load_success", controller.startTime, "");

        if (controller.interactionListener != null) {
            controller.interactionListener.onAdShow();
        }
    }

    public static TemplateAd.TemplateAdInteractionListener getInteractionListener(TemplateUIController controller) {
        return controller.interactionListener;
    }

    /**
     * A click on the page reports CLICK, runs the click action, then calls onAdClick.
     */
    public static void notifyAdClicked(TemplateUIController controller) {
        Logger.info("TemplateUIController", "notifyAdClicked");
        // The reporter and action handler are used without null checks; both are set in the
        // constructor.
        controller.eventReporter.report(AdEvent.CLICK, controller.adInfo, null);
        controller.actionHandler.handleClick(controller.adInfo);
        if (controller.interactionListener != null) {
            controller.interactionListener.onAdClick();
        }
    }

    /**
     * A close on the page removes the web view, reports CLOSE, then calls onAdDismissed.
     */
    public static void notifyAdDismissed(TemplateUIController controller) {
        Logger.info("TemplateUIController", "notifyAdDismissed");
        // Needs showAd to have run first, since container stays null until then. Only the web view
        // is removed.
        controller.container.removeView(controller.webView);
        controller.eventReporter.report(AdEvent.CLOSE, controller.adInfo, null);
        if (controller.interactionListener != null) {
            controller.interactionListener.onAdDismissed();
        }
    }

    /**
     * Implemented by ControllerCallbackImpl, held in callback, and passed into each web view's JS
     * bridge.
     */
    public interface ControllerCallback {
        void onClick();

        void onClose();
    }
}
