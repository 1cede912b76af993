/*
 * Runs on the GL thread after a reward and calls a JavaScript videoSuccess function through the
 * Cocos2dx bridge. It picks uiFucker when unlockType is 1 and trashFucker for any other value.
 */
package org.cocos2dx.javascript;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

final class RewardUnlockTask implements Runnable {


    private RewardVideoInteractionCallback callback;

    RewardUnlockTask(RewardVideoInteractionCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        String script;
        if (AppActivity.unlockType == 1) {
            script = "uiFucker.videoSuccess(\"解锁成功\")";
        } else {
            script = "trashFucker.videoSuccess(\"解锁成功\")";
        }
        Cocos2dxJavascriptJavaBridge.evalString(script);
    }
}
