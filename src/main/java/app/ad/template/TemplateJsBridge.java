package app.ad.template;

import com.advance.kbjsby.mi.R;
import com.miui.zeus.mimo.sdk.TemplateAd;

// Object exposed to the template page under the name "JSHandler".
public final class TemplateJsBridge extends R {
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
}
