/*
 * Forwards each impression that ImpressionMonitor reports to BannerUIController.handleImpression
 * for the controller it was built with.
 */
package ad.banner.impl;

import app.ads.popup.ImpressionMonitor;

public final class ControllerCallback implements ImpressionMonitor.ImpressionListener {

    private BannerUIController controller;

    public ControllerCallback(BannerUIController controller) {
        this.controller = controller;
    }

    @Override
    public final void onImpression() {
        BannerUIController.handleImpression(controller);
    }
}
