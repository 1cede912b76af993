/*
 * Bridges an ImpressionMonitor callback to the controller: when the monitor reports an impression,
 * notifyShown reports a VIEW event and tells the app the ad was shown.
 */
package app.ad.nativead;

import app.ads.popup.ImpressionMonitor;

/**
 * 信息流广告绑定UI展示回调
 */
public class NativeAdVisibilityListener implements ImpressionMonitor.ImpressionListener {

    private NativeAdUIController uiController;

    public NativeAdVisibilityListener(NativeAdUIController uiController) {
        this.uiController = uiController;
    }

    @Override
    public void onImpression() {
        NativeAdUIController.notifyShown(uiController);
    }
}
