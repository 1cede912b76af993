/*
 * Callback pair through which a DispatchTask reports either the parsed ads or an error object.
 */
package ads.dispatch;

import app.device.DeviceSignature;
import ad.model.BaseAdInfo;

import java.util.List;

public interface AdListener {
    void onAdsLoaded(List<BaseAdInfo> ads);

    void onError(DeviceSignature error);
}
