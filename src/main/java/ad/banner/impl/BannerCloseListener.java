/*
 * bind attaches this to the close button; it tells the banner's listener the banner was closed and
 * does nothing while no listener is set.
 */
package ad.banner.impl;

import android.view.View;

public final class BannerCloseListener implements View.OnClickListener {

    private BannerAdView banner;

    public BannerCloseListener(BannerAdView bannerAdView) {
        this.banner = bannerAdView;
    }

    @Override
    public final void onClick(View view) {
        if (BannerAdView.getListener(banner) != null) {
            BannerAdView.getListener(banner).onBannerClosed();
        }
    }
}
