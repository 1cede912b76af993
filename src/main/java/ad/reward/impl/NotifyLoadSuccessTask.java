/*
 * Calls RewardVideoAdImpl.notifyLoadSuccess when run; notifyReadyToShow posts it through
 * MainThreadExecutor once all three readiness flags are set.
 */
package ad.reward.impl;

public final class NotifyLoadSuccessTask implements Runnable {
    private RewardVideoAdImpl owner;

    public NotifyLoadSuccessTask(RewardVideoAdImpl rewardVideoAdImpl) {
        this.owner = rewardVideoAdImpl;
    }

    @Override
    public final void run() {
        this.owner.notifyLoadSuccess();
    }
}
