/*
 * Adapts the dispatcher's AdListener to one NativeAdLoader. Loaded ads and errors go straight to
 * the loader's static onAdsLoaded and forwardFailure, which decide what the app's load listener
 * receives.
 */
package app.ad.nativead;

import ad.model.BaseAdInfo;
import ads.dispatch.AdListener;
import app.device.DeviceSignature;

import java.util.List;

/**
 * 信息流广告加载广告信息回调
 */
public class NativeAdLoadCallback implements AdListener {

    private NativeAdLoader loader;

    public NativeAdLoadCallback(NativeAdLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onAdsLoaded(List<BaseAdInfo> adInfos) {
        NativeAdLoader.onAdsLoaded(loader, adInfos);
    }

    @Override
    public void onError(DeviceSignature error) {
        NativeAdLoader.forwardFailure(loader, error);
    }
}
