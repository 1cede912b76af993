/*
 * Runs on the main thread to put a decoded bitmap into a banner. For every layout but bannerB, it
 * fills the flipper with two image views of the same bitmap flipping every 3000 ms, sets the ad
 * mark and summary, and applies the C, D and E extras. For bannerB, it sets the single image and
 * the ad mark. Both paths end with notifyCreateViewSuccess, which calls onViewReady.
 */
package ad.banner.impl;

import ad.landing.remote.ActionHandler;
import app.sdk.Logger;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.ImageView;

public final class ImageShowTask implements Runnable
{
    private Bitmap bitmap;

    private ImageLoadTask loadTask;

    public ImageShowTask(ImageLoadTask imageLoadTask, Bitmap bitmap)
    {
        this.loadTask = imageLoadTask;
        this.bitmap = bitmap;
    }

    @Override
    public final void run()
    {
        if (!BannerAdView.isBannerB(loadTask.banner))
        {
            Logger.debug("BannerAdView", "isBannerA");

            // Cleared first so that a repeated run replaces the two images instead of adding to
            // them.
            BannerAdView.getFlipper(loadTask.banner).removeAllViews();
            for (int idx = 0; idx < 2; ++idx)
            {
                ImageView img = (ImageView) LayoutInflater.from(BannerAdView.getBannerContext(loadTask.banner)).inflate(
                        ActionHandler.getResourceId("layout", "mimo_banner_item_image"), null);
                img.setImageBitmap(this.bitmap);
                BannerAdView.getFlipper(loadTask.banner).addView(img);
            }
            BannerAdView.getFlipper(loadTask.banner).setFlipInterval(3000);
            BannerAdView.getFlipper(loadTask.banner).startFlipping();
            BannerAdView.getAdMarkText(loadTask.banner).setText(BannerAdView.getAdInfo(loadTask.banner).getAdMark());
            BannerAdView.getSummaryText(loadTask.banner).setText(BannerAdView.getAdInfo(loadTask.banner).getSummary());
            // Each of these three calls checks the layout or template itself, so only the matching
            // extra takes effect.
            BannerAdView.refreshDownloadForC(loadTask.banner);

            // delay set Download Button
            BannerAdView.refreshDownloadForD(loadTask.banner);
            // set anim ,for Banner E
            BannerAdView.animateBannerE(loadTask.banner);
        }
        else
        {
            Logger.debug("BannerAdView", "BannerB");
            BannerAdView.getBannerImage(loadTask.banner).setImageBitmap(this.bitmap);
            BannerAdView.getAdMarkText(loadTask.banner).setText(BannerAdView.getAdInfo(loadTask.banner).getAdMark());
        }

        loadTask.banner.notifyCreateViewSuccess();
    }
}
