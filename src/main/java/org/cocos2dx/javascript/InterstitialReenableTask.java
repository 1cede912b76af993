/*
 * Delayed task that sets IsInterstitialCouldShow back to true, so the next InterstitialShowTask
 * can display an ad again.
 */
package org.cocos2dx.javascript;

final class InterstitialReenableTask implements Runnable {


    private InterstitialInteractionCallback callback;

    InterstitialReenableTask(InterstitialInteractionCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        AppActivity.IsInterstitialCouldShow = true;
    }
}
