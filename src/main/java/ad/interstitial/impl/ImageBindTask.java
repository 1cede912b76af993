/*
 * Runnable that decodes the ad image from a local file path and fills the interstitial's image and
 * text views from the controller's ad info. Each view is looked up by resource name in the
 * controller's ad view. It also records the image layout as the controller's event layout, the
 * same view InterstitialSetupTask records for video ads.
 */
package ad.interstitial.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.TextView;

import ad.landing.remote.ActionHandler;
import app.sdk.network.AdRequest;

/**
 * 加载广告图片，初始化UI
 */
public final class ImageBindTask implements Runnable {

    private InterstitialUIController controller;

    private String imagePath;

    public ImageBindTask(InterstitialUIController controller, String imagePath) {
        this.controller = controller;
        this.imagePath = imagePath;
    }

    @Override
    public void run() {
        // BitmapFactory.decodeFile returns null when the file cannot be read or decoded; that null
        // reaches setImageBitmap below, which then shows no image.
        Bitmap bmp = BitmapFactory.decodeFile(imagePath, AdRequest.getDecodeOptions());//是否也需要判空？
        InterstitialUIController.setEventLayout(controller, InterstitialUIController.getAdView(controller).findViewById(ActionHandler.getResourceId("id", "mimo_interstitial_ad_image_layout")));
        ImageView imageView = InterstitialUIController.getAdView(controller).findViewById(ActionHandler.getResourceId("id", "mimo_interstitial_ad_picture_view"));
        TextView adMarkText = InterstitialUIController.getAdView(controller).findViewById(ActionHandler.getResourceId("id", "mimo_interstitial_tv_adMark"));
        TextView downloadButton = InterstitialUIController.getAdView(controller).findViewById(ActionHandler.getResourceId("id", "mimo_interstitial_download_btn"));
        TextView summaryText = InterstitialUIController.getAdView(controller).findViewById(ActionHandler.getResourceId("id", "mimo_interstitial_summary"));
        TextView brandText = InterstitialUIController.getAdView(controller).findViewById(ActionHandler.getResourceId("id", "mimo_interstitial_brand"));

        // Each text view is filled only when the layout contains it, so layouts without a mark,
        // button, summary or brand still bind.
        if (adMarkText != null) {
            adMarkText.setText(InterstitialUIController.getAdInfo(controller).getAdMark());
        }
        if (downloadButton != null) {
            downloadButton.setText(InterstitialUIController.getAdInfo(controller).getButtonName());
        }
        if (summaryText != null) {
            summaryText.setText(InterstitialUIController.getAdInfo(controller).getSummary());
        }
        if (brandText != null) {
            brandText.setText(InterstitialUIController.getAdInfo(controller).getBrand());
        }
        imageView.setImageBitmap(bmp);
    }
}
