/*
 * Runs on the main thread through MainThreadExecutor and calls onBannerAdLoadSuccess on the
 * listener that was given to loadAd.
 */
package ad.banner.impl;

/**
 * Notify load success.
 *
 */
public final class NotifyLoadSuccessTask implements Runnable {


    /**
     * BannerAd instance holder.
     *
     */
    private BannerAdImpl bannerAd;

    public NotifyLoadSuccessTask(BannerAdImpl bannerAd) {
        this.bannerAd = bannerAd;
    }

    @Override
    public final void run() {
        BannerAdImpl.getLoadListener(bannerAd).onBannerAdLoadSuccess();
    }

}
