package app.ad.template;

import app.sdk.MainThreadExecutor;
import app.sdk.diagnosis.AdEvent;

/**
 * Controller callback passed to the web view and its JS bridge; keeps a reference to its
 * controller. The page calls in on the web view's own thread, so each call is posted to the main
 * thread.
 */
public final class ControllerCallbackImpl implements TemplateUIController.ControllerCallback {
    private TemplateUIController controller;

    public ControllerCallbackImpl(TemplateUIController controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick() {
        MainThreadExecutor.execute(new PageEventTask(controller, AdEvent.CLICK));
    }

    @Override
    public final void onClose() {
        MainThreadExecutor.execute(new PageEventTask(controller, AdEvent.CLOSE));
    }
}
