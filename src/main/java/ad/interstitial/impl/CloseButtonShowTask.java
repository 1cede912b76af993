/*
 * Runnable that, when run, finds the close image in the controller's ad view by its resource name
 * and makes it visible.
 */
package ad.interstitial.impl;

import android.view.View;

import ad.landing.remote.ActionHandler;

public final class CloseButtonShowTask implements Runnable {

    private InterstitialUIController controller;

    public CloseButtonShowTask(InterstitialUIController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        // findViewById returns null when the inflated layout has no view with this id, so that
        // layout must contain the close image.
        InterstitialUIController.getAdView(controller).findViewById(ActionHandler.getResourceId("id", "mimo_interstitial_close_img")).setVisibility(View.VISIBLE);
    }
}
