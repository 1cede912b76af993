/*
 * Receives the result of the first load request for a BannerAdImpl. Errors go straight to the load
 * listener on the calling thread, and the ad list is handed to HandleAdListTask on the background
 * executor.
 */
package ad.banner.impl;

import ads.dispatch.AdListener;
import ad.model.BaseAdInfo;
import app.device.DeviceSignature;

import java.util.List;

/**
 * Load callback
 *
 */
public final class BannerAdLoadCallback implements AdListener {

    /**
     * BannerAd instance holder.
     *
     */
    private BannerAdImpl bannerAd;

    public BannerAdLoadCallback(BannerAdImpl bannerAd) {
        this.bannerAd = bannerAd;
    }

    @Override
    public final void onError(DeviceSignature error) {
        BannerAdImpl.notifyLoadFailed(bannerAd, error);
    }

    @Override
    public final void onAdsLoaded(final List<BaseAdInfo> adList) {
        BannerAdImpl.submitAdList(bannerAd, adList);
    }
}
