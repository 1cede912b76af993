/*
 * Receives the result of a refresh request started by refreshAd. An error is only logged, which
 * leaves the shown ad and the refresh schedule as they were. Ads are passed to HandleUpdateAdTask
 * on the background executor, and bannerAd is public so that task can reach its owner.
 */
package ad.banner.impl;

import ads.dispatch.AdListener;
import ad.model.BaseAdInfo;
import app.sdk.ExecutorHolder;
import app.sdk.Logger;
import app.device.DeviceSignature;

import java.util.List;

/**
 * 广告刷新加载回调
 *
 */
public final class UpdateLoadCallback implements AdListener {

    private static final String TAG = "BannerAdImpl";

    /**
     * BannerAd instance holder.
     *
     */
    public final BannerAdImpl bannerAd;

    public UpdateLoadCallback(BannerAdImpl bannerAd) {
        this.bannerAd = bannerAd;
    }

    @Override
    public final void onError(DeviceSignature error) {
        Logger.info(TAG,
                "updateLoadAd error ", error.getMessage(),
                " code ", Integer.valueOf(error.getCode()));
    }

    @Override
    public final void onAdsLoaded(final List<BaseAdInfo> adList) {
        ExecutorHolder.executor.submit(new HandleUpdateAdTask(this, adList));
    }

}
