/*
 * Holds the controller given at construction and hands it to the static
 * InterstitialUIController.onAdClick whenever the view it is set on is clicked.
 */
package ad.interstitial.impl;

import android.view.View;

public final class InterstitialClickListener implements View.OnClickListener {

    private InterstitialUIController controller;

    public InterstitialClickListener(InterstitialUIController interstitialUIController) {
        controller = interstitialUIController;
    }

    @Override
    public void onClick(View v) {
        // A tap on this view goes through InterstitialUIController.onAdClick.
        InterstitialUIController.onAdClick(controller);

    }
}
