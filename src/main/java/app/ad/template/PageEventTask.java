package app.ad.template;

import app.sdk.diagnosis.AdEvent;

/**
 * Runs a click or close from the template page on the main thread.
 */
public final class PageEventTask implements Runnable {
    private TemplateUIController controller;
    private AdEvent event;

    public PageEventTask(TemplateUIController controller, AdEvent event) {
        this.controller = controller;
        this.event = event;
    }

    @Override
    public final void run() {
        if (event == AdEvent.CLICK) {
            TemplateUIController.notifyAdClicked(controller);
        } else {
            TemplateUIController.notifyAdDismissed(controller);
        }
    }
}
