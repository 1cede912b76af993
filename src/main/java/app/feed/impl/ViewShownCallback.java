/*
 * Impression listener given to each ImpressionMonitor; when the monitor fires, it calls
 * notifyViewShown for onAdShow and the load diagnosis.
 */
package app.feed.impl;

import app.ads.popup.ImpressionMonitor;

public final class ViewShownCallback implements ImpressionMonitor.ImpressionListener {

    private FeedUIController controller;

    public ViewShownCallback(FeedUIController impl) {
        controller = impl;
    }

    @Override
    public final void onImpression() {
        FeedUIController.notifyViewShown(controller);
    }

}
