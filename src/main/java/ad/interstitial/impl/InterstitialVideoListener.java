/*
 * Receives click and playback events from the interstitial video view and forwards them to the
 * controller and to the app's interaction listener. Start, pause, resume and end keep the
 * controller's video-playing flag in step. InterstitialLifecycleCallbacks reads that flag to pause
 * the video when the host activity pauses and to resume it on resume. A click on the end page
 * counts as an ad click, and the close click closes the ad.
 */
package ad.interstitial.impl;

import com.miui.zeus.mimo.sdk.video.interstitial.InterstitialVideoView;

/**
 * 视频类型广告的listener
 */
public final class InterstitialVideoListener implements InterstitialVideoView.InterstitialMediaController {


    /**
     * Kept only for its controller field, which every callback reads.
     */
    private InterstitialSetupTask setupTask;

    public InterstitialVideoListener(InterstitialSetupTask setupTask) {
        this.setupTask = setupTask;
    }

    /**
     * Forwards playback events from the video view to the controller. The videoPlaying flag tracks
     * whether the video is playing.
     */
    @Override
    public void onEndPageClick() {
        InterstitialUIController.onAdClick(setupTask.controller);
    }

    @Override
    public void onCloseClick() {
        InterstitialUIController.closeAd(setupTask.controller);
    }

    @Override
    public void onVideoStart() {
        // Marked playing before the listener is told, so the lifecycle callbacks can pause it on
        // the next activity pause.
        InterstitialUIController.setVideoPlaying(setupTask.controller, true);
        // The interaction listener is optional; each event is forwarded only when one is set.
        if (InterstitialUIController.getInteractionListener(setupTask.controller) != null) {
            InterstitialUIController.getInteractionListener(setupTask.controller).onVideoStart();
        }
    }

    @Override
    public void onVideoPause() {
        // Clearing the flag lets the next activity resume restart the video.
        InterstitialUIController.setVideoPlaying(setupTask.controller, false);
        if (InterstitialUIController.getInteractionListener(setupTask.controller) != null) {
            InterstitialUIController.getInteractionListener(setupTask.controller).onVideoPause();
        }
    }

    @Override
    public void onVideoResume() {
        InterstitialUIController.setVideoPlaying(setupTask.controller, true);
        if (InterstitialUIController.getInteractionListener(setupTask.controller) != null) {
            InterstitialUIController.getInteractionListener(setupTask.controller).onVideoResume();
        }
    }

    @Override
    public void onVideoEnd() {
        InterstitialUIController.setVideoPlaying(setupTask.controller, false);
        // When the video ends, the popup's back listener is removed, undoing the one
        // InterstitialSetupTask set.
        if (InterstitialUIController.getPopupWindow(setupTask.controller).popupWindow != null) {
            InterstitialUIController.getPopupWindow(setupTask.controller).popupWindow.setBackListener(null);
        }
        if (InterstitialUIController.getInteractionListener(setupTask.controller) != null) {
            InterstitialUIController.getInteractionListener(setupTask.controller).onVideoEnd();
        }
    }
}
