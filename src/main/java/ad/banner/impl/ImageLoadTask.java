package ad.banner.impl;

import app.sdk.MainThreadExecutor;
import app.sdk.network.AdRequest;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Background step: decodes the ad image from a file path, then posts the result to the UI thread.
 */
public final class ImageLoadTask implements Runnable {

    public final BannerAdView banner;
    private String imageUrl;

    public ImageLoadTask(BannerAdView bannerAdView, String url) {
        this.banner = bannerAdView;
        this.imageUrl = url;
    }

    @Override
    public final void run() {
        // A failed decode gives null, which is still passed on to ImageShowTask.
        Bitmap firstPic = BitmapFactory.decodeFile(imageUrl,
                AdRequest.getDecodeOptions());
        MainThreadExecutor.execute(new ImageShowTask(this, firstPic));
    }
}
