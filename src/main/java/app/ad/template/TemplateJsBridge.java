package app.ad.template;

import android.webkit.JavascriptInterface;

import com.miui.zeus.mimo.sdk.TemplateAd;

// Object exposed to the template page under the name "JSHandler".
public final class TemplateJsBridge {
    private TemplateAd.TemplateAdInteractionListener interactionListener;
    private TemplateUIController.ControllerCallback controllerListener;

    /**
     * Holds the listeners given at creation. TemplateWebView makes a new bridge on each non-empty
     * loadHtml call.
     */
    public TemplateJsBridge(TemplateAd.TemplateAdInteractionListener interactionListener, TemplateUIController.ControllerCallback controllerListener) {
        this.interactionListener = interactionListener;
        this.controllerListener = controllerListener;
    }

    /**
     * The page calls JSHandler.click() when the ad is clicked.
     */
    @JavascriptInterface
    public void click() {
        controllerListener.onClick();
    }

    /**
     * The page calls JSHandler.close() when the ad is closed.
     */
    @JavascriptInterface
    public void close() {
        controllerListener.onClose();
    }
}
