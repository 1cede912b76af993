/*
 * Public entry for interstitial ads. It passes load, show and destroy to a single
 * InterstitialAdImpl, and the two nested interfaces carry the load result and what happens on
 * screen.
 */
package com.miui.zeus.mimo.sdk;

import ad.interstitial.impl.InterstitialAdImpl;

import android.app.Activity;

/**
 * 插屏广告
 */
public class InterstitialAd {
    /**
     * Created together with the facade, so every call acts on the same impl.
     */
    private InterstitialAdImpl impl = new InterstitialAdImpl();

    public void loadAd(String upId, InterstitialAdLoadListener listener) {
        impl.loadAd(upId, listener);
    }

    /**
     * Named show here, but it maps to the impl's showAd.
     */
    public void show(Activity activity, InterstitialAdInteractionListener listener) {
        impl.showAd(activity, listener);
    }

    public void destroy() {
        impl.destroy();
    }

    /**
     * Request success and load success are separate steps. A failure arrives with a code and a
     * message.
     */
    public interface InterstitialAdLoadListener {
        void onAdRequestSuccess();

        void onAdLoadSuccess();

        void onAdLoadFailed(int errorCode, String errorMsg);
    }

    public interface InterstitialAdInteractionListener {
        void onAdShow();

        void onAdClick();

        void onAdClosed();

        void onRenderFail(int errorCode, String errorMsg);

        void onVideoStart();

        void onVideoPause();

        void onVideoResume();

        void onVideoEnd();
    }
}
