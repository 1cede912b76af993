/*
 * Builds and shows the splash view on the main thread after SplashAdUIController.showAd posts it.
 * It inflates the layout into the container, decodes the primary asset image, fills in the ad
 * mark, title and summary, and wires the skip and custom areas to click listeners. It then fades
 * the container in, reports a VIEW event and signals onAdShow. An empty asset path ends with
 * ERROR_3000; any exception ends with ERROR_3001 plus onAdRenderFailed.
 */
package ad.splash.impl;

import app.sdk.Logger;
import app.sdk.config.SdkError;
import app.sdk.diagnosis.AdEvent;
import ad.landing.remote.ActionHandler;
import app.sdk.network.AdRequest;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.view.EventRecordFrameLayout;

public final class RenderSplashTask implements Runnable {
    /**
     * Public, so objects that hold this task, such as the click listeners built in run, can reach
     * the controller.
     */
    public final SplashAdUIController owner;

    public RenderSplashTask(SplashAdUIController splashAdUIController) {
        this.owner = splashAdUIController;
    }

    @Override
    public final void run() {
        try {
            // The layout and view ids are looked up by name through ActionHandler.getResourceId,
            // not taken from generated constants.
            this.owner.splashView = (EventRecordFrameLayout) this.owner.inflater.inflate(ActionHandler.getResourceId("layout", "mimo_splash_view_ad"), null);
            this.owner.container.addView(this.owner.splashView);
            String assetPath = this.owner.adInfo.getPrimaryAssetPath();
            // SplashAdImpl sets this path from the cache or from a finished download; an empty
            // path leaves no local image to show.
            if (TextUtils.isEmpty(assetPath)) {
                this.owner.notifyLoadFailed(SdkError.ERROR_3000);
                return;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(assetPath, AdRequest.getDecodeOptions());
            ((ImageView) this.owner.splashView.findViewById(ActionHandler.getResourceId("id", "mimo_splash_background"))).setImageBitmap(bitmap);
            ((TextView) this.owner.splashView.findViewById(ActionHandler.getResourceId("id", "mimo_splash_tv_adMark"))).setText(this.owner.adInfo.getAdMark());
            ((TextView) this.owner.splashView.findViewById(ActionHandler.getResourceId("id", "mimo_splash_title"))).setText(this.owner.adInfo.getButtonName());
            ((TextView) this.owner.splashView.findViewById(ActionHandler.getResourceId("id", "mimo_splash_summary"))).setText(this.owner.adInfo.getSummary());
            this.owner.splashView.findViewById(ActionHandler.getResourceId("id", "mimo_splash_skip")).setOnClickListener(new CloseClickListener(this));
            this.owner.splashView.findViewById(ActionHandler.getResourceId("id", "mimo_splash_custom_area")).setOnClickListener(new ActionClickListener(this));
            // The container itself is passed, so the whole container fades in; showSplash also
            // schedules the 5000 ms time guard.
            SplashAdUIController.showSplash(this.owner, this.owner.container);
            this.owner.trackAdEvent(AdEvent.VIEW);
            this.owner.notifyCreateViewSuccess();
        } catch (Exception e) {
            Logger.error("SplashAdUIController", "showAd Exception:", e);
            this.owner.notifyLoadFailed(SdkError.ERROR_3001);
            if (this.owner.listener != null) {
                this.owner.listener.onAdRenderFailed();
            }
        }
    }
}
