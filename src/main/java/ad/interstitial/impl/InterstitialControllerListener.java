/*
 * Relays popup window show and dismiss events to the controller's static callbacks.
 */
package ad.interstitial.impl;

import app.ads.popup.back.PopupLayout;

public final class InterstitialControllerListener implements PopupLayout.WindowListener {


    private InterstitialUIController controller;

    public InterstitialControllerListener(InterstitialUIController controller) {
        this.controller = controller;
    }

    @Override
    public void onShow() {
        InterstitialUIController.onAdShow(controller);
    }

    @Override
    public void onDismiss() {
        // The lifecycle callbacks are unregistered before the dismissal is reported.
        controller.unregisterLifecycleCallbacks();
        InterstitialUIController.onAdDismiss(controller);
    }
}
