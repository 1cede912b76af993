/*
 * Read-only view of a native ad's content: texts, icon, image list, video URL, style and type
 * codes.
 */
package com.miui.zeus.mimo.sdk;

import java.util.List;

/**
 * 原生广告数据
 */
public interface NativeAdData {
    String getAdMark();

    int getAdStyle();

    int getAdType();

    String getButtonText();

    String getDesc();

    String getIconUrl();

    List<String> getImageList();

    String getTitle();

    String getVideoUrl();
}
