/*
 * A click on the close view tracks CLOSE for the owning splash controller, then tells that
 * controller the ad view is dismissed.
 */
package ad.splash.impl;

import android.view.View;

import app.sdk.diagnosis.AdEvent;

public final class CloseClickListener implements View.OnClickListener {
    private RenderSplashTask parent;

    public CloseClickListener(RenderSplashTask task) {
        parent = task;
    }

    @Override
    public final void onClick(View view) {
        SplashAdUIController.trackEvent(parent.owner, AdEvent.CLOSE);
        SplashAdUIController.notifyAdViewDismiss(parent.owner);
    }
}
