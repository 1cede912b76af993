/*
 * Loads one splash ad and shows it in a caller's container. loadAndShow clears the container on
 * the main thread and enqueues a one-ad request; SplashLoadCallback routes errors to onLoadFailed
 * and lists to handleAdList. Only the first ad's primary asset is needed: a cached copy goes
 * straight to notifyLoadSuccess, otherwise a SplashResourceCallback bound to that ad waits for the
 * download. Success fires onAdLoaded and hands the ad to the SplashAdUIController, which renders
 * it on the main thread.
 */
package ad.splash.impl;

import app.sdk.Logger;
import app.sdk.MainThreadExecutor;
import app.sdk.config.SdkError;
import ads.dispatch.AdDispatcher;
import ad.model.BaseAdInfo;
import ad.resource.AdResourceCache;
import ad.resource.ResourceRepository;
import app.device.DeviceSignature;
import app.sdk.network.AdRequest;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.SplashAd;

import java.util.List;

/**
 * 开屏广告对外实现类
 */
public final class SplashAdImpl {
    /**
     * Set by loadAndShow and may be null; each callback path checks it.
     */
    private SplashAd.SplashAdListener listener;
    private ResourceRepository resourceCache = AdResourceCache.getInstance();
    /**
     * Package-visible for RemoveSplashViewsTask; the same container is later given to the UI
     * controller.
     */
    ViewGroup container;
    /**
     * Non-null only while a primary asset download is pending.
     */
    private SplashResourceCallback resourceCallback;
    /**
     * One controller per instance, reused by every load.
     */
    private SplashAdUIController uiController = new SplashAdUIController();

    /**
     * Releases the UI controller: its feedback handler, the views in its container, and the
     * pending time guard; and drops a pending download's listener.
     */
    public final void destroy() {
        Logger.info("SplashAdImpl", "destroy");
        if (this.uiController != null) {
            this.uiController.release();
        }
        this.resourceCache.removeListener(this.resourceCallback);
        this.resourceCallback = null;
    }

    public final void loadAndShow(ViewGroup viewGroup, String upId, SplashAd.SplashAdListener splashAdListener) {
        Logger.info("SplashAdImpl", "loadAndShow upId=", upId);
        this.container = viewGroup;
        // Posted instead of run here so the views are removed on the main thread; the task reads
        // container when it runs.
        MainThreadExecutor.execute(new RemoveSplashViewsTask(this));
        this.listener = splashAdListener;
        AdRequest adRequest = new AdRequest();
        adRequest.adCount = 1;
        adRequest.upId = upId;
        adRequest.listener = new SplashLoadCallback(this);
        AdDispatcher.getInstance().enqueue(adRequest);
    }

    /**
     * Bound to one ad, so it reacts only to that ad's primary asset URL and ignores other
     * repository results. After the first matching result it unregisters itself and clears the
     * owner's field.
     */
    public final class SplashResourceCallback implements ResourceRepository.ResourceListener {
        private SplashAdImpl owner;
        private BaseAdInfo info;

        private SplashResourceCallback(BaseAdInfo baseAdInfo) {
            this.owner = SplashAdImpl.this;
            this.info = baseAdInfo;
        }

        /**
         * The byte parameter is unused; it only delegates to the private constructor.
         */
        public SplashResourceCallback(BaseAdInfo baseAdInfo, byte b) {
            this(baseAdInfo);
        }

        @Override
        public final void onSuccess(String url) {
            Logger.info("SplashAdImpl", "Resource download successful: ", url);
            if (this.info != null && TextUtils.equals(url, this.info.getPrimaryAssetUrl())) {
                // The path is resolved again from the repository now that the download is done.
                this.info.setPrimaryAssetPath(this.owner.resourceCache.resolveUrl(url));
                this.owner.onResourceReady(this.info);
                this.owner.resourceCache.removeListener(this);
                this.owner.resourceCallback = null;
            }
        }

        @Override
        public final void onFailure(String url) {
            Logger.error("SplashAdImpl", "Resource download failed: " + url);
            if (this.info != null && TextUtils.equals(url, this.info.getPrimaryAssetUrl())) {
                this.owner.notifyLoadFailed(new DeviceSignature(SdkError.ERROR_3000));
                this.owner.resourceCache.removeListener(this);
                this.owner.resourceCallback = null;
            }
        }
    }

    private void onResourceReady(BaseAdInfo baseAdInfo) {
        notifyLoadSuccess(baseAdInfo);
    }

    /**
     * Entry point for SplashLoadCallback.onError.
     */
    void onLoadFailed(DeviceSignature errorInfo) {
        notifyLoadFailed(errorInfo);
    }

    /**
     * Runs on whatever thread delivered the list. A null or empty list fails with ERROR_2001, and
     * any ads after the first are ignored.
     */
    void handleAdList(List<BaseAdInfo> list) {
        if (list == null || list.size() == 0) {
            notifyLoadFailed(new DeviceSignature(SdkError.ERROR_2001));
            return;
        }
        BaseAdInfo baseAdInfo = list.get(0);
        String primaryAssetUrl = baseAdInfo.getPrimaryAssetUrl();
        String cachedPath = this.resourceCache.resolveUrl(primaryAssetUrl);
        if (TextUtils.isEmpty(cachedPath)) {
            Logger.info("SplashAdImpl", "Start download resource: ", primaryAssetUrl);
            // The listener is registered before download is called, so a result reported during or
            // right after that call is not missed.
            this.resourceCallback = new SplashResourceCallback(baseAdInfo, (byte) 0);
            this.resourceCache.addListener(this.resourceCallback);
            this.resourceCache.download(primaryAssetUrl);
            return;
        }
        Logger.info("SplashAdImpl", "Resource is cached: ", primaryAssetUrl);
        baseAdInfo.setPrimaryAssetPath(cachedPath);
        notifyLoadSuccess(baseAdInfo);
    }

    /**
     * onAdLoaded comes before showAd; showAd posts rendering to the main thread, so onAdShow or a
     * render failure arrives later.
     */
    private void notifyLoadSuccess(BaseAdInfo baseAdInfo) {
        if (this.listener != null) {
            this.listener.onAdLoaded();
        }
        this.uiController.showAd(baseAdInfo, this.container, this.listener);
    }

    /**
     * Logs the error and forwards its code and message; used for request, empty-list and download
     * failures.
     */
    private void notifyLoadFailed(DeviceSignature errorInfo) {
        Logger.error("SplashAdImpl", "notifyLoadFailed error.code=" + errorInfo.getCode() + ",error.msg=" + errorInfo.getMessage());
        if (this.listener != null) {
            this.listener.onAdLoadFailed(errorInfo.getCode(), errorInfo.getMessage());
        }
    }
}
