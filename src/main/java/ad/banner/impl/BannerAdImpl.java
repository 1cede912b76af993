/*
 * Loads one banner ad, shows it in a caller's container and refreshes it on a timer. loadAd
 * enqueues a request whose BannerAdLoadCallback hands results to HandleAdListTask on a background
 * executor. That task takes the first ad, resolves or downloads its primary asset, stores it as
 * currentAd and notifies the load listener on the main thread. showAd renders currentAd and
 * registers ActivityLifecycleListener once. The first onAdShow sets the refresh count and
 * interval, after which RefreshTask reloads on the main handler while the activity is resumed; a
 * refreshed ad goes to refreshedAd, then to currentAd once rendered.
 */
package ad.banner.impl;

import ads.dispatch.AdDispatcher;
import ad.model.BaseAdInfo;
import ad.resource.AdResourceCache;
import ad.resource.ResourceRepository;
import app.sdk.diagnosis.AdEventReporter;
import app.sdk.AppContext;
import app.sdk.ExecutorHolder;
import app.sdk.MainThreadExecutor;
import app.sdk.Logger;
import app.sdk.ViewEventInfo;
import app.sdk.config.SdkError;
import app.device.DeviceSignature;
import app.sdk.network.AdRequest;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.BannerAd.BannerInteractionListener;
import com.miui.zeus.mimo.sdk.BannerAd.BannerLoadListener;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONArray;

/**
 * BannerAd实现，该类封装内部刷新逻辑，UI逻辑
 *
 */
public final class BannerAdImpl {

    private static final String TAG = "BannerAdImpl";

    /**
     * 曝光率默认值
     */
    private static final double SHOW_RATE_DEFAULT = 0.2;

    /**
     * Event reporter
     */
    private AdEventReporter<BaseAdInfo> eventReporter;
    /**
     * Banner UI controller.
     */
    private BannerUIController uiController;
    /**
     * Resource manager
     */
    private ResourceRepository resourceManager;
    /**
     * Main handler
     */
    private Handler handler;
    /**
     * Ad unit id
     */
    private String adUnitId;
    /**
     * Activity
     */
    private Activity activity;
    /**
     * Load listener
     */
    private BannerLoadListener loadListener;
    /**
     * Resource download callback
     */
    private ResourceDownloadCallback resourceCallback;
    /**
     * Current ad info
     */
    private BaseAdInfo currentAd;
    /**
     * Refreshed ad info
     */
    private BaseAdInfo refreshedAd;
    /**
     * Container
     */
    private ViewGroup container;
    /**
     * Interaction listener
     */
    private InteractionForwarder interactionListener;
    /**
     * Lifecycle callbacks.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * The first show
     */
    private boolean firstShow = true;
    /**
     * Resume flag
     */
    private boolean resumed = true;
    /**
     * Lifecycle listener added
     */
    private boolean lifecycleRegistered = false;
    /**
     * Refresh task.
     */
    private RefreshTask refreshTask;
    /**
     * Refresh count
     */
    private int refreshCount;
    /**
     * Refresh interval
     */
    private long refreshInterval;

    /**
     * Takes the context and main handler from AppContext and the shared resource cache from
     * AdResourceCache. One RefreshTask is made here and reused for every post, so
     * removeCallbacks(refreshTask) anywhere cancels whatever round is pending.
     */
    public BannerAdImpl() {
        final Context context = AppContext.getContext();
        eventReporter = new AdEventReporter<>(context, "mimosdk_adfeedback");
        uiController = new BannerUIController(context, eventReporter);
        resourceManager = AdResourceCache.getInstance();
        handler = AppContext.getMainHandler();
        refreshTask = new RefreshTask((byte) 0);
    }

    /**
     * Load ad
     *
     * @param adUnitId adUnitId
     * @param listener BannerLoadListener
     */
    public final void loadAd(String adUnitId, BannerLoadListener listener) {
        Logger.info(TAG, "load ad");
        this.loadListener = listener;
        // adUnitId is kept so that refreshAd can send later requests for the same unit.
        this.adUnitId = adUnitId;

        final AdRequest request = new AdRequest();
        request.adCount = 1;
        request.upId = this.adUnitId;
        // This callback reports errors straight to the load listener and sends the ad list on to
        // HandleAdListTask on the background executor.
        request.listener = new BannerAdLoadCallback(this);
        AdDispatcher.getInstance().enqueue(request);
    }

