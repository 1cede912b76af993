/*
 * Shows the loaded reward video in AppActivity.app, sending its events to
 * mRewardVideoInteractionListener.
 */
package org.cocos2dx.javascript;

final class RewardVideoShowTask implements Runnable {

    RewardVideoShowTask() {
    }

    @Override
    public final void run() {
        AppActivity.rewardVideoAd.showAd(AppActivity.app, AppActivity.mRewardVideoInteractionListener);
    }
}
