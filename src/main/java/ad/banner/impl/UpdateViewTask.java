/*
 * Builds a replacement banner for a new ad. It flags the controller as creating, binds a fresh
 * BannerAdView with the controller as listener, and stores the ad only if bind did not throw. The
 * view itself reaches the controller through onViewReady, and exceptions go to onViewFailed.
 */
package ad.banner.impl;

import app.sdk.Logger;
import ad.model.BaseAdInfo;

public final class UpdateViewTask implements Runnable {

    private BannerUIController controller;
    private BaseAdInfo adInfo;

    public UpdateViewTask(BannerUIController controller,
            BaseAdInfo adInfo) {
        this.controller = controller;
        this.adInfo = adInfo;
    }


    @Override
    public final void run() {
        try {
            BannerUIController.setCreating(controller, true);
            BannerAdView bannerView = new BannerAdView(BannerUIController.getContext(controller));
            bannerView.setListener(controller);
            bannerView.bind(adInfo);
            BannerUIController.setAdInfo(controller, adInfo);
        } catch (Exception e) {
            Logger.error("BannerUIController", "Failed to create view", e);
            controller.onViewFailed();
        }
    }
}
