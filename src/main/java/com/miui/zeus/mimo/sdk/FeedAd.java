/*
 * Holds only the two feed ad callback types. One covers the request, resource caching and load
 * failure. The other covers the ad on screen, including its video.
 */
package com.miui.zeus.mimo.sdk;

/**
 * 信息流广告的回调; the calls themselves are app.feed.impl.FeedAdImpl's.
 */
public class FeedAd {

    public interface FeedLoadListener {
        void onAdRequestSuccess();

        void onAdResourceCached();

        void onAdLoadFailed(int errorCode, String errorMsg);
    }

    /**
     * Render failures and video pause or resume arrive here, not through the load listener.
     */
    public interface FeedInteractionListener {
        void onAdShow();

        void onAdClick();

        void onAdClosed();

        void onRenderFail(int errorCode, String errorMsg);

        void onVideoStart();

        void onVideoPause();

        void onVideoResume();
    }
}
