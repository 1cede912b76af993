/*
 * Runs on ExecutorHolder.executor once RewardVideoAdImpl.handleAdList submits it, and turns a
 * fetched ad list into a reward load. A null or empty list fails with ERROR_2001, reported
 * directly on this worker thread. Otherwise the listener hears onAdRequestSuccess and only the
 * first ad is used.
 */
package ad.reward.impl;

import app.sdk.Logger;
import app.sdk.config.SdkError;
import ad.model.BaseAdInfo;
import app.device.DeviceSignature;

import java.util.List;

public final class AdListLoadTask implements Runnable {
    private RewardVideoAdImpl owner;
    private List<BaseAdInfo> adList;

    public AdListLoadTask(RewardVideoAdImpl rewardVideoAdImpl, List<BaseAdInfo> list) {
        this.owner = rewardVideoAdImpl;
        this.adList = list;
    }

    @Override
    public final void run() {
        if (this.adList == null || this.adList.size() == 0) {
            this.owner.notifyLoadFailed(new DeviceSignature(SdkError.ERROR_2001));
            return;
        }
        if (this.owner.loadListener != null) {
            Logger.info("RewardVideoAdImpl", "onAdRequestSuccess");
            this.owner.loadListener.onAdRequestSuccess();
        }
        // Mediation data is passed on before loadResources, which may post success straight away
        // when every asset is already cached.
        this.owner.callBackDataToMediation(this.adList.get(0));
        this.owner.loadResources(this.adList.get(0));
    }
}
