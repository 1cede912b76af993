/*
 * Drives one feed ad from request to display. load resets both ready flags and enqueues a one-ad
 * request; its AdLoadCallback calls handleAdLoaded. That method stores the ad info and reports
 * request success. Then, for the primary asset and, for video ads, the video, it either takes an
 * already resolved cache path or starts a download through the shared ResourceRepository.
 * ResourceDownloadListener marks each asset ready as its download succeeds, and finishIfReady
 * posts the cached notice once both flags hold, while a failed asset download posts a load failure
 * instead. Display and teardown are delegated to the owned FeedUIController.
 */
package app.feed.impl;

import ads.dispatch.AdDispatcher;
import app.device.DeviceSignature;
import app.sdk.MainThreadExecutor;
import app.sdk.Logger;
import app.sdk.config.SdkError;
import app.sdk.network.AdRequest;
import ad.model.BaseAdInfo;
import ad.resource.AdResourceCache;
import ad.resource.ResourceRepository;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.FeedAd;

/**
 * Loads one feed ad, downloads its two assets and reports back through the load listener. The
 * resource-cached callback fires only once both primaryAssetReady and videoReady are true.
 */
public final class FeedAdImpl {

    /**
     * Set by handleAdLoaded and null until an ad arrives; getView passes it on as is, so a null
     * value becomes a render failure.
     */
    private BaseAdInfo adInfo;
    private FeedAd.FeedLoadListener loadListener;
    /**
     * Both flags are reset by load and set true either at once (asset absent, not a video ad, or
     * already cached) or by the download listener.
     */
    private boolean primaryAssetReady = false;
    private boolean videoReady = false;
    private ResourceRepository resourceManager = AdResourceCache.getInstance();
    /**
     * Held and registered with the repository only while downloads are pending; null otherwise.
     */
    private ResourceDownloadListener downloadListener;
    private FeedUIController controller = new FeedUIController();

    /**
     * One listener serves both downloads of this ad, so each callback tells the assets apart by
     * comparing the URL with the ad's two asset URLs.
     */
    public final class ResourceDownloadListener implements ResourceRepository.ResourceListener {

        private FeedAdImpl owner = FeedAdImpl.this;

        private ResourceDownloadListener() {
        }

        @Override
        public final void onSuccess(String url) {
            Logger.debug(FeedAdImpl.TAG, "Resource download successful: ", url);
            if (owner.adInfo != null) {
                // The primary asset URL sets primaryAssetReady and the primary asset path; the
                // video URL sets videoReady and the video path.
                if (TextUtils.equals(url, owner.adInfo.getPrimaryAssetUrl())) {
                    FeedAdImpl.setPrimaryAssetReady(owner, true);
                    owner.adInfo.setPrimaryAssetPath(owner.resourceManager.resolveUrl(url));
                } else if (TextUtils.equals(url, owner.adInfo.getVideoUrl())) {
                    FeedAdImpl.setVideoReady(owner, true);
                    owner.adInfo.setVideoPath(owner.resourceManager.resolveUrl(url));
                }
            }
            // Runs even for a URL matching neither asset; finishIfReady acts only once both flags
            // are true. For example, a video ad whose image and video both had to be fetched
            // reports after the second success.
            FeedAdImpl.onDownloadFinished(owner);
        }

        @Override
        public final void onFailure(String url) {
            Logger.error(FeedAdImpl.TAG, "Resource download failed: " + url);
            // Only failures of this ad's own asset URLs end the load; after posting the failure
            // the listener detaches, so results for the other asset no longer arrive.
            if (owner.adInfo != null && (TextUtils.equals(url, owner.adInfo.getPrimaryAssetUrl())
                    || TextUtils.equals(url, owner.adInfo.getVideoUrl()))) {
                FeedAdImpl.postLoadFailed(owner, new DeviceSignature(SdkError.ERROR_3000));
                owner.resourceManager.removeListener(this);
                FeedAdImpl.clearDownloadListener(owner, null);
            }
        }

    }

    public FeedAdImpl() {
    }

    /**
     * Resetting readiness on each call makes a reused instance wait for the new ad's assets before
     * reporting them cached.
     */
    public final void load(String upId, FeedAd.FeedLoadListener callback) {
        Logger.debug(TAG, "load upId=", upId);
        this.loadListener = callback;
        this.primaryAssetReady = false;
        this.videoReady = false;
        AdRequest adRequest = new AdRequest();
        // Only one ad is requested; AdLoadCallback uses the first entry of the result.
        adRequest.adCount = 1;
        adRequest.upId = upId;
        adRequest.listener = new AdLoadCallback(this);
        AdDispatcher.getInstance().enqueue(adRequest);
    }

    public final View getView() {
        // Renders the last loaded ad info; before any ad has loaded, createView reports ERROR_3001
        // and returns null.
        return controller != null ? controller.createView(adInfo) : null;
    }

    /**
     * Hands the loaded ad info to the controller, which tracks the target activity and checks
     * impressions in the container.
     */
    public final void show(Activity target, ViewGroup container, FeedAd.FeedInteractionListener listener) {
        controller.register(target, container, adInfo, listener);
    }

