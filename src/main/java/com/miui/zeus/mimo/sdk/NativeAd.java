/*
 * Holds only the native ad callbacks. The load listener receives the ad's data or an error.
 */
package com.miui.zeus.mimo.sdk;

/**
 * 原生广告的回调; the calls themselves are app.ad.nativead.NativeAdLoader's.
 */
public class NativeAd {

    /**
     * Success delivers a NativeAdData with the content the caller renders itself.
     */
    public interface NativeAdLoadListener {
        void onAdLoadSuccess(NativeAdData nativeAdData);

        void onAdLoadFailed(int errorCode, String errorMsg);
    }

    public interface NativeAdInteractionListener {
        void onAdShow();

        void onAdClick();
    }
}
