/*
 * Creates a BannerAdView, stores it on the controller, registers the controller as its listener
 * and binds the ad. Any exception on the way is logged and reported through the controller's
 * onViewFailed.
 */
package ad.banner.impl;

import app.sdk.Logger;
import ad.model.BaseAdInfo;

public final class CreateViewTask implements Runnable {

    private BannerUIController controller;
    private BaseAdInfo adInfo;

    public CreateViewTask(BannerUIController controller,
            BaseAdInfo adInfo) {
        this.controller = controller;
        this.adInfo = adInfo;
    }

    @Override
    public final void run() {
        try {
            Logger.debug("BannerUIController", "create and config bannerView");
            BannerUIController
                    .setBannerView(controller,
                            new BannerAdView(BannerUIController.getContext(controller)));
            // The listener is set before bind so that an empty image path, which bind reports at
            // once, reaches the controller.
            BannerUIController.getBannerView(controller)
                    .setListener(controller);
            BannerUIController.getBannerView(controller)
                    .bind(adInfo);
        } catch (Exception e) {
            Logger.error("BannerUIController", "Failed to create view", e);
            controller.onViewFailed();
        }
    }
}
