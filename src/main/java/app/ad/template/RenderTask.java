/*
 * Builds the template ad's view when run; showAd posts it through MainThreadExecutor. It clears
 * the container and attaches a new TemplateWebView to the controller. Given an HTML template, it
 * wires the listeners into that view, loads the template, adds the view and reports it as created.
 * A missing ad or template ends in notifyRenderFailed with ERROR_3008. Any exception is logged and
 * goes straight to the listener as ERROR_3001.
 */
package app.ad.template;

import app.sdk.AppContext;
import app.sdk.Logger;
import app.sdk.config.SdkError;
import ad.model.BaseAdInfo;

import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.TemplateAd;

public final class RenderTask implements Runnable {
    private TemplateUIController controller;
    private BaseAdInfo adInfo;
    private TemplateAd.TemplateAdInteractionListener listener;

    public RenderTask(TemplateUIController controller, BaseAdInfo adInfo, TemplateAd.TemplateAdInteractionListener listener) {
        this.controller = controller;
        this.adInfo = adInfo;
        this.listener = listener;
    }

    @Override
    public final void run() {
        try {
            TemplateUIController.getContainer(controller).removeAllViews();
            TemplateUIController.attachWebView(controller, new TemplateWebView(AppContext.getContext()));

            // The web view is attached before this check, so on this path the controller still
            // holds a new web view that was never added to the container.
            if (adInfo == null || TextUtils.isEmpty(adInfo.getH5Template())) {
                Logger.error("TemplateUIController", "baseAdInfo或H5Template信息为空");

                TemplateUIController.notifyRenderFailed(controller, SdkError.ERROR_3008);
                return;
            }

            // Both listeners must be set before loadHtml, because loadHtml builds the JS bridge
            // from them.
            TemplateUIController.getWebView(controller).setTemplateAdInteractionListener(listener);
            TemplateUIController.getWebView(controller).setTemplateUIControllerAdListener(TemplateUIController.getCallback(controller));
            TemplateUIController.getWebView(controller).loadHtml(adInfo.getH5Template());

            TemplateUIController.getContainer(controller).addView(TemplateUIController.getWebView(controller));

            TemplateUIController.notifyViewCreated(controller);
        } catch (Exception e) {
            Logger.error("TemplateUIController", "exception:", e);

            if (TemplateUIController.getInteractionListener(controller) != null) {
                TemplateUIController.getInteractionListener(controller).onAdRenderFailed(SdkError.ERROR_3001.code, SdkError.ERROR_3001.message);
            }
        }
    }
}
