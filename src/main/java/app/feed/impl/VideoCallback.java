/*
 * Relays the feed video view's events to the controller. Dismissal runs the controller's full
 * close path. Start, pause and resume go to the FeedInteractionListener given in register, when
 * one is set.
 */
package app.feed.impl;

import com.miui.zeus.mimo.sdk.video.feed.FeedVideoView;

public final class VideoCallback implements FeedVideoView.InteractionListener {

    private FeedUIController controller;

    public VideoCallback(FeedUIController impl) {
        controller = impl;
    }

    @Override
    public final void onDismiss() {
        FeedUIController.onAdDismissed(controller);
    }

    @Override
    public final void onVideoStart() {
        // The listener is null until register runs, so video events arriving before then are
        // dropped.
        if (FeedUIController.getInteractionListener(controller) != null) {
            FeedUIController.getInteractionListener(controller).onVideoStart();
        }
    }

    @Override
    public final void onVideoPause() {
        if (FeedUIController.getInteractionListener(controller) != null) {
            FeedUIController.getInteractionListener(controller).onVideoPause();
        }
    }

    @Override
    public final void onVideoResume() {
        if (FeedUIController.getInteractionListener(controller) != null) {
            FeedUIController.getInteractionListener(controller).onVideoResume();
        }
    }

}
