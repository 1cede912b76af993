/*
 * Decodes the banner image from a local file path with the shared AdRequest decode options, then
 * hands the bitmap to ImageShowTask on the main thread.
 */
package ad.banner.impl;

import app.sdk.MainThreadExecutor;
import app.sdk.network.AdRequest;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class ImageLoadTask implements Runnable {

    /**
     * Public so that ImageShowTask can reach the banner.
     */
    public final BannerAdView banner;
    private String imagePath;

    public ImageLoadTask(BannerAdView bannerAdView, String imagePath) {
        this.banner = bannerAdView;
        this.imagePath = imagePath;
    }

    @Override
    public final void run() {
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath,
                AdRequest.getDecodeOptions());
        MainThreadExecutor.execute(new ImageShowTask(this, bitmap));
    }
}
