/*
 * Load listener for reward videos that logs and toasts request success, load success and load
 * failure. It neither shows the ad nor retries, so showing is left to RewardVideoShowTask.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.miui.zeus.mimo.sdk.RewardVideoAd;

final class RewardVideoLoadCallback implements RewardVideoAd.RewardVideoLoadListener {
    RewardVideoLoadCallback() {
    }

    @Override
    public final void onAdLoadFailed(int errorCode, String errorMsg) {
        // Only the log line carries the code and message; the toast text is fixed.
        Log.e(AppActivity.TAG, "rewardVideoAd onAdLoadFailed errorCode=" + errorCode + ",errorMsg=" + errorMsg);
        AppActivity.ShowToast("rewardVideoAd onAdLoadFailed");
    }

    @Override
    public final void onAdLoadSuccess() {
        Log.e(AppActivity.TAG, "rewardVideoAd onAdLoadSuccess");
        AppActivity.ShowToast("rewardVideoAd onAdLoadSuccess");
    }

    @Override
    public final void onAdRequestSuccess() {
        Log.e(AppActivity.TAG, "rewardVideoAd onAdRequestSuccess");
        AppActivity.ShowToast("rewardVideoAd onAdRequestSuccess");
    }
}
