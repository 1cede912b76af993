/*
 * The template ad as the caller sees it. load queues a request for one ad under the given upId
 * through AdDispatcher, and a TemplateAdLoadCallback routes the result to the static handlers,
 * which store the ad and tell the load listener. show then passes the stored ad, the container and
 * the interaction listener to the controller. Before a successful load the stored ad is null, so
 * rendering fails with ERROR_3008. destroy releases the controller.
 */
package app.ad.template;

import app.sdk.Logger;
import app.device.DeviceSignature;
import app.sdk.network.AdRequest;
import ads.dispatch.AdDispatcher;
import ad.model.BaseAdInfo;

import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.TemplateAd;

public final class TemplateAdImpl {
    private BaseAdInfo adInfo;
    private TemplateUIController controller = new TemplateUIController();
    private TemplateAd.TemplateAdInteractionListener interactionListener;
    private TemplateAd.TemplateAdLoadListener loadListener;

    public final void destroy() {
        Logger.info("TemplateAdImpl", "destroy");

        if (controller != null) {
            controller.destroy();
        }
    }

    public final void show(ViewGroup container, TemplateAd.TemplateAdInteractionListener interactionListener) {
        Logger.info("TemplateAdImpl", "show");

        this.interactionListener = interactionListener;
        controller.showAd(adInfo, container, interactionListener);
    }

    public final void load(String upId, TemplateAd.TemplateAdLoadListener loadListener) {
        Logger.info("TemplateAdImpl", "load");

        this.loadListener = loadListener;

        AdRequest request = new AdRequest();
        request.listener = new TemplateAdLoadCallback(this);
        request.upId = upId;
        // Only one ad is requested, and the callback keeps only the first ad in the list.
        request.adCount = 1;

        AdDispatcher.getInstance().enqueue(request);
    }

    public static void handleAdRequestSuccess(TemplateAdImpl impl, BaseAdInfo adInfo) {
        Logger.info("TemplateAdImpl", "handleAdRequestSuccess");

        // The ad is stored even when no load listener is set, so a later show can still render it.
        impl.adInfo = adInfo;
        if (impl.loadListener != null) {
            impl.loadListener.onAdLoaded();
        }
    }

    public static void handleAdRequestFailure(TemplateAdImpl impl, DeviceSignature error) {
        Logger.error("TemplateAdImpl", "notifyLoadFailed error.code=" + error.getCode() + ",error.msg=" + error.getMessage());

        if (impl.loadListener != null) {
            impl.loadListener.onAdLoadFailed(error.getCode(), error.getMessage());
        }
    }
}
