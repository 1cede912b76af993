/*
 * Loads and shows one reward video ad. loadAd clears the readiness flags and enqueues a one-ad
 * request; RewardLoadCallback passes errors to notifyLoadFailed and lists to handleAdList, which
 * runs AdListLoadTask on a worker executor. That task calls callBackDataToMediation, then
 * loadResources, which marks the primary asset, icon and video ready when each is absent, cached
 * or downloaded, with one ResourceCallback shared by all downloads. When all three flags are true,
 * success is posted to the main thread; a failed download of this ad posts a failure instead.
 */
package ad.reward.impl;

import app.sdk.ExecutorHolder;
import app.sdk.MainThreadExecutor;
import app.sdk.Logger;
import ads.dispatch.AdDispatcher;
import app.sdk.config.SdkError;
import ad.model.BaseAdInfo;
import ad.resource.AdResourceCache;
import ad.resource.ResourceRepository;
import app.device.DeviceSignature;
import app.sdk.network.AdRequest;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.RewardVideoAd;
import com.miui.zeus.mimo.sdk.ad.reward.RewardVideoAdActivity;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONArray;

/**
 * 激励视频广告对外实现类
 */
public final class RewardVideoAdImpl {
    private static final String TAG = "RewardVideoAdImpl";
    /**
     * Ad from the current load; loadResources sets it, ResourceCallback matches download URLs
     * against it and showAd passes it to the activity.
     */
    private BaseAdInfo adInfo;
    /**
     * Package-visible so AdListLoadTask can call onAdRequestSuccess on it; replaced by each loadAd
     * and may be null, which the notify methods check.
     */
    RewardVideoAd.RewardVideoLoadListener loadListener;
    /**
     * The three flags are cleared by loadAd and set by loadResources or ResourceCallback;
     * tryFinishLoad reports success only when all of them are true.
     */
    private boolean primaryAssetReady = false;
    private boolean videoReady = false;
    private boolean iconReady = false;
    /**
     * loadResources treats an empty resolveUrl result from this repository as not cached and
     * starts a download for it.
     */
    private ResourceRepository resourceCache;
    private Intent showIntent;
    /**
     * Non-null only while downloads for this load are pending; startDownload creates it, and
     * tryFinishLoad or a matching failure unregisters it and sets it back to null.
     */
    private ResourceCallback resourceListener;

    public RewardVideoAdImpl() {
        this.resourceCache = AdResourceCache.getInstance();
    }

    /**
     * Starts RewardVideoAdActivity with the loaded ad in the "key_baseadinfo" extra, after storing
     * the interaction listener in RewardVideoCache under the ad's upId. Any exception is logged
     * and swallowed, including the NullPointerException from getUpId when no ad has been loaded
     * yet.
     */
    public final void showAd(Activity activity, RewardVideoAd.RewardVideoInteractionListener rewardVideoInteractionListener) {
        try {
            Logger.info(TAG, "showAd()");
            this.showIntent = new Intent(activity, RewardVideoAdActivity.class);
            this.showIntent.putExtra("key_baseadinfo", this.adInfo);
            // Writes only when a different listener object is stored for this upId.
            if (RewardVideoCache.getInstance().getListener(this.adInfo.getUpId()) != rewardVideoInteractionListener) {
                RewardVideoCache.getInstance().putListener(this.adInfo.getUpId(), rewardVideoInteractionListener);
            }
            activity.startActivity(this.showIntent);
        } catch (Exception e) {
            Logger.error(TAG, "showAd:", e);
        }
    }

    /**
     * The flags are reset before the request is enqueued, so a previous load's state cannot
     * satisfy tryFinishLoad. adCount is 1, and AdListLoadTask uses only the first ad anyway.
     */
    public final void loadAd(String upId, RewardVideoAd.RewardVideoLoadListener rewardVideoLoadListener) {
        this.loadListener = rewardVideoLoadListener;
        this.primaryAssetReady = false;
        this.iconReady = false;
        this.videoReady = false;
        AdRequest adRequest = new AdRequest();
        adRequest.adCount = 1;
        adRequest.upId = upId;
        adRequest.listener = new RewardLoadCallback(this);
        AdDispatcher.getInstance().enqueue(adRequest);
    }

