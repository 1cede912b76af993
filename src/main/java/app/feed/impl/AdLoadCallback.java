/*
 * Receives the dispatcher's result for a feed ad request and hands it to FeedAdImpl: an error is
 * logged and passed on as a load failure, and a null or empty list becomes a failure with
 * ERROR_2001.
 */
package app.feed.impl;

import ad.model.BaseAdInfo;
import ads.dispatch.AdListener;
import app.device.DeviceSignature;
import app.sdk.Logger;
import app.sdk.config.SdkError;

import java.util.List;

public final class AdLoadCallback implements AdListener {

    private FeedAdImpl adController;

    public AdLoadCallback(FeedAdImpl impl) {
        adController = impl;
    }

    @Override
    public final void onError(DeviceSignature error) {
        Logger.error("FeedAdImpl", "loadAndShow onFailure errorCode=" + error.getCode());
        FeedAdImpl.notifyLoadFailed(adController, error);
    }

    @Override
    public final void onAdsLoaded(List<BaseAdInfo> list) {
        if (list == null || list.size() == 0) {
            FeedAdImpl.notifyLoadFailed(adController,
                    new DeviceSignature(SdkError.ERROR_2001));
            return;
        }
        Logger.debug("FeedAdImpl", "onLoad() onSuccess()");
        // FeedAdImpl.load asks for one ad, so only the first entry is used.
        FeedAdImpl.handleAdLoaded(adController, list.get(0));
    }

}
