package ad.splash.impl;

import app.sdk.Logger;
import ad.model.BaseAdInfo;
import ads.dispatch.AdListener;
import app.device.DeviceSignature;

import java.util.List;

/**
 * Forwards AdDispatcher results to SplashAdImpl. Errors go to the listener and ad lists go to
 * handleAdList; neither switches threads here.
 */
public final class SplashLoadCallback implements AdListener {
    private SplashAdImpl owner;

    public SplashLoadCallback(SplashAdImpl splashAdImpl) {
        this.owner = splashAdImpl;
    }

    @Override
    public final void onError(DeviceSignature errorInfo) {
        Logger.error("SplashAdImpl", "loadAndShow onFailure errorCode=" + errorInfo.getCode());
        this.owner.onLoadFailed(errorInfo);
    }

    @Override
    public final void onAdsLoaded(List<BaseAdInfo> list) {
        Logger.info("SplashAdImpl", "onLoad() onSuccess()");
        this.owner.handleAdList(list);
    }
}
