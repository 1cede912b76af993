/*
 * Handles banner load results: a failure is logged and toasted with its code and message, and a
 * success shows the loaded banner in the shared container.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.miui.zeus.mimo.sdk.BannerAd;

final class BannerLoadCallback implements BannerAd.BannerLoadListener {
    BannerLoadCallback() {
    }

    @Override
    public final void onAdLoadFailed(int errorCode, String errorMsg) {
        Log.e(AppActivity.TAG, "banner装逼失败 errorCode " + errorCode + " errorMsg " + errorMsg);
        AppActivity.ShowToast("banner装逼失败 errorCode " + errorCode + " errorMsg " + errorMsg);
    }

    @Override
    public final void onBannerAdLoadSuccess() {
        Log.e(AppActivity.TAG, "banner装逼成功");
        AppActivity.ShowToast("banner装逼成功");
        AppActivity.bannerAd.showAd(AppActivity.app, AppActivity.mExpressContainer, AppActivity.mBannerInteractionListener);
        // IsFirstInit makes the immediate HideBanner call happen only once, on the first
        // successful load; later loads show the banner and skip it.
        if (AppActivity.IsFirstInit) {
            AppActivity.IsFirstInit = false;
            AppActivity.HideBanner();
        }
    }
}
