/*
 * Data model for a single ad, with each field annotated with its JSON key for Gson, plus nested
 * types for text parameters, display timing with per-DSP weights, SDK templates and assets. Most
 * getters return fields as they are, but several derive values. The asset getters scan the asset
 * list by materialType. getDspWeightJson converts the weight list into an org.json array on first
 * use and keeps it. The null-safe getters fall back to null or "" when a nested object is absent.
 * A few unannotated fields hold values written through setters.
 */
package ad.model;

import app.sdk.Logger;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告基本信息类
 */
public class BaseAdInfo implements Serializable {
    /**
     * Starts at 0, so an ad whose data carries no id reports 0 from getAdId.
     */
    @SerializedName("id")
    private long adId = 0;
    // title表示: 广告的创意标题
    @SerializedName("title")
    private String title;
    @SerializedName("summary")
    private String summary;
    @SerializedName("brand")
    private String brand;
    @SerializedName("adMark")
    private String adMark;
    @SerializedName("sdkAdDetail")
    private SdkAdDetail sdkAdDetail;
    @SerializedName("adControl")
    private AdDisplayControl adControl;
    @SerializedName("adStyle")
    private int adStyle;
    @SerializedName("parameters")
    private AdParameters parameters;
    /**
     * isDownloadTarget compares this with 2; getTargetType passes every value through unchanged.
     */
    @SerializedName("targetType")
    private int targetType;
    @SerializedName("cpdPrice")
    private int cpdPrice;
    @SerializedName("upId")
    private String upId;
    @SerializedName("deeplink")
    private String deeplink;
    @SerializedName("ex")
    private String ex;
    @SerializedName("videoUrl")
    private String videoUrl;
    @SerializedName("landingPageUrl")
    private String landingPageUrl;
    @SerializedName("actionUrl")
    private String actionUrl;
    @SerializedName("iconUrl")
    private String iconUrl;
    @SerializedName("packageName")
    private String packageName;
    @SerializedName("appChannel")
    private String appChannel;
    @SerializedName("appRef")
    private String appRef;
    @SerializedName("appClientId")
    private String appClientId;
    @SerializedName("appSignature")
    private String appSignature;
    private long timestamp;
    /**
     * getPrimaryAssetUrl, getFirstAssetUrl and getImageUrls scan this list in order; two of them
     * select only entries whose materialType is 1.
     */
    @SerializedName("assets")
    private List<AssetInfo> assets;
    @SerializedName("viewMonitorUrls")
    private List<String> viewMonitorUrls;
    @SerializedName("clickMonitorUrls")
    private List<String> clickMonitorUrls;
    @SerializedName("customMonitorUrls")
    private List<String> customMonitorUrls;
    @SerializedName("skipMonitorUrls")
    private List<String> skipMonitorUrls;
    @SerializedName("startDownloadMonitorUrls")
    private List<String> startDownloadMonitorUrls;
    @SerializedName("finishDownloadMonitorUrls")
    private List<String> finishDownloadMonitorUrls;
    @SerializedName("startInstallMonitorUrls")
    private List<String> startInstallMonitorUrls;
    @SerializedName("finishInstallMonitorUrls")
    private List<String> finishInstallMonitorUrls;
    @SerializedName("playMonitorUrls")
    private List<String> playMonitorUrls;
    @SerializedName("stopMonitorUrls")
    private List<String> stopMonitorUrls;
    @SerializedName("finishMonitorUrls")
    private List<String> finishMonitorUrls;
    @SerializedName("jumpTargetType")
    private String jumpTargetType;
    @SerializedName("buttonName")
    private String buttonName;
    @SerializedName("totalDownloadNum")
    private String totalDownloadNum;
    /**
     * Top-level material type, tested by isVideoMaterial and independent of the per-asset
     * materialType values.
     */
    @SerializedName("materialType")
    private int materialType;
    @SerializedName("rewardType")
    private String rewardType;
    @SerializedName("nonce")
    private String nonce;
    @SerializedName("floatCardData")
    private String floatCardData;
    /**
     * openUrl, sourceName and dynamicData have no key annotation. setIconPath, setPrimaryAssetPath
     * and setVideoPath write them, and getIconPath, getPrimaryAssetPath and getVideoPath read them
     * back.
     */
    private String openUrl;
    private String sourceName;
    private String dynamicData;
    /**
     * Transient, so neither Java serialization nor Gson carries it; getDspWeightJson() rebuilds it from adControl
     * when asked.
     */
    private transient JSONArray dspWeightJson;
    /**
     * Written by setCarouselLimit and returned by getCarouselLimit; it reads 0 until set.
     */
    private int playStatus;

