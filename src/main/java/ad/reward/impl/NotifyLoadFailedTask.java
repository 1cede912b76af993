/*
 * Carries one error to RewardVideoAdImpl.notifyLoadFailed when run. postLoadFailed posts it
 * through MainThreadExecutor, so onAdLoadFailed reaches the listener on that executor.
 */
package ad.reward.impl;

import app.device.DeviceSignature;

public final class NotifyLoadFailedTask implements Runnable {
    private RewardVideoAdImpl owner;
    private DeviceSignature errorInfo;

    public NotifyLoadFailedTask(RewardVideoAdImpl rewardVideoAdImpl, DeviceSignature errorInfo) {
        this.owner = rewardVideoAdImpl;
        this.errorInfo = errorInfo;
    }

    @Override
    public final void run() {
        this.owner.notifyLoadFailed(this.errorInfo);
    }
}
