/*
 * Waits for the download of a refreshed ad's primary asset. When the URL matches, it stores the
 * local path on the ad and hands the ad to refreshAdView, which records it as refreshedAd and
 * updates the UI. A failure is only logged, so the old ad stays on screen.
 */
package ad.banner.impl;

import ad.model.BaseAdInfo;
import ad.resource.ResourceRepository;
import app.sdk.Logger;

import android.text.TextUtils;

/**
 * 用于拉起刷新
 *
 */
public final class UpdateResourceCallback implements ResourceRepository.ResourceListener {

    private static final String TAG = "BannerAdImpl";

    private BannerAdImpl bannerAd;

    private String adUrl;

    private BaseAdInfo ad;

    /**
     * Listens for the resource of a refreshed ad.
     */
    public UpdateResourceCallback(BannerAdImpl bannerAd,
                                  String url,
                                  BaseAdInfo info) {
        super();
        this.bannerAd = bannerAd;
        this.adUrl = url;
        this.ad = info;
    }

    /**
     * Deal with download successful.
     */
    @Override
    public final void onSuccess(String url) {
        // Only the URL given at construction counts; success events for other downloads are
        // ignored.
        if (TextUtils.equals(adUrl, url)) {
            ad.setPrimaryAssetPath(BannerAdImpl.getResourceManager(bannerAd).resolveUrl(url));
            BannerAdImpl.refreshAdView(bannerAd, ad);
        }
    }

    @Override
    public final void onFailure(String url) {
        Logger.info(TAG, "handleUpdateResource onResourceDownloadFailed ", url);
    }

}
