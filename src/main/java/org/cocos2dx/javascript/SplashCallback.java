/*
 * Splash ad listener that logs and toasts each event. It hides the splash layout once the ad is
 * dismissed, fails to load or fails to render, so every ending path, successful or not, removes
 * the splash.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.miui.zeus.mimo.sdk.SplashAd;

final class SplashCallback implements SplashAd.SplashAdListener {
    SplashCallback() {
    }

    private void hideSplash() {
        // runOnUiThread runs the task at once when already on the UI thread and queues it
        // otherwise, so hiding works from any calling thread.
        AppActivity.app.runOnUiThread(new HideSplashTask(this));
    }

    @Override
    public final void onAdClick() {
        Log.e(AppActivity.TAG, "onAdClick");
        AppActivity.ShowToast("Splash,onAdClick");
    }

    @Override
    public final void onAdDismissed() {
        Log.e(AppActivity.TAG, "onAdDismissed");
        AppActivity.ShowToast("Splash,onAdDismissed");
        hideSplash();
    }

    @Override
    public final void onAdLoadFailed(int errorCode, String errorMsg) {
        AppActivity.ShowToast("Splash,onAdLoadSplashFailed errorCode=" + errorCode + ",errorMessage=" + errorMsg);
        Log.e(AppActivity.TAG, "onAdLoadSplashFailed errorCode=" + errorCode + ",errorMessage=" + errorMsg);
        hideSplash();
    }

    @Override
    public final void onAdLoaded() {
        // Loading alone does not hide the splash; only dismissal or a failure does.
        Log.e(AppActivity.TAG, "onAdLoaded");
        AppActivity.ShowToast("Splash,onAdLoaded");
    }

    @Override
    public final void onAdRenderFailed() {
        Log.e(AppActivity.TAG, "onAdRenderFailed");
        AppActivity.ShowToast("Splash,onAdRenderFailed");
        hideSplash();
    }

    @Override
    public final void onAdShow() {
        Log.e(AppActivity.TAG, "onAdShow");
        AppActivity.ShowToast("Splash,onAdShow");
    }
}
