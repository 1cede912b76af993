/*
 * Delayed task posted after a banner dismissal; it re-allows banner showing and then requests a
 * new banner through LoadBanner.
 */
package org.cocos2dx.javascript;

final class BannerReloadTask implements Runnable {

    private BannerInteractionCallback listener;

    BannerReloadTask(BannerInteractionCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        AppActivity.IsBannerCouldShow = true;
        AppActivity.LoadBanner();
    }
}
