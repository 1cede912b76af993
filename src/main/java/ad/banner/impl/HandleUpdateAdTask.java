/*
 * Background step of a refresh. With no ads it only logs, so the banner keeps its current ad;
 * otherwise the first ad's asset is resolved or downloaded and then shown through
 * updateAdWithResource.
 */
package ad.banner.impl;

import ad.model.BaseAdInfo;
import app.sdk.Logger;

import java.util.List;

/**
 * Handle refreshed ads.
 */
public final class HandleUpdateAdTask implements Runnable {

    private static final String TAG = "BannerAdImpl";

    private List ads;

    private UpdateLoadCallback callback;

    public HandleUpdateAdTask(UpdateLoadCallback callback, List ads) {
        super();
        this.callback = callback;
        this.ads = ads;
    }

    @Override
    public final void run() {
        if (ads == null || ads.size() == 0) {
            Logger.info(TAG, "updateLoadAd no ad ");
        } else {
            BannerAdImpl.updateAdWithResource(callback.bannerAd, (BaseAdInfo) ads.get(0));
        }
    }

}
