/*
 * Click listener that closes the interstitial through the controller's static closeAd each time
 * the view it is attached to is clicked.
 */
package ad.interstitial.impl;

import android.view.View;

public final class InterstitialCloseListener implements View.OnClickListener {

    private InterstitialUIController controller;

    public InterstitialCloseListener(InterstitialUIController interstitialUIController) {
        controller = interstitialUIController;
    }

    @Override
    public void onClick(View v) {
        InterstitialUIController.closeAd(controller);
    }
}
