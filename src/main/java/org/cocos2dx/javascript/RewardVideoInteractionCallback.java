/*
 * Listener for a playing reward video that logs and toasts each event. It requests the next reward
 * ad when one is presented or fails. On reward it posts RewardUnlockTask to the GL thread so the
 * game script learns of the unlock.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.miui.zeus.mimo.sdk.RewardVideoAd;

final class RewardVideoInteractionCallback implements RewardVideoAd.RewardVideoInteractionListener {
    RewardVideoInteractionCallback() {
    }

    @Override
    public final void onAdClick() {
        Log.i(AppActivity.TAG, "RewardVideoAd onAdClick");
        AppActivity.ShowToast("rewardVideoAd onAdClick");
    }

    @Override
    public final void onAdDismissed() {
        Log.i(AppActivity.TAG, "RewardVideoAd onAdDismissed");
        AppActivity.ShowToast("rewardVideoAd onAdDismissed");
    }

    @Override
    public final void onAdFailed(String errorMsg) {
        Log.i(AppActivity.TAG, "RewardVideoAd onAdFailed，" + errorMsg);
        AppActivity.ShowToast("rewardVideoAd onAdFailed，" + errorMsg);
        // A failed ad is replaced by requesting a new one through LoadRewardAd.
        AppActivity.LoadRewardAd();
    }

    @Override
    public final void onAdPresent() {
        Log.i(AppActivity.TAG, "RewardVideoAd onAdPresent");
        AppActivity.ShowToast("rewardVideoAd onAdPresent");
        // The reload starts as soon as this ad is presented, while it is still playing, not after
        // it ends.
        AppActivity.LoadRewardAd();
    }

    @Override
    public final void onPicAdEnd() {
        Log.i(AppActivity.TAG, "RewardVideoAd onPicAdEnd");
        AppActivity.ShowToast("rewardVideoAd onPicAdEnd");
    }

    @Override
    public final void onReward() {
        Log.i(AppActivity.TAG, "RewardVideoAd onReward");
        AppActivity.ShowToast("rewardVideoAd onReward");
        AppActivity.ShowToastReal("解锁成功");
        // evalString is posted with runOnGLThread so the script runs on the GL thread rather than
        // on whatever thread delivers this callback.
        AppActivity.app.runOnGLThread(new RewardUnlockTask(this));
    }

    @Override
    public final void onVideoComplete() {
        Log.i(AppActivity.TAG, "RewardVideoAd onVideoComplete");
        AppActivity.ShowToast("rewardVideoAd onVideoComplete");
    }

    @Override
    public final void onVideoPause() {
        Log.i(AppActivity.TAG, "RewardVideoAd onVideoPause");
        AppActivity.ShowToast("rewardVideoAd onAdLoadFailed");
    }

    @Override
    public final void onVideoStart() {
        Log.i(AppActivity.TAG, "RewardVideoAd onVideoStart");
        AppActivity.ShowToast("rewardVideoAd onVideoStart");
    }
}
