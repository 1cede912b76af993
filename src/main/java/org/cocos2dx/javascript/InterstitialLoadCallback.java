/*
 * Load listener for interstitial ads that only logs: failures with their code and message, plus
 * request and load success. It triggers no show and no retry.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.miui.zeus.mimo.sdk.InterstitialAd;

final class InterstitialLoadCallback implements InterstitialAd.InterstitialAdLoadListener {
    InterstitialLoadCallback() {
    }

    @Override
    public final void onAdLoadFailed(int errorCode, String errorMsg) {
        Log.e(AppActivity.TAG, "插屏请求失败， " + errorCode + " errorMsg " + errorMsg);
    }

    @Override
    public final void onAdLoadSuccess() {
        Log.e(AppActivity.TAG, "插屏请求成功");
    }

    @Override
    public final void onAdRequestSuccess() {
        Log.d(AppActivity.TAG, "onAdRequestSuccess");
    }
}
