/*
 * Gives the banner's download label white text and a solid background; refreshDownloadForD posts
 * it one second after binding the label for bannerD.
 */
package ad.banner.impl;

import ad.landing.remote.ActionHandler;

import android.graphics.Color;

public final class DownloadTextStyler implements Runnable {

    private BannerAdView banner;

    public DownloadTextStyler(BannerAdView banner) {
        this.banner = banner;
    }

    @Override
    public final void run() {
        BannerAdView.getDownloadText(banner)
                .setTextColor(Color.WHITE);
        BannerAdView.getDownloadText(banner)
                .setBackgroundResource(ActionHandler.getResourceId("drawable", "mimo_banner_download_solid_bg"));
    }
}
