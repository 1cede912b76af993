/*
 * Runnable that wires a video interstitial once its view exists. It finds the video view and gives
 * it the ad info, then records the image layout as the event layout. It turns on fullscreen for
 * the host window when the ad is not already fullscreen. Finally it attaches an
 * InterstitialVideoListener for playback events and puts a back listener on the popup window. The
 * video view is stored first because the later steps read it back from the controller.
 */
package ad.interstitial.impl;

import android.view.WindowManager;

import ad.landing.remote.ActionHandler;
import app.ads.popup.back.BackListenerImpl;
import app.ads.popup.back.PopupLayout;

public class InterstitialSetupTask implements Runnable {
    public final InterstitialUIController controller;

    public InterstitialSetupTask(InterstitialUIController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        InterstitialUIController.setVideoView(controller, InterstitialUIController.getAdView(controller).findViewById(ActionHandler.getResourceId("id", "mimo_interstitial_videoview")));
        InterstitialUIController.getVideoView(InterstitialSetupTask.this.controller).setAdInfo(InterstitialUIController.getAdInfo(InterstitialSetupTask.this.controller));
        InterstitialUIController.setEventLayout(controller, InterstitialUIController.getAdView(controller).findViewById(ActionHandler.getResourceId("id", "mimo_interstitial_ad_image_layout")));
        if (!InterstitialUIController.isFullScreen(InterstitialSetupTask.this.controller)) {
            // This records on the controller that the task turned on the fullscreen flag, which
            // happens only when isFullScreen is false.
            InterstitialUIController.markWindowFlagSet(controller, true);
            // Value and mask are equal, so only that bit is turned on.
            InterstitialUIController.getActivity(InterstitialSetupTask.this.controller).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The listener takes this task, not the controller, and reaches the controller through the
        // public controller field.
        InterstitialUIController.getVideoView(InterstitialSetupTask.this.controller).setInterstitialMediaController(new InterstitialVideoListener(InterstitialSetupTask.this));
        PopupLayout popupLayout = InterstitialUIController.getPopupWindow(controller);
        // The back listener is set only when the layout has a popup window; onVideoEnd in
        // InterstitialVideoListener clears it again.
        if (popupLayout.popupWindow != null) {
            popupLayout.popupWindow.setBackListener(new BackListenerImpl(popupLayout));
        }
    }
}
