package ad.splash.impl;

import android.view.View;

import app.sdk.diagnosis.AdEvent;

public final class ActionClickListener implements View.OnClickListener {
    private RenderSplashTask parent;

    public ActionClickListener(RenderSplashTask task) {
        parent = task;
    }

    @Override
    public final void onClick(View view) {
        // Each click tracks CLICK, lets the action handler handle the click for this ad, then
        // notifies listeners.
        SplashAdUIController.trackEvent(parent.owner, AdEvent.CLICK);
        SplashAdUIController.getActionHandler(parent.owner).handleClick(SplashAdUIController.getAdInfo(parent.owner));
        SplashAdUIController.notifyAdClicked(parent.owner);
    }
}
