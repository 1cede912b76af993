package ad.reward.impl;

import app.device.DeviceSignature;
import ad.model.BaseAdInfo;
import ads.dispatch.AdListener;

import java.util.List;

/**
 * Forwards AdDispatcher results to RewardVideoAdImpl. Errors are reported directly, and ad lists go to
 * the executor.
 */
public final class RewardLoadCallback implements AdListener {
    private RewardVideoAdImpl owner;

    public RewardLoadCallback(RewardVideoAdImpl rewardVideoAdImpl) {
        this.owner = rewardVideoAdImpl;
    }

    @Override
    public final void onError(DeviceSignature errorInfo) {
        this.owner.notifyLoadFailed(errorInfo);
    }

    @Override
    public final void onAdsLoaded(List<BaseAdInfo> list) {
        this.owner.handleAdList(list);
    }
}
