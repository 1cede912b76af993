/*
 * Listener for a shown banner ad that only logs most events. On dismissal it blocks banner showing
 * and schedules a BannerReloadTask 30 seconds later, which re-enables showing and loads a new
 * banner.
 */
package org.cocos2dx.javascript;

import android.os.Handler;
import android.util.Log;

import com.miui.zeus.mimo.sdk.BannerAd;

final class BannerInteractionCallback implements BannerAd.BannerInteractionListener {
    BannerInteractionCallback() {
    }

    @Override
    public final void onAdClick() {
        Log.d(AppActivity.TAG, "onAdClick");
    }

    @Override
    public final void onAdDismiss() {
        Log.d(AppActivity.TAG, "onAdDismiss");
        // Clearing the flag makes BannerShowTask do nothing until the reload task sets it back.
        AppActivity.IsBannerCouldShow = false;
        // new Handler() binds to the calling thread's Looper, so this callback must run on a
        // thread that has one.
        new Handler().postDelayed(new BannerReloadTask(this), 30000L);
    }

    @Override
    public final void onAdShow() {
        Log.d(AppActivity.TAG, "onAdShow");
    }

    @Override
    public final void onRenderFail(int errorCode, String errorMsg) {
        Log.e(AppActivity.TAG, "BannerAd onRenderFail errorCode " + errorCode + " errorMsg " + errorMsg);
    }

    @Override
    public final void onRenderSuccess() {
        Log.d(AppActivity.TAG, "onRenderSuccess");
    }
}