    /**
     * A null parameters object yields an empty string, but a present one with no detail yields
     * null; getInstallText() and getUninstallText() behave the same way.
     */
    public final String getDetailText() {
        return parameters != null ? parameters.detail : "";
    }

    public final String getEx() {
        return ex;
    }

    public final long getAdId() {
        return this.adId;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getSummary() {
        return this.summary;
    }

    public final String getBrand() {
        return this.brand;
    }

    public final String getAdMark() {
        return adMark;
    }

    public final int getAdStyle() {
        return adStyle;
    }

    public final int getTargetType() {
        return this.targetType;
    }

    public final String getUpId() {
        return this.upId;
    }

    public final String getDeeplink() {
        return this.deeplink;
    }

    public final String getLandingPageUrl() {
        return this.landingPageUrl;
    }

    public final String getActionUrl() {
        return this.actionUrl;
    }

    public final String getIconUrl() {
        return this.iconUrl;
    }

    public final String getVideoUrl() {
        return this.videoUrl;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final List<String> getViewMonitorUrls() {
        return this.viewMonitorUrls;
    }

    public final List<String> getClickMonitorUrls() {
        return this.clickMonitorUrls;
    }

    public final AdDisplayControl getAdControl() {
        return this.adControl;
    }

    public final String getIconPath() {
        return this.openUrl;
    }

    public final String getPrimaryAssetPath() {
        return this.sourceName;
    }
    /**
     * String-valued display parameters. isVertical reads orientation, getTemplateType reads
     * templateType, and the text getters read detail, install and uninstall.
     */
    public static final class AdParameters implements Serializable {
        @SerializedName("detail")
        public String detail;
        @SerializedName("install")
        public String install;
        @SerializedName("uninstall")
        public String uninstall;
        @SerializedName("templateType")
        public String templateType;
        @SerializedName("dspname")
        public String dspname;
        @SerializedName("orientation")
        public String orientation;
        @SerializedName("isGDT")
        public String isGDT;
    }
    /**
     * The timing fields are plain longs with no derived accessors here. dspWeight is the source
     * list that getDspWeightJson converts.
     */
    public static final class AdDisplayControl implements Serializable {

        @SerializedName("startTimeInMills")
        public long startTimeInMills;

        @SerializedName("endTimeInMills")
        public long endTimeInMills;
        @SerializedName("duration")
        public long duration;

        @SerializedName("dspWeight")
        public List<DspWeight> dspWeight;
    }
    /**
     * getDspWeightJson copies all three fields of each entry into one JSON object, keeping list
     * order.
     */
    public static final class DspWeight implements Serializable {

        @SerializedName("dsp")
        public String dsp;

        @SerializedName("weight")
        public int weight;

        @SerializedName("placementId")
        public String placementId;
    }

    /**
     * isAA() treats isAA as true only when it equals 1. The other fields back getH5Template,
     * getVideoTemplate, isRewardVideoAutoSkip and getValidationInfo.
     */
    public static final class SdkAdDetail implements Serializable {

        @SerializedName("isAA")
        public int isAA;

        @SerializedName("h5Template")
        public String h5Template;

        @SerializedName("videoTemplate")
        public VideoTemplateStyle videoTemplate;

        @SerializedName("rewardVideoH5AutoSkip")
        public boolean rewardVideoH5AutoSkip;

        @SerializedName("validationInfo")
        public String validationInfo;

    }
    /**
     * The boxed Double and Integer fields stay null when their key is absent. The primitive fields
     * id, defaultTemplateId, mtime and ctime read 0 instead.
     */
    public static final class VideoTemplateStyle implements Serializable {

        @SerializedName("id")
        public long id;

        @SerializedName("upid")
        public String upid;

        @SerializedName("titleFontsize")
        public Double titleFontsize;

        @SerializedName("titleFontcolor")
        public String titleFontcolor;

        @SerializedName("titleMarginTop")
        public Double titleMarginTop;

        @SerializedName("titleMarginBottom")
        public Double titleMarginBottom;

        @SerializedName("titleMarginLeft")
        public Double titleMarginLeft;

        @SerializedName("titleMarginRight")
        public Double titleMarginRight;

        @SerializedName("descFontsize")
        public Double descFontsize;

        @SerializedName("descFontcolor")
        public String descFontcolor;

        @SerializedName("descMarginTop")
        public Double descMarginTop;

        @SerializedName("descMarginBottom")
        public Double descMarginBottom;

        @SerializedName("descMarginLeft")
        public Double descMarginLeft;

        @SerializedName("descMarginRight")
        public Double descMarginRight;

        @SerializedName("imgMarginTop")
        public Double imgMarginTop;

        @SerializedName("imgMarginBottom")
        public Double imgMarginBottom;

        @SerializedName("imgMarginLeft")
        public Double imgMarginLeft;

        @SerializedName("imgMarginRight")
        public Double imgMarginRight;

        @SerializedName("bgColor")
        public String bgColor;

        @SerializedName("hasButton")
        public Integer hasButton;

        @SerializedName("hasCloseButton")
        public Integer hasCloseButton;

        @SerializedName("btnTextcolor")
        public String btnTextcolor;

        @SerializedName("btnColor")
        public String btnColor;

        @SerializedName("btnMarginTop")
        public Double btnMarginTop;

        @SerializedName("btnMarginBottom")
        public Double btnMarginBottom;

        @SerializedName("btnMarginLeft")
        public Double btnMarginLeft;

        @SerializedName("btnMarginRight")
        public Double btnMarginRight;

        @SerializedName("defaultTemplateId")
        public int defaultTemplateId;

        @SerializedName("mtime")
        public long mtime;

        @SerializedName("ctime")
        public long ctime;

    }
    /**
     * 物料信息
     */
    public static final class AssetInfo implements Serializable {
        @SerializedName("url")
        public String url;
        @SerializedName("digest")
        public String digest;
        @SerializedName("materialType")
        public int materialType;
    }


    /**
     * setRefreshInterval stores into timestamp, which getRefreshInterval returns. setVideoPath
     * stores into dynamicData, which getVideoPath returns.
     */
    public final void setRefreshInterval(long refreshInterval){this.timestamp = refreshInterval;}
    public final void setVideoPath(String path){this.dynamicData = path;}

    /**
     * Returns the url of the first asset whose materialType is 1, or null when the list is null,
     * empty or has no such entry. For example, types [3, 1, 1] yield the second asset's url.
     */
    public final String getPrimaryAssetUrl() {
        String url = null;
        if (assets != null && assets.size() > 0) {
            for (final AssetInfo info : assets) {
                if (info.materialType == 1) {
                    url = info.url;
                    break;
                }
            }
        }
        return url;
    }

    /**
     * Returns the first asset's url whatever its type, or null for a null or empty list. The loop
     * breaks on its first pass, so only element 0 is read.
     */
    public final String getFirstAssetUrl() {
        String url = null;
        if (assets != null && assets.size() > 0) {
            for (final AssetInfo info : assets) {
                url = info.url;
                break;
            }
        }
        return url;
    }

    /**
     * Collects every materialType-1 url in list order into a new list. The list is empty rather
     * than null when assets are null, empty or unmatched; for example, types [1, 3, 1] give two
     * urls.
     */
    public final List<String> getImageUrls() {
        List<String> urls = new ArrayList<>();
        if (assets != null && assets.size() > 0) {
            for (AssetInfo assetInfo : assets) {
                if (assetInfo.materialType == 1) {
                    urls.add(assetInfo.url);
                }
            }
        }
        return urls;
    }

    /**
     * The array is built once and cached in the transient field. Later calls return that same
     * instance and do not reflect later changes to adControl.dspWeight.
     */
    public final JSONArray getDspWeightJson() {
        if (this.dspWeightJson != null) {
            return this.dspWeightJson;
        }

        // When adControl, its weight list or the list's entries are absent, null is returned and
        // nothing is cached, so every such call repeats this check.
        if (adControl != null && adControl.dspWeight != null && adControl.dspWeight.size() > 0) {
            dspWeightJson = new JSONArray();
            for (int i = 0; i < adControl.dspWeight.size(); i++) {
                DspWeight dspWeight = adControl.dspWeight.get(i);
                JSONObject jsonObject = new JSONObject();
                // org.json's put with a null value removes the name, so a null dsp or placementId
                // leaves that key out. If a put throws, the entry is logged and skipped. Each
                // entry is stored at its own index i, so later entries keep their source positions
                // and the skipped slot reads null.
                try {
                    jsonObject.put("dsp", dspWeight.dsp);
                    jsonObject.put("weight", dspWeight.weight);
                    jsonObject.put("placementId", dspWeight.placementId);
                    dspWeightJson.put(i, jsonObject);
                } catch (JSONException e) {
                    Logger.warn("BaseAdInfo", "getDspWeight:", e);
                }
            }
            return dspWeightJson;
        }
        return null;
    }


    /**
     * Only targetType 2 counts; every other value, including the default 0, gives false.
     */
    public final boolean isDownloadTarget() {
        return targetType == 2;
    }
    public final String getFloatCardData() {
        return floatCardData;
    }

    /**
     * Only the exact string "horizontal" makes this false. A null parameters object, a null
     * orientation or any other value, such as "landscape", counts as vertical.
     */
    public final boolean isVertical() {
        // not set is vertical
        return parameters == null
                || !TextUtils.equals(parameters.orientation, "horizontal");
    }

    /**
     * Returns null when parameters is absent, unlike the text getters, which return "".
     */
    public final String getTemplateType() {
        return parameters != null ? parameters.templateType : null;
    }

    public final String getH5Template() {
        return sdkAdDetail != null ? sdkAdDetail.h5Template : null;
    }

    public final VideoTemplateStyle getVideoTemplate() {
        return sdkAdDetail != null ? sdkAdDetail.videoTemplate : null;
    }

    /**
     * Like getDetailText(), this gives "" only when parameters is null; a missing install value still comes
     * back as null.
     */
    public final String getInstallText() {
        return parameters != null ? parameters.install : "";
    }

    public final String getUninstallText() {
        return parameters != null ? parameters.uninstall : "";
    }

    /**
     * Null when either sdkAdDetail or its validationInfo is absent; otherwise the stored string.
     */
    public final String getValidationInfo() {
        return sdkAdDetail != null && sdkAdDetail.validationInfo != null ? sdkAdDetail.validationInfo : null;
    }

    public final List<String> getPlayMonitorUrls() {
        return this.playMonitorUrls;
    }
    public final List<String> getStopMonitorUrls() {
        return this.stopMonitorUrls;
    }
    public final List<String> getFinishMonitorUrls() {
        return this.finishMonitorUrls;
    }

    /**
     * True only when isAA is exactly 1. Zero, any other number or a missing sdkAdDetail gives
     * false.
     */
    public final boolean isAA() {
        return sdkAdDetail != null && sdkAdDetail.isAA == 1;
    }

    /**
     * A missing sdkAdDetail and a missing key both give false, since the boolean field defaults to
     * false.
     */
    public final boolean isRewardVideoAutoSkip() {
        return sdkAdDetail != null && sdkAdDetail.rewardVideoH5AutoSkip;
    }

    public final void setPrimaryAssetPath(String path) {
        this.sourceName = path;
    }

    public final long getRefreshInterval() {
        return this.timestamp;
    }

    /**
     * Only setCarouselLimit writes playStatus in this class.
     */
    public final int getCarouselLimit() {
        return this.playStatus;
    }

    public final String getVideoPath() {
        return this.dynamicData;
    }

    public final String getButtonName() {
        return this.buttonName;
    }

    public final String getJumpTargetType() {
        return this.jumpTargetType;
    }


    /**
     * Tests the top-level materialType for 3, not the asset list. If the key is missing it stays
     * 0, so the result is false.
     */
    public final boolean isVideoMaterial() {
        return this.materialType == 3;
    }

    public final void setIconPath(String path) {
        this.openUrl = path;
    }

    public final void setCarouselLimit(int carouselLimit) {
        this.playStatus = carouselLimit;
    }
}
