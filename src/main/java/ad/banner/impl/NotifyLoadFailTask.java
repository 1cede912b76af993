package ad.banner.impl;

import app.device.DeviceSignature;

/**
 * Notify load failed.
 *
 */
public final class NotifyLoadFailTask implements Runnable {

    /**
     * Load error.
     */
    private DeviceSignature error;

    /**
     * BannerAd instance holder.
     *
     */
    private BannerAdImpl bannerAd;

    public NotifyLoadFailTask(BannerAdImpl bannerAd, DeviceSignature error) {
        this.bannerAd = bannerAd;
        this.error = error;
    }

    /**
     * Carries the failure through MainThreadExecutor. notifyLoadFailed tolerates a missing listener.
     */
    @Override
    public final void run() {
        BannerAdImpl.notifyLoadFailed(bannerAd, error);
    }

}