    public final void destroy() {
        if (controller != null) {
            controller.destroy();
        }
    }

    /**
     * The listener is added only on the first download of a batch, so primary asset and video
     * share one registration.
     */
    private void startDownload(String url) {
        if (downloadListener == null) {
            downloadListener = new ResourceDownloadListener();
            resourceManager.addListener(downloadListener);
        }
        resourceManager.download(url);
    }

    // Reports the cached resources once both downloads are done and stops listening.
    private void finishIfReady() {
        if (primaryAssetReady && videoReady) {
            postCacheNotify();
            resourceManager.removeListener(downloadListener);
            // Clearing the field makes the next startDownload register a fresh listener.
            downloadListener = null;
        }
    }

    private void postCacheNotify() {
        // The listener is reached through a CacheNotifyTask handed to MainThreadExecutor rather
        // than called inline.
        MainThreadExecutor.execute(new CacheNotifyTask(this));
    }

    private static String TAG = "FeedAdImpl";

    /**
     * Called by AdLoadCallback with the first loaded ad; onAdRequestSuccess fires before any asset
     * work, so the caller hears of the ad even if a download later fails.
     */
    public static void handleAdLoaded(FeedAdImpl impl, BaseAdInfo info) {
        impl.adInfo = info;
        if (impl.loadListener != null) {
            impl.loadListener.onAdRequestSuccess();
        }

        String url = info.getPrimaryAssetUrl();
        // An empty primary URL counts as ready at once; a non-empty one is ready now only if
        // resolveUrl already yields a cached path.
        if (!TextUtils.isEmpty(url)) {
            String path = impl.resourceManager.resolveUrl(url);
            if (TextUtils.isEmpty(path)) {
                Logger.debug(TAG, "Start download resource: ", url);
                impl.startDownload(url);
            } else {
                Logger.debug(TAG, "Resource is cached: ", url);
                info.setPrimaryAssetPath(path);
                impl.primaryAssetReady = true;
            }
        } else {
            impl.primaryAssetReady = true;
        }

        // Non-video ads count the video as ready. Example: a video ad whose image is cached but
        // whose video is not sets primaryAssetReady, starts the video download and returns; the
        // listener's onSuccess later sets videoReady and completes.
        if (info.isVideoMaterial()) {
            String videoUrl = info.getVideoUrl();
            String videoPath = impl.resourceManager.resolveUrl(videoUrl);
            if (TextUtils.isEmpty(videoPath)) {
                Logger.debug(TAG, "Start download resource: ", videoUrl);
                impl.startDownload(videoUrl);
                // videoReady is still false here, so completion is left to the download listener.
                return;
            }
            Logger.debug(TAG, "Resource is cached: ", videoUrl);
            info.setVideoPath(videoPath);
            impl.videoReady = true;
        } else {
            impl.videoReady = true;
        }
        // Reached only with the video ready; it reports now if the primary asset was cached too,
        // otherwise its download finishes the job.
        impl.finishIfReady();
    }

    /**
     * Sets videoReady to true and returns true; called by the listener after the video URL
     * succeeds.
     */
    public static boolean setVideoReady(FeedAdImpl impl, boolean b) {
        impl.videoReady = true;
        return true;
    }

    public static void onDownloadFinished(FeedAdImpl impl) {
        impl.finishIfReady();
    }

    /**
     * Sets primaryAssetReady to true and returns true; called by the listener after the primary
     * URL succeeds.
     */
    public static boolean setPrimaryAssetReady(FeedAdImpl impl, boolean b) {
        impl.primaryAssetReady = true;
        return true;
    }

    /**
     * A failure from a download callback is delivered through a LoadFailedTask on
     * MainThreadExecutor, while AdLoadCallback calls notifyLoadFailed directly.
     */
    public static void postLoadFailed(FeedAdImpl impl, DeviceSignature errorInfo) {
        MainThreadExecutor.execute(new LoadFailedTask(impl, errorInfo));
    }

    /**
     * Does nothing when load set no listener.
     */
    public static void notifyLoadFailed(FeedAdImpl impl, DeviceSignature errorInfo) {
        if (impl.loadListener != null) {
            impl.loadListener.onAdLoadFailed(errorInfo.getCode(), errorInfo.getMessage());
        }
    }

    public static void notifyResourceCached(FeedAdImpl impl) {
        if (impl.loadListener != null) {
            impl.loadListener.onAdResourceCached();
        }
    }

    public static ResourceRepository getResourceManager(FeedAdImpl impl) {
        return impl.resourceManager;
    }

    public static BaseAdInfo getAdInfo(FeedAdImpl impl) {
        return impl.adInfo;
    }

    /**
     * Clears the held listener so that a later startDownload registers a new one.
     */
    public static ResourceDownloadListener clearDownloadListener(FeedAdImpl impl, ResourceDownloadListener oldListener) {
        impl.downloadListener = null;
        return null;
    }

}
