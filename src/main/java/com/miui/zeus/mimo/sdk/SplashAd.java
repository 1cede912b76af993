/*
 * Public entry for splash ads. Loading and showing are a single call into a container, and the
 * listener receives load, show, click, dismiss and both kinds of failure.
 */
package com.miui.zeus.mimo.sdk;

import android.view.ViewGroup;

import ad.splash.impl.SplashAdImpl;

/**
 * Splash ad. Hands each call on to SplashAdImpl.
 */
public class SplashAd {
    /**
     * A single impl serves loadAndShow and destroy.
     */
    private SplashAdImpl impl = new SplashAdImpl();

    /**
     * No separate show step: the ad appears in container once it has loaded.
     */
    public void loadAndShow(ViewGroup container, String upId, SplashAdListener listener) {
        impl.loadAndShow(container, upId, listener);
    }

    public void destroy() {
        impl.destroy();
    }

    public interface SplashAdListener {
        void onAdLoaded();

        void onAdShow();

        void onAdClick();

        void onAdDismissed();

        void onAdLoadFailed(int errorCode, String errorMsg);

        void onAdRenderFailed();
    }
}
