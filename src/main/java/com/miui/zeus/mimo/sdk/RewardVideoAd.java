/*
 * Public entry for reward video ads. It passes load and show to a single RewardVideoAdImpl. The ad
 * page reports playback, the end and the reward through the interaction listener.
 */
package com.miui.zeus.mimo.sdk;

import ad.reward.impl.RewardVideoAdImpl;

import android.app.Activity;

/**
 * 激励视频广告
 */
public class RewardVideoAd {
    /**
     * Created with the facade. This class exposes no destroy call.
     */
    private RewardVideoAdImpl impl = new RewardVideoAdImpl();

    public void loadAd(String upId, RewardVideoLoadListener listener) {
        impl.loadAd(upId, listener);
    }

    public void showAd(Activity activity, RewardVideoInteractionListener listener) {
        impl.showAd(activity, listener);
    }

    /**
     * Request success comes before load success. A failure carries a code and a message.
     */
    public interface RewardVideoLoadListener {
        void onAdRequestSuccess();

        void onAdLoadSuccess();

        void onAdLoadFailed(int errorCode, String errorMsg);
    }

    /**
     * RewardVideoAdActivity calls onVideoComplete for video material or onPicAdEnd for a picture
     * at the end, then onReward once per page.
     */
    public interface RewardVideoInteractionListener {
        void onAdPresent();

        void onAdClick();

        void onAdDismissed();

        void onAdFailed(String errorMsg);

        void onVideoStart();

        void onVideoPause();

        void onVideoComplete();

        void onPicAdEnd();

        void onReward();
    }
}
