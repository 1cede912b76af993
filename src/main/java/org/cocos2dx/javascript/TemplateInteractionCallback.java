/*
 * Listener for a shown template ad that logs and toasts its click, dismissal, render failure and
 * show events. None of these hides the container or loads a new ad.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.miui.zeus.mimo.sdk.TemplateAd;

final class TemplateInteractionCallback implements TemplateAd.TemplateAdInteractionListener {
    TemplateInteractionCallback() {
    }

    @Override
    public final void onAdClick() {
        Log.e(AppActivity.TAG, "TemplateAd onAdClick");
        AppActivity.ShowToast("TemplateAd onAdClick");
    }

    @Override
    public final void onAdDismissed() {
        Log.e(AppActivity.TAG, "TemplateAd onAdDismissed");
        AppActivity.ShowToast("TemplateAd onAdDismissed");
    }

    @Override
    public final void onAdRenderFailed(int errorCode, String errorMsg) {
        // The failure code and message go only to the log; the toast names just the event.
        Log.e(AppActivity.TAG, "TemplateAd onAdRenderFailed errorCode=" + errorCode + ",errorMsg=" + errorMsg);
        AppActivity.ShowToast("TemplateAd onAdRenderFailed");
    }

    @Override
    public final void onAdShow() {
        Log.e(AppActivity.TAG, "TemplateAd onAdShow");
        AppActivity.ShowToast("TemplateAd onAdShow");
    }
}
