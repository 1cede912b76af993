/*
 * Makes the banner container visible, logging and toasting, but only while IsBannerCouldShow is
 * set; during the wait after a dismissal it does nothing.
 */
package org.cocos2dx.javascript;

import android.util.Log;
import android.view.View;

final class BannerShowTask implements Runnable {

    BannerShowTask() {
    }

    @Override
    public final void run() {
        if (AppActivity.IsBannerCouldShow) {
            AppActivity.mExpressContainer.setVisibility(View.VISIBLE);
            Log.e(AppActivity.TAG, "banner展示出");
            AppActivity.ShowToast("banner展示出");
        }
    }
}
