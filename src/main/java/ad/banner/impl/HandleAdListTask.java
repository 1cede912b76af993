/*
 * Background step of the first load. A null or empty list fails the load with ERROR_2001.
 * Otherwise only the first ad is used: its DSP weights are passed to mediation, and its asset is
 * resolved or downloaded before success is reported.
 */
package ad.banner.impl;

import ad.model.BaseAdInfo;
import app.sdk.Logger;
import app.sdk.config.SdkError;
import app.device.DeviceSignature;

import java.util.List;

/**
 *  广告列表处理，拿取列表中的第一个广告进行请求资源
 */
public final class HandleAdListTask implements Runnable {

    private static final String TAG = "BannerAdImpl";

    private BannerAdImpl bannerAd;

    private List ads;

    public HandleAdListTask(BannerAdImpl bannerAd, List ads) {
        this.bannerAd = bannerAd;
        this.ads = ads;
    }

    @Override
    public final void run() {
        Logger.info(TAG, "handleAdResponse");
        if (ads == null || ads.size() == 0) {
            BannerAdImpl.notifyLoadFailed(bannerAd, new DeviceSignature(SdkError.ERROR_2001));
            return;
        }
        BannerAdImpl.callBackToMediation(bannerAd, (BaseAdInfo) ads.get(0));
        BannerAdImpl.cacheAndDownloadResource(bannerAd, (BaseAdInfo) ads.get(0));
    }
}
