/*
 * Runnable that makes the shared banner container invisible while keeping its layout space, then
 * logs and toasts a fixed message.
 */
package org.cocos2dx.javascript;

import android.util.Log;
import android.view.View;

final class BannerHideTask implements Runnable {

    BannerHideTask() {
    }

    @Override
    public final void run() {
        AppActivity.mExpressContainer.setVisibility(View.INVISIBLE);
        Log.e(AppActivity.TAG, "banner被隐藏");
        AppActivity.ShowToast("banner被隐藏");
    }
}
