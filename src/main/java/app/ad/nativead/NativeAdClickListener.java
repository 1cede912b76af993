/*
 * When the bound native ad view is clicked, reports a CLICK event, lets the controller's action
 * handler act on the current ad data, then tells the app's interaction listener if one is set.
 */
package app.ad.nativead;

import android.view.View;

import app.sdk.diagnosis.AdEvent;

/**
 * 信息流广告点击事件处理
 */
public class NativeAdClickListener implements View.OnClickListener {

    private NativeAdUIController uiController;

    public NativeAdClickListener(NativeAdUIController uiController) {
        this.uiController = uiController;
    }

    @Override
    public void onClick(View v) {
        NativeAdUIController.trackEvent(uiController, AdEvent.CLICK);
        NativeAdUIController.getActionHandler(uiController).handleClick(NativeAdUIController.getAdData(uiController));
        // The listener passed to bindView may be null, so it is checked before use.
        if (NativeAdUIController.getInteractionListener(uiController) != null) {
            NativeAdUIController.getInteractionListener(uiController).onAdClick();
        }
    }
}
