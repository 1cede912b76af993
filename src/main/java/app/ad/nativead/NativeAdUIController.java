/*
 * Holds the state for showing one native ad: the ad data, the bound view, the app's interaction
 * listener, and an event reporter and action handler built from the application context. bindView
 * attaches a click listener and posts an ImpressionMonitor on a main-thread handler. When the
 * monitor reports an impression, notifyShown reports a VIEW event and calls onAdShow. Clicks go
 * through NativeAdClickListener, which reads this class through its static accessors. release
 * destroys the action handler and removes a pending monitor.
 */
package app.ad.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import ad.landing.remote.ActionHandler;
import ad.model.BaseAdInfo;
import app.ads.popup.ImpressionMonitor;
import app.sdk.AppContext;
import app.sdk.Logger;
import app.sdk.diagnosis.AdEvent;
import app.sdk.diagnosis.AdEventReporter;

import com.miui.zeus.mimo.sdk.NativeAd;

/**
 * 信息流广告展示UI管理
 */
public class NativeAdUIController {

    private AdEventReporter<BaseAdInfo> eventReporter;

    private ActionHandler<BaseAdInfo> actionHandler;

    private Handler handler;
    private ImpressionMonitor impressionMonitor;

    private BaseAdInfo adData;
    private View adView;

    private NativeAd.NativeAdInteractionListener interactionListener;

    public NativeAdUIController() {
        Context context = AppContext.getContext();
        eventReporter = new AdEventReporter<>(context, "mimosdk_adfeedback");
        // The action handler is given the same reporter, so both report through one channel.
        actionHandler = new ActionHandler<>(context, eventReporter);
        // Bound to the main looper, so the monitor posted in bindView runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 曝光后上报并通知展示
     */
    public static void notifyShown(NativeAdUIController controller) {
        // VIEW is reported before the app's listener hears of the impression.
        controller.trackAdEvent(AdEvent.VIEW);
        NativeAd.NativeAdInteractionListener listener = controller.interactionListener;
        if (listener != null) {
            listener.onAdShow();
        }
    }

    public static void trackEvent(NativeAdUIController controller, AdEvent adEvent) {
        controller.trackAdEvent(adEvent);
    }

    public static BaseAdInfo getAdData(NativeAdUIController controller) {
        return controller.adData;
    }

    public static ActionHandler getActionHandler(NativeAdUIController controller) {
        return controller.actionHandler;
    }

    public static NativeAd.NativeAdInteractionListener getInteractionListener(NativeAdUIController controller) {
        return controller.interactionListener;
    }

    public void release() {
        if (actionHandler != null) {
            actionHandler.destroy();
        }

        // Only a pending monitor run is removed; the click listener on the bound view stays
        // attached.
        if (impressionMonitor != null) {
            handler.removeCallbacks(impressionMonitor);
        }
    }

    /**
     * 上报数据
     */
    private void trackAdEvent(AdEvent adEvent) {
        Logger.info("NativeAdUIController", "trackAdEvent ", adEvent.name(), ",", adEvent.getValue());
        // The event is reported with the current ad data, which is null if setAdData was never
        // called.
        eventReporter.report(adEvent, adData, null);
    }

    public void setAdData(BaseAdInfo adData) {
        this.adData = adData;
    }

    /**
     * 绑定广告视图，监听点击与曝光
     */
    public void bindView(View container, NativeAd.NativeAdInteractionListener listener) {
        this.adView = container;
        this.interactionListener = listener;
        // A null container gets no click listener; the listener field is checked before each later
        // callback.
        if (adView != null) {
            adView.requestFocus();
            adView.setOnClickListener(new NativeAdClickListener(this));
        }
        // Removes a monitor still pending from an earlier bindView before posting the new one for
        // the new container.
        handler.removeCallbacks(impressionMonitor);
        impressionMonitor = new ImpressionMonitor(handler, container, new NativeAdVisibilityListener(this));
        handler.post(impressionMonitor);
    }

}
