/*
 * Adapts the dispatcher's AdListener results to TemplateAdImpl. A null or empty list becomes a
 * failure carrying ERROR_2001. Any other list passes only its first ad to handleAdRequestSuccess.
 * Errors are logged and passed on unchanged.
 */
package app.ad.template;

import app.sdk.Logger;
import app.sdk.config.SdkError;
import app.device.DeviceSignature;
import ads.dispatch.AdListener;
import ad.model.BaseAdInfo;

import java.util.List;

public final class TemplateAdLoadCallback implements AdListener {
    private TemplateAdImpl impl;

    public TemplateAdLoadCallback(TemplateAdImpl impl) {
        this.impl = impl;
    }

    @Override
    public final void onAdsLoaded(List<BaseAdInfo> adInfos) {
        if (adInfos == null || adInfos.size() == 0) {
            TemplateAdImpl.handleAdRequestFailure(impl, new DeviceSignature(SdkError.ERROR_2001));
            return;
        }

        Logger.info("TemplateAdImpl", "onLoad() onSuccess()");
        // Any ads after the first are ignored.
        TemplateAdImpl.handleAdRequestSuccess(impl, adInfos.get(0));
    }

    @Override
    public final void onError(DeviceSignature error) {
        Logger.error("TemplateAdImpl", "loadAndShow onFailure errorCode=" + error.getCode());
        TemplateAdImpl.handleAdRequestFailure(impl, error);
    }
}
