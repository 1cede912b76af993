/*
 * Removes the splash layout from view and layout with GONE; SplashCallback posts this task to the
 * UI thread, where views must be changed.
 */
package org.cocos2dx.javascript;

import android.view.View;

final class HideSplashTask implements Runnable {

    private SplashCallback callback;

    HideSplashTask(SplashCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        AppActivity.mSplashLayout.setVisibility(View.GONE);
    }
}
