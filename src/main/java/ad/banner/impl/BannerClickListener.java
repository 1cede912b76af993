/*
 * Reports a tap on the banner to its listener, with the touch data the banner last recorded; with
 * no listener set, the tap is ignored.
 */
package ad.banner.impl;

import android.view.View;

public final class BannerClickListener implements View.OnClickListener {

    private BannerAdView banner;

    public BannerClickListener(BannerAdView banner) {
        this.banner = banner;
    }

    @Override
    public final void onClick(View view) {
        if (BannerAdView.getListener(banner) != null) {
            BannerAdView.getListener(banner).onBannerTouched(BannerAdView.getTouchInfo(banner));
        }
    }
}
