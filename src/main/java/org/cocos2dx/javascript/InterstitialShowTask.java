/*
 * Shows the loaded interstitial only while IsInterstitialCouldShow is true, then clears the flag
 * so later runs do nothing until InterstitialReenableTask sets it again.
 */
package org.cocos2dx.javascript;

final class InterstitialShowTask implements Runnable {

    InterstitialShowTask() {
    }

    @Override
    public final void run() {
        if (AppActivity.IsInterstitialCouldShow) {
            AppActivity.interstitialAd.show(AppActivity.app, AppActivity.mInterstitialAdInteractionListener);
            AppActivity.IsInterstitialCouldShow = false;
        }
    }
}