    /**
     * Repository listener that reads owner state on every call, so it matches against whatever
     * adInfo the latest loadResources set.
     */
    public final class ResourceCallback implements ResourceRepository.ResourceListener {
        private RewardVideoAdImpl owner;

        private ResourceCallback() {
            this.owner = RewardVideoAdImpl.this;
        }

        /**
         * The byte argument is ignored; this constructor only delegates to the private one.
         */
        public ResourceCallback(byte b) {
            this();
        }

        @Override
        public final void onSuccess(String url) {
            Logger.info(TAG, "Resource download successful: ", url);
            if (this.owner.adInfo != null) {
                // URLs are compared in the order primary, icon, video. The stored path is resolved
                // again from the repository now that the download has finished.
                if (TextUtils.equals(url, this.owner.adInfo.getPrimaryAssetUrl())) {
                    this.owner.primaryAssetReady = true;
                    this.owner.adInfo.setPrimaryAssetPath(this.owner.resourceCache.resolveUrl(url));
                } else if (TextUtils.equals(url, this.owner.adInfo.getIconUrl())) {
                    this.owner.iconReady = true;
                    this.owner.adInfo.setIconPath(this.owner.resourceCache.resolveUrl(url));
                } else if (TextUtils.equals(url, this.owner.adInfo.getVideoUrl())) {
                    this.owner.videoReady = true;
                    this.owner.adInfo.setVideoPath(this.owner.resourceCache.resolveUrl(url));
                }
            }
            // Runs even for a URL that matched none of the three assets; it only re-checks the
            // flags, so it has no effect then.
            this.owner.tryFinishLoad();
        }

        @Override
        public final void onFailure(String url) {
            Logger.error(TAG, "Resource download failed: " + url);
            // Only failures of this ad's own URLs count. Such a failure posts ERROR_3000 and
            // unregisters the listener, so results of the ad's other downloads are no longer heard
            // and no success can follow.
            if (this.owner.adInfo != null && (TextUtils.equals(url, this.owner.adInfo.getPrimaryAssetUrl()) || TextUtils.equals(url, this.owner.adInfo.getVideoUrl()) || TextUtils.equals(url, this.owner.adInfo.getIconUrl()))) {
                this.owner.postLoadFailed(new DeviceSignature(SdkError.ERROR_3000));
                this.owner.resourceCache.removeListener(this);
                this.owner.resourceListener = null;
            }
        }
    }

    /**
     * Called at the end of loadResources and after each download success. Example: a non-video ad
     * with a cached primary asset and an empty icon URL sets all three flags inside loadResources
     * and succeeds at once, with no download.
     */
    private void tryFinishLoad() {
        if (this.primaryAssetReady && this.videoReady && this.iconReady) {
            notifyReadyToShow();
            // Unregisters after success so later repository events no longer reach this load; when
            // nothing was downloaded the field is already null.
            this.resourceCache.removeListener(this.resourceListener);
            this.resourceListener = null;
        }
    }

    /**
     * 聚合适配器加载时，通过反射把DSP权重回传给聚合监听
     */
    void callBackDataToMediation(BaseAdInfo baseAdInfo) {
        // Without DSP weight data there is nothing to pass on.
        if (baseAdInfo.getDspWeightJson() == null) {
            Logger.info(TAG, "callBackDataToMediation:  jsonArray is null");
            return;
        }
        try {
            // Only listeners whose class string contains MiMoAdRewardVideoAdapter are targeted:
            // setDspWeight(JSONArray) is looked up by class name and invoked on the listener. Any
            // reflection or invocation error, including one from a null loadListener, is logged at
            // info level and ignored, so loading goes on.
            if (this.loadListener.getClass().toString().contains("MiMoAdRewardVideoAdapter")) {
                Method declaredMethod = Class.forName("com.xiaomi.ad.mediation.mimo.MediationRewardVideoLoadListener").getMethod("setDspWeight", JSONArray.class);
                declaredMethod.setAccessible(true);
                declaredMethod.invoke(this.loadListener, new Object[]{baseAdInfo.getDspWeightJson()});
            }
        } catch (Exception e) {
            Logger.info(TAG, "callBackDataToMediation:", e);
        }
    }

