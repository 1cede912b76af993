/*
 * Listener for a displayed interstitial ad that logs each event. On close it loads the next
 * interstitial and, 30 seconds later, re-enables showing through InterstitialReenableTask. A
 * render failure only reloads.
 */
package org.cocos2dx.javascript;

import android.os.Handler;
import android.util.Log;

import com.miui.zeus.mimo.sdk.InterstitialAd;

final class InterstitialInteractionCallback implements InterstitialAd.InterstitialAdInteractionListener {
    InterstitialInteractionCallback() {
    }

    @Override
    public final void onAdClick() {
        Log.e(AppActivity.TAG, "InterstitialAd onAdClick");
    }

    @Override
    public final void onAdClosed() {
        Log.e(AppActivity.TAG, "InterstitialAd onAdClosed");
        // InterstitialShowTask cleared IsInterstitialCouldShow when it showed this ad, so showing
        // stays blocked until the delayed task runs.
        AppActivity.LoadInterstitial();
        // new Handler() uses the calling thread's Looper, so the 30000 ms delay is counted on that
        // thread's message queue.
        new Handler().postDelayed(new InterstitialReenableTask(this), 30000L);
    }

    @Override
    public final void onAdShow() {
        Log.e(AppActivity.TAG, "InterstitialAd onAdShow");
    }

    @Override
    public final void onRenderFail(int errorCode, String errorMsg) {
        Log.e(AppActivity.TAG, "InterstitialAd onRenderFail");
        // Unlike onAdClosed, this path schedules no re-enable task.
        AppActivity.LoadInterstitial();
    }

    @Override
    public final void onVideoEnd() {
        Log.e(AppActivity.TAG, "InterstitialAd onVideoEnd");
    }

    @Override
    public final void onVideoPause() {
        Log.e(AppActivity.TAG, "InterstitialAd onVideoPause");
    }

    @Override
    public final void onVideoResume() {
        Log.e(AppActivity.TAG, "InterstitialAd onVideoResume");
    }

    @Override
    public final void onVideoStart() {
        Log.e(AppActivity.TAG, "InterstitialAd onVideoStart");
    }
}