    /**
     * Show ad
     *
     * @param activity      activity of the container
     * @param container     ad should be shown
     * @param apiInteractor BannerAd.BannerInteractionListener
     */
    public final void showAd(Activity activity,
                             ViewGroup container,
                             BannerInteractionListener apiInteractor) {
        if (container == null) {
            Logger.error(TAG, "showAd failed, container can not be null");
        }
        Logger.info(TAG, "showAd");
        this.activity = activity;
        this.container = container;
        this.interactionListener = new InteractionForwarder(apiInteractor);
        // currentAd stays null until a load has succeeded; whatever it holds at this moment is
        // what uiController renders.
        uiController.show(currentAd, this.container, this.interactionListener);

        // Listen to all lifecycle changes
        if (!lifecycleRegistered) {
            lifecycleRegistered = true;
            final Application application = AppContext.getApplication();
            if (application == null) {
                Logger.error(TAG, "registerActivityLifecycleCallbacks application == null");
                return;
            }
            // The lifecycle listener matches this activity instance, not others of its class.
            final String activityName = this.activity.getClass().getCanonicalName();
            // The listener is created once and kept in a field, so destroy can unregister this
            // same instance.
            if (null == lifecycleCallbacks) {
                lifecycleCallbacks = new ActivityLifecycleListener(this, activityName);
            }
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    /**
     * Destroy ad
     */
    public final void destroy() {
        // Releases the UI, drops a pending download's listener, unregisters lifecycle callbacks
        // when they exist, and cancels the pending refresh.
        uiController.release();
        // Dropping the download listener keeps a later download result from reaching the load
        // listener after destroy.
        resourceManager.removeListener(resourceCallback);

        // unRegisterActivityLifecycleCallbacks
        final Application application = AppContext.getApplication();
        if (application == null) {
            Logger.error(TAG, "unRegisterActivityLifecycleCallbacks application == null");
        } else {
            if (lifecycleCallbacks != null) {
                application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            }
        }

        // This cancels only a pending post; a round that is already running finishes, and it
        // reposts only while resumed is true.
        handler.removeCallbacks(refreshTask);
    }

    /**
     * Refresh task
     */
    public final class RefreshTask implements Runnable {

        private RefreshTask() {
            super();
        }

        /**
         * Delegates to the private constructor; the byte value is not used.
         */
        public RefreshTask(byte unused) {
            this();
        }

        @Override
        public final void run() {
            try {
                // Removing itself first drops any duplicate post, so at most one round stays
                // queued after this one.
                handler.removeCallbacks(this);
                // A count or interval of zero or less ends the cycle, and nothing is posted again
                // until scheduleRefresh finds both positive.
                if (refreshCount > 0 && refreshInterval > 0) {
                    // shouldRefresh passes the UI controller's show rate and SHOW_RATE_DEFAULT
                    // (0.2) to ViewEventInfo.check, and that result alone decides whether this
                    // round fetches an ad.
                    if (shouldRefresh(BannerAdImpl.this)) {
                        Logger.info(TAG, "need updateLoadAd");
                        refreshAd(BannerAdImpl.this);
                        // The count drops only on rounds that request an ad. With count 1, the
                        // round refreshes, drops it to 0 and still reposts, and the next round
                        // does nothing.
                        refreshCount--;
                    } else {
                        Logger.info(TAG, "not need updateLoadAd");
                    }
                    // The next round is posted whether this one refreshed or not; a refreshed ad's
                    // show replaces it with one at that ad's interval.
                    if (BannerAdImpl.this.resumed) {
                        handler.postDelayed(refreshTask, refreshInterval);
                    }
                }
            } catch (Exception e) {
                // 严重错误，不做下面操作
            }
        }

    }

    /**
     * Static accessors like this one let the listener, callback and task classes of this package
     * read and write private state; each setter returns the value it stores.
     */
    public static int setRefreshCount(BannerAdImpl bannerAd, int refreshCount) {
        return bannerAd.refreshCount = refreshCount;
    }

    public static long setRefreshInterval(BannerAdImpl bannerAd, long refreshInterval) {
        return bannerAd.refreshInterval = refreshInterval;
    }

    public static ResourceDownloadCallback clearResourceCallback(BannerAdImpl bannerAd,
                                                                 ResourceDownloadCallback resourceCallback) {
        bannerAd.resourceCallback = null;
        return null;
    }

    public static BannerLoadListener getLoadListener(BannerAdImpl bannerAd) {
        return bannerAd.loadListener;
    }

    /**
     * Passes the ad's DSP weight array by reflection to the load listener, but only when the
     * listener's class name contains the given adapter name. A reflection failure is logged and
     * ignored, so the load goes on.
     */
    public static void callBackToMediation(BannerAdImpl bannerAd, BaseAdInfo ad) {
        if (ad.getDspWeightJson() == null) {
            Logger.info(TAG, "callBackDataToMediation:  jsonArray is null");
            return;
        }
        try {
            //BannerNewAdapter
            if (bannerAd.loadListener.getClass().toString().contains("MiMoAdBannerNewAdapter")) {
                Class clazz = Class.forName("com.xiaomi.ad.mediation.mimo.MediationBannerAdLoadListener");
                Method setDspWeight = clazz.getMethod("setDspWeight", JSONArray.class);
                setDspWeight.setAccessible(true);
                setDspWeight.invoke(bannerAd.loadListener, ad.getDspWeightJson());
            }
        } catch (Exception e) {
            Logger.info(TAG, "callBackDataToMediation:", e);
        }
    }

    /**
     * The error's code and message are read before the listener check, so error must not be null;
     * a missing listener only skips the callback.
     */
    public static void notifyLoadFailed(BannerAdImpl bannerAd, DeviceSignature error) {
        Logger.error(TAG, "notifyLoadFailederrorCode=" + error.getCode() + ",errorMsg=" + error.getMessage());
        BannerLoadListener loadListener = bannerAd.loadListener;
        if (loadListener != null) {
            loadListener.onAdLoadFailed(error.getCode(), error.getMessage());
        }
    }

    /**
     * Moves handling of the ad list off the calling thread onto the shared executor.
     */
    public static void submitAdList(BannerAdImpl bannerAd, List<BaseAdInfo> adList) {
        ExecutorHolder.executor.submit(new HandleAdListTask(bannerAd, adList));
    }

    /**
     * currentAd is set on the calling thread before the listener is told on the main thread, so a
     * showAd called from onBannerAdLoadSuccess finds the ad in place.
     */
    private void callBackLoadSuccess(final BaseAdInfo ad) {
        currentAd = ad;
        MainThreadExecutor.execute(new NotifyLoadSuccessTask(this));
    }

    public static boolean setResumed(BannerAdImpl bannerAd, boolean resumed) {
        return bannerAd.resumed = resumed;
    }

    public static ResourceRepository getResourceManager(BannerAdImpl bannerAd) {
        return bannerAd.resourceManager;
    }

    /**
     * A path from resolveUrl means the asset is cached, and the load finishes at once; a null or
     * empty path counts as not cached. In that case the listener is registered before download
     * starts, so a completion for this URL is not missed.
     */
    public static void cacheAndDownloadResource(BannerAdImpl bannerAd, BaseAdInfo ad) {
        final String url = ad.getPrimaryAssetUrl();
        final String filePath = bannerAd.resourceManager.resolveUrl(url);
        if (!TextUtils.isEmpty(filePath)) {
            Logger.info(TAG, "Resource is cached: ", url);
            ad.setPrimaryAssetPath(filePath);
            bannerAd.callBackLoadSuccess(ad);
            return;
        }
        Logger.info(TAG, "Start download resource: ", url);
        bannerAd.resourceCallback = bannerAd.new ResourceDownloadCallback(ad, (byte) 0);
        bannerAd.resourceManager.addListener(bannerAd.resourceCallback);
        bannerAd.resourceManager.download(url);
    }

    /**
     * Unlike notifyLoadFailed, this posts the report to the main thread.
     */
    public static void postLoadFailure(BannerAdImpl bannerAd, final DeviceSignature error) {
        MainThreadExecutor.execute(new NotifyLoadFailTask(bannerAd, error));
    }

    /**
     * refreshedAd is kept apart from currentAd until onRenderSuccess promotes it, so a failed
     * render leaves currentAd as it was.
     */
    private void updateAdView(BaseAdInfo ad) {
        Logger.info(TAG, "updateAdView");
        this.refreshedAd = ad;
        uiController.update(ad);
    }

    public static boolean setFirstShow(BannerAdImpl bannerAd, boolean firstShow) {
        return bannerAd.firstShow = false;
    }

    public static Activity getActivity(BannerAdImpl bannerAd) {
        return bannerAd.activity;
    }

    public static Handler getHandler(BannerAdImpl bannerAd) {
        return bannerAd.handler;
    }

    public static void notifyLoadSuccess(BannerAdImpl bannerAd, BaseAdInfo ad) {
        bannerAd.callBackLoadSuccess(ad);
    }

    public static int getRefreshCount(BannerAdImpl bannerAd) {
        return bannerAd.refreshCount;
    }

    /**
     * The refresh counterpart of cacheAndDownloadResource. A cached asset updates the view at
     * once. Otherwise an UpdateResourceCallback matched on this URL updates the view when the
     * download succeeds, and a failed download leaves the shown ad in place.
     */
    public static void updateAdWithResource(BannerAdImpl bannerAd, BaseAdInfo ad) {
        final String url = ad.getPrimaryAssetUrl();
        final String filePath = bannerAd.resourceManager.resolveUrl(url);
        if (!TextUtils.isEmpty(filePath)) {
            Logger.info(TAG, "Resource is cached: ", url);
            ad.setPrimaryAssetPath(filePath);
            bannerAd.updateAdView(ad);
            return;
        }
        Logger.info(TAG, "Start download resource: ", url);
        bannerAd.resourceCallback = bannerAd.new ResourceDownloadCallback(ad, (byte) 0);
        bannerAd.resourceManager.addListener(new UpdateResourceCallback(bannerAd, url, ad));
        bannerAd.resourceManager.download(url);
    }

    public static long getRefreshInterval(BannerAdImpl bannerAd) {
        return bannerAd.refreshInterval;
    }

    public static void refreshAdView(BannerAdImpl bannerAd, BaseAdInfo ad) {
        bannerAd.updateAdView(ad);
    }

    public static BaseAdInfo setCurrentAd(BannerAdImpl bannerAd, BaseAdInfo ad) {
        return bannerAd.currentAd = ad;
    }

    public static boolean shouldRefresh(BannerAdImpl bannerAd) {
        return ViewEventInfo.check(bannerAd.uiController.getShowRate(), SHOW_RATE_DEFAULT);
    }

    /**
     * Reuses the unit id from loadAd. Results go to UpdateLoadCallback, which only logs errors, so
     * a failed refresh keeps the current banner.
     */
    public static void refreshAd(BannerAdImpl bannerAd) {
        Logger.info(TAG, "updateLoadAd");
        final AdRequest request = new AdRequest();
        request.adCount = 1;
        request.upId = bannerAd.adUnitId;
        request.listener = new UpdateLoadCallback(bannerAd);
        AdDispatcher.getInstance().enqueue(request);
    }

    /**
     * Returns the count from before the decrement, as postfix -- does.
     */
    public static int decrementRefreshCount(BannerAdImpl bannerAd) {
        return bannerAd.refreshCount--;
    }

    public static boolean isResumed(BannerAdImpl bannerAd) {
        return bannerAd.resumed;
    }

    public static RefreshTask getRefreshTask(BannerAdImpl bannerAd) {
        return bannerAd.refreshTask;
    }

    /**
     * Posts only when an ad is loaded and both count and interval are positive, in place of any
     * earlier post. The interval is in milliseconds, so 30000 delays the refresh by 30 s.
     */
    public static void scheduleRefresh(BannerAdImpl bannerAd) {
        // Removing first keeps only one round pending, so a resume right after a show does not
        // queue two.
        bannerAd.handler.removeCallbacks(bannerAd.refreshTask);
        if (bannerAd.currentAd != null && bannerAd.refreshCount > 0 && bannerAd.refreshInterval > 0) {
            bannerAd.handler.postDelayed(bannerAd.refreshTask, bannerAd.refreshInterval);
        }
    }

    public static boolean isFirstShow(BannerAdImpl bannerAd) {
        return bannerAd.firstShow;
    }

    public static BaseAdInfo getCurrentAd(BannerAdImpl bannerAd) {
        return bannerAd.currentAd;
    }

    public static BaseAdInfo getRefreshedAd(BannerAdImpl bannerAd) {
        return bannerAd.refreshedAd;
    }

    /**
     * Wraps the app's interaction listener so that each event is logged and forwarded when a
     * listener exists; onAdShow and onRenderSuccess also drive the refresh state.
     */
    public final class InteractionForwarder implements BannerInteractionListener {

        /**
         * Owner.
         */
        private BannerAdImpl owner;
        /**
         * Listener
         */
        private BannerInteractionListener delegate;

        public InteractionForwarder(BannerInteractionListener listener) {
            this.owner = BannerAdImpl.this;
            this.delegate = listener;
        }

        @Override
        public final void onAdClick() {
            Logger.info(TAG, "onAdClick");
            if (delegate != null) {
                delegate.onAdClick();
            }
        }

        @Override
        public final void onAdDismiss() {
            Logger.info(TAG, "onAdDismiss");
            if (delegate != null) {
                delegate.onAdDismiss();
            }
        }

        @Override
        public final void onAdShow() {
            Logger.info(TAG, "onAdShow");
            if (delegate != null) {
                delegate.onAdShow();
            }
            // Update refresh info
            if (BannerAdImpl.isFirstShow(owner)) {
                // Only the first show takes the refresh count, from getCarouselLimit(), so that value
                // is the total budget. Later shows take only the interval from the refreshed ad.
                BannerAdImpl.setFirstShow(owner, false);
                if (BannerAdImpl.getCurrentAd(owner) != null) {
                    final BaseAdInfo ad = BannerAdImpl.getCurrentAd(owner);
                    // Example: an ad with carousel limit 5 and refresh interval 30000 gives up to
                    // five refresh requests, each at least 30 s after the previous post, while the
                    // activity is resumed.
                    BannerAdImpl.setRefreshCount(owner, ad.getCarouselLimit());
                    BannerAdImpl.setRefreshInterval(owner, ad.getRefreshInterval());
                }
            } else {
                if (BannerAdImpl.getRefreshedAd(owner) != null) {
                    final BaseAdInfo ad = BannerAdImpl.getRefreshedAd(owner);
                    BannerAdImpl.setRefreshInterval(owner, ad.getRefreshInterval());
                }
            }
            // Each show restarts the wait, so the next refresh comes one full interval after this
            // show.
            BannerAdImpl.scheduleRefresh(owner);
        }

        @Override
        public final void onRenderFail(int errorCode, String errorMsg) {
            Logger.error(TAG, "onRenderFail code=" + errorCode + ",errorMsg=" + errorMsg);
            if (delegate != null) {
                delegate.onRenderFail(errorCode, errorMsg);
            }
        }

        @Override
        public final void onRenderSuccess() {
            Logger.info(TAG, "onRenderSuccess");
            // The refreshed ad becomes the current ad
            if (BannerAdImpl.getRefreshedAd(owner) != null) {
                BannerAdImpl.setCurrentAd(owner, BannerAdImpl.getRefreshedAd(owner));
            }
            if (delegate != null) {
                delegate.onRenderSuccess();
            }
        }
    }

    /**
     * Listens for the download of the first load's asset. It acts only on its own ad's URL, then
     * removes itself and clears resourceCallback so that destroy has nothing left to remove.
     */
    public final class ResourceDownloadCallback implements ResourceRepository.ResourceListener {

        /**
         * Ad info
         */
        private BaseAdInfo ad;
        /**
         * Owner.
         */
        private BannerAdImpl owner;

        private ResourceDownloadCallback(BaseAdInfo ad) {
            this.owner = BannerAdImpl.this;
            this.ad = ad;
        }

        public ResourceDownloadCallback(BaseAdInfo ad, byte unused) {
            this(ad);
        }

        @Override
        public final void onSuccess(String adUrl) {
            Logger.info(TAG, "Resource download successful: ", adUrl);
            // Other downloads share the repository's listener list, so events for other URLs are
            // ignored here.
            if (ad != null && TextUtils.equals(adUrl, ad.getPrimaryAssetUrl())) {
                ad.setPrimaryAssetPath(BannerAdImpl.getResourceManager(owner).resolveUrl(adUrl));
                BannerAdImpl.notifyLoadSuccess(owner, ad);
                BannerAdImpl.getResourceManager(owner).removeListener(this);
                BannerAdImpl.clearResourceCallback(owner, null);
            }
        }

        @Override
        public final void onFailure(String adUrl) {
            Logger.error(TAG, "Resource download failed: " + adUrl);
            if (ad != null && TextUtils.equals(adUrl, ad.getPrimaryAssetUrl())) {
                // A download failure is reported as ERROR_3000 on the main thread.
                BannerAdImpl.postLoadFailure(owner, new DeviceSignature(SdkError.ERROR_3000));
                BannerAdImpl.getResourceManager(owner).removeListener(this);
                BannerAdImpl.clearResourceCallback(owner, null);
            }
        }
    }

}