    /**
     * Runs on the caller's thread: directly from RewardLoadCallback and AdListLoadTask, and on the
     * main-thread executor through NotifyLoadFailedTask.
     */
    void notifyLoadFailed(DeviceSignature errorInfo) {
        Logger.error(TAG, "notifyLoadFailed error.code=" + errorInfo.getCode() + ",error.msg=" + errorInfo.getMessage());
        if (this.loadListener != null) {
            this.loadListener.onAdLoadFailed(errorInfo.getCode(), errorInfo.getMessage());
        }
    }

    /**
     * Moves list handling onto ExecutorHolder.executor instead of the thread that delivered
     * onAdsLoaded.
     */
    void handleAdList(List<BaseAdInfo> list) {
        ExecutorHolder.executor.submit(new AdListLoadTask(this, list));
    }

    /**
     * One ResourceCallback serves every download of a load. Example: with an uncached primary
     * asset and video, the first call registers the callback and the second call only starts its
     * own download.
     */
    private void startDownload(String url) {
        if (this.resourceListener == null) {
            this.resourceListener = new ResourceCallback((byte) 0);
            this.resourceCache.addListener(this.resourceListener);
        }
        this.resourceCache.download(url);
    }

    private void notifyReadyToShow() {
        MainThreadExecutor.execute(new NotifyLoadSuccessTask(this));
    }

    /**
     * Reached through NotifyLoadSuccessTask on the main-thread executor.
     */
    void notifyLoadSuccess() {
        Logger.info(TAG, "notifyLoadSuccess");
        if (this.loadListener != null) {
            this.loadListener.onAdLoadSuccess();
        }
    }

    void loadResources(BaseAdInfo baseAdInfo) {
        // Set before any download starts so ResourceCallback can match the URLs requested below.
        this.adInfo = baseAdInfo;
        String primaryAssetUrl = baseAdInfo.getPrimaryAssetUrl();
        // An empty URL counts as ready, since there is nothing to fetch.
        if (!TextUtils.isEmpty(primaryAssetUrl)) {
            String cachedPath = this.resourceCache.resolveUrl(primaryAssetUrl);
            if (TextUtils.isEmpty(cachedPath)) {
                Logger.info(TAG, "Start download resource: ", primaryAssetUrl);
                startDownload(primaryAssetUrl);
            } else {
                Logger.info(TAG, "Resource is cached: ", primaryAssetUrl);
                baseAdInfo.setPrimaryAssetPath(cachedPath);
                this.primaryAssetReady = true;
            }
        } else {
            this.primaryAssetReady = true;
        }
        String iconUrl = baseAdInfo.getIconUrl();
        if (!TextUtils.isEmpty(iconUrl)) {
            String cachedPath = this.resourceCache.resolveUrl(iconUrl);
            if (TextUtils.isEmpty(cachedPath)) {
                Logger.info(TAG, "Start download resource: ", iconUrl);
                startDownload(iconUrl);
            } else {
                Logger.info(TAG, "Resource is cached: ", iconUrl);
                baseAdInfo.setIconPath(cachedPath);
                this.iconReady = true;
            }
        } else {
            this.iconReady = true;
        }
        // The video is considered only for video material; for other ads videoReady is set so the
        // flag never blocks success. The video URL is not checked for emptiness.
        if (baseAdInfo.isVideoMaterial()) {
            String videoUrl = baseAdInfo.getVideoUrl();
            String cachedPath = this.resourceCache.resolveUrl(videoUrl);
            if (TextUtils.isEmpty(cachedPath)) {
                Logger.info(TAG, "Start download resource: ", videoUrl);
                startDownload(videoUrl);
            } else {
                Logger.info(TAG, "Resource is cached: ", videoUrl);
                baseAdInfo.setVideoPath(cachedPath);
                this.videoReady = true;
            }
        } else {
            this.videoReady = true;
        }
        // Completes the load here when no download was started; with downloads pending some flag
        // is still false, and ResourceCallback finishes later.
        tryFinishLoad();
    }

    /**
     * Used by ResourceCallback.onFailure so the failure reaches the listener through the
     * main-thread executor.
     */
    void postLoadFailed(DeviceSignature errorInfo) {
        MainThreadExecutor.execute(new NotifyLoadFailedTask(this, errorInfo));
    }
}
