/*
 * Exposes a loaded ad's fields through the public NativeAdData interface, with each getter reading
 * from the wrapped BaseAdInfo. Until setAdData receives a non-null ad, getters that return objects
 * give null and getters that return ints give 0.
 */
package app.ad.nativead;

import ad.model.BaseAdInfo;

import com.miui.zeus.mimo.sdk.NativeAdData;

import java.util.List;

/**
 * 信息流广告数据实现
 */
public class NativeAdDataWrapper implements NativeAdData {

    private BaseAdInfo adData;

    public void setAdData(BaseAdInfo adData) {
        this.adData = adData;
    }

    @Override
    public String getAdMark() {
        return adData != null ? adData.getAdMark() : null;
    }

    @Override
    public int getAdStyle() {
        return adData != null ? adData.getAdStyle() : 0;
    }

    @Override
    public int getAdType() {
        // The ad type reported to the app is the ad info's target type.
        return adData != null ? adData.getTargetType() : 0;
    }

    @Override
    public String getButtonText() {
        // The button text comes from the ad info's button name.
        return adData != null ? adData.getButtonName() : null;
    }

    @Override
    public String getDesc() {
        // The description comes from the ad info's summary.
        return adData != null ? adData.getSummary() : null;
    }

    @Override
    public String getIconUrl() {
        return adData != null ? adData.getIconUrl() : null;
    }

    @Override
    public List<String> getImageList() {
        return adData != null ? adData.getImageUrls() : null;
    }

    @Override
    public String getTitle() {
        return adData != null ? adData.getTitle() : null;
    }

    @Override
    public String getVideoUrl() {
        return adData != null ? adData.getVideoUrl() : null;
    }
}
