/*
 * Public entry for banner ads. The caller first loads with an upId and a load listener, then shows
 * the ad into a container with an interaction listener, and finally destroys it.
 */
package com.miui.zeus.mimo.sdk;

import ad.banner.impl.BannerAdImpl;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Banner ad. Hands each call on to BannerAdImpl.
 */
public class BannerAd {

    /**
     * One impl per BannerAd, so loadAd, showAd and destroy must all be called on the same object.
     */
    private BannerAdImpl impl;

    public BannerAd() {
        impl = new BannerAdImpl();
    }

    public void loadAd(String upId, BannerLoadListener listener) {
        impl.loadAd(upId, listener);
    }

    public void showAd(Activity activity, ViewGroup container, BannerInteractionListener listener) {
        impl.showAd(activity, container, listener);
    }

    public void destroy() {
        impl.destroy();
    }

    /**
     * Load result: success, or an error code with a message.
     */
    public interface BannerLoadListener {
        void onBannerAdLoadSuccess();

        void onAdLoadFailed(int errorCode, String errorMsg);
    }

    /**
     * What happens to the shown banner: render outcome, show, click and dismiss.
     */
    public interface BannerInteractionListener {
        void onAdClick();

        void onAdShow();

        void onAdDismiss();

        void onRenderSuccess();

        void onRenderFail(int errorCode, String errorMsg);
    }
}
