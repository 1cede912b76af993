/*
 * Template ad load listener: a failure is logged and toasted with no retry, and a successful load
 * is displayed right away through ShowTemplateAd.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.miui.zeus.mimo.sdk.TemplateAd;

final class TemplateLoadCallback implements TemplateAd.TemplateAdLoadListener {
    TemplateLoadCallback() {
    }

    @Override
    public final void onAdLoadFailed(int errorCode, String errorMsg) {
        Log.e(AppActivity.TAG, "LoadTemplateAd onAdLoadFailed errorCode=" + errorCode + ", errorMessage=" + errorMsg);
        AppActivity.ShowToast("LoadTemplateAd onAdLoadFailed");
    }

    @Override
    public final void onAdLoaded() {
        AppActivity.ShowToast("LoadTemplateAd onAdLoaded");
        Log.e(AppActivity.TAG, "LoadTemplateAd onAdLoaded");
        // Each successful load calls ShowTemplateAd at once.
        AppActivity.ShowTemplateAd();
    }
}
