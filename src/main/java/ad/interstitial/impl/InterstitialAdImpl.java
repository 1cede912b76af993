/*
 * Loads one interstitial ad and hands it to the UI for showing. loadAd resets the state and
 * enqueues a one-ad request; AdRequestCallback and AdListLoadTask bring the answer back, and
 * prepareResources takes each asset from the resource cache or starts a download. Three flags,
 * primary, video and icon, track readiness; whichever path sets the last one, inline or through
 * the shared ResourceListener, reaches finishLoadIfReady, which posts CacheReportTask and detaches
 * the listener. A failed asset posts LoadFailTask instead, and showAd passes the stored ad to
 * InterstitialUIController.
 */
package ad.interstitial.impl;

import ads.dispatch.AdDispatcher;
import ad.model.BaseAdInfo;
import ad.resource.AdResourceCache;
import ad.resource.ResourceRepository;
import app.device.DeviceSignature;
import app.sdk.ExecutorHolder;
import app.sdk.MainThreadExecutor;
import app.sdk.Logger;
import app.sdk.config.SdkError;
import app.sdk.network.AdRequest;

import android.app.Activity;
import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.InterstitialAd;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONArray;

public final class InterstitialAdImpl {
   /**
    * Replaced on every loadAd; the notify methods skip their callback while it is null.
    */
   private InterstitialAd.InterstitialAdLoadListener loadListener;
   /**
    * Readiness flags of the current load, cleared by loadAd; success is posted only when all three
    * are true.
    */
   private boolean mainReady = false;
   private boolean videoReady = false;
   private boolean iconReady = false;
   /**
    * The ad stored by the last prepareResources; showAd displays it and download results fill in
    * its local paths.
    */
   private BaseAdInfo adInfo;
   /**
    * At most one listener is registered per impl at a time; null whenever none is registered.
    */
   private ResourceListener resourceListener;
   /**
    * Shared cache instance; a null or empty path from resolveUrl is treated as not yet cached.
    */
   private ResourceRepository resourceCache = AdResourceCache.getInstance();
   private InterstitialUIController uiController = new InterstitialUIController();

   /**
    * Unlike loadAd, this keeps the readiness flags and the stored ad.
    */
   public final void destroy() {
      this.uiController.destroy();
      this.resourceCache.removeListener(this.resourceListener);
      this.resourceListener = null;
   }

   /**
    * Shows the ad last stored by prepareResources; before any ad is stored, adInfo is null and the
    * controller reports a render failure.
    */
   public final void showAd(Activity activity, InterstitialAd.InterstitialAdInteractionListener listener) {
      this.uiController.showAd(activity, this.adInfo, listener);
   }

   public final void loadAd(String upId, InterstitialAd.InterstitialAdLoadListener listener) {
      // Clearing these first means readiness left from an earlier ad cannot count toward this one.
      this.mainReady = false;
      this.videoReady = false;
      this.iconReady = false;
      // A listener left by the last load (a download still pending) holds that ad, so it goes.
      this.resourceCache.removeListener(this.resourceListener);
      this.resourceListener = null;
      this.loadListener = listener;
      AdRequest request = new AdRequest();
      request.adCount = 1;
      request.upId = upId;
      request.listener = new AdRequestCallback(this);
      AdDispatcher.getInstance().enqueue(request);
   }

   public static void notifyAdRequestSuccess(InterstitialAdImpl impl) {
      Logger.info("InterstitialAdImpl", "notifyAdRequestSuccess");
      if (impl.loadListener != null) {
         impl.loadListener.onAdRequestSuccess();
      }

   }

   /**
    * Shared by dispatcher errors, the empty-list case and LoadFailTask; it unpacks the code and
    * message for the listener.
    */
   public static void notifyAdLoadFailed(InterstitialAdImpl impl, DeviceSignature error) {
      if (impl.loadListener != null) {
         impl.loadListener.onAdLoadFailed(error.getCode(), error.getMessage());
      }

   }

   // Hands the DSP weights to the mediation adapter through reflection.
   public static void callBackDataToMediation(InterstitialAdImpl impl, BaseAdInfo info) {
      // Without weights nothing is passed and the listener is left alone.
      if (info.getDspWeightJson() == null) {
         Logger.info("InterstitialAdImpl", "callBackDataToMediation:  jsonArray is null");
      } else {
         try {
            // Only a listener whose class name contains one of the two adapter names gets the
            // call. The setter is looked up by name on a separately loaded class and invoked on
            // the listener, so a missing class or method, or a null listener, ends in the catch
            // and is only logged.
            if (impl.loadListener.getClass().toString().contains("MiMoAdFullScreenInterstitialAdapter") || impl.loadListener.getClass().toString().contains("MiMoAdInterstitialAdapter")) {
               Method method = Class.forName("com.xiaomi.ad.mediation.mimo.MediationInterstitialAdLoadListener").getMethod("setDspWeight", JSONArray.class);
               method.setAccessible(true);
               method.invoke(impl.loadListener, info.getDspWeightJson());
            }
         } catch (Exception e) {
            Logger.info("InterstitialAdImpl", "callBackDataToMediation:", e);
         }

      }
   }

   public static void loadAdList(InterstitialAdImpl impl, List adList) {
      ExecutorHolder.executor.submit(new AdListLoadTask(impl, adList));
   }

   public static void prepareResources(InterstitialAdImpl impl, BaseAdInfo info) {
      // Stored first, because startResourceDownload builds its listener around adInfo. Each asset
      // then either takes its cached path and sets its flag, or starts a download and waits for
      // ResourceListener to set it.
      impl.adInfo = info;
      String primaryUrl = info.getPrimaryAssetUrl();
      String primaryPath = impl.resourceCache.resolveUrl(primaryUrl);
      if (!TextUtils.isEmpty(primaryPath)) {
         Logger.info("InterstitialAdImpl", "Resource is cached: ", primaryUrl);
         info.setPrimaryAssetPath(primaryPath);
         impl.mainReady = true;
      } else {
         Logger.info("InterstitialAdImpl", "Start download resource: ", primaryUrl);
         impl.startResourceDownload(primaryUrl);
      }

      // A video ad also needs the video and, if it has one, the icon; an empty icon URL counts as
      // ready. A non-video ad needs only the primary asset, so the other two flags are set at
      // once.
      if (info.isVideoMaterial()) {
         String videoUrl = info.getVideoUrl();
         String videoPath = impl.resourceCache.resolveUrl(videoUrl);
         if (!TextUtils.isEmpty(videoPath)) {
            Logger.info("InterstitialAdImpl", "Resource is cached: ", videoUrl);
            info.setVideoPath(videoPath);
            impl.videoReady = true;
         } else {
            Logger.info("InterstitialAdImpl", "Start download resource: ", videoUrl);
            impl.startResourceDownload(videoUrl);
         }

         String iconUrl = info.getIconUrl();
         if (!TextUtils.isEmpty(iconUrl)) {
            String iconPath = impl.resourceCache.resolveUrl(iconUrl);
            if (TextUtils.isEmpty(iconPath)) {
               Logger.info("InterstitialAdImpl", "Start download resource: ", iconUrl);
               impl.startResourceDownload(iconUrl);
            } else {
               Logger.info("InterstitialAdImpl", "Resource is cached: ", iconUrl);
               info.setIconPath(iconPath);
               impl.iconReady = true;
            }
         } else {
            impl.iconReady = true;
         }
      } else {
         impl.videoReady = true;
         impl.iconReady = true;
      }

      // Example: an image ad whose primary asset is cached has all three flags true here, so
      // success is posted at once; with any download pending this call does nothing and the
      // listener calls it again later.
      impl.finishLoadIfReady();
   }

   private void startResourceDownload(String url) {
      // One listener per load is registered and shared by all of its downloads. It is removed once
      // all flags are set or once an asset fails.
      if (this.resourceListener == null) {
         this.resourceListener = new ResourceListener(this.adInfo, (byte)0);
         this.resourceCache.addListener(this.resourceListener);
      }

      this.resourceCache.download(url);
   }

   private void finishLoadIfReady() {
      // The first call that sees all three flags posts success and detaches the listener; it is
      // called after prepareResources and after each successful download.
      if (this.mainReady && this.videoReady && this.iconReady) {
         this.reportLoadSuccess();
         this.resourceCache.removeListener(this.resourceListener);
         this.resourceListener = null;
      }

   }

   public static void onResourceDownloadDone(InterstitialAdImpl impl) {
      impl.finishLoadIfReady();
   }

   public static void reportLoadFailure(InterstitialAdImpl impl, DeviceSignature error) {
      // Failure is delivered through MainThreadExecutor rather than called directly on the current
      // thread.
      MainThreadExecutor.execute(new LoadFailTask(impl, error));
   }

   private void reportLoadSuccess() {
      MainThreadExecutor.execute(new CacheReportTask(this));
   }

   /**
    * Used by the inner listener after it removes itself; the field is nulled whatever is passed,
    * and null is returned.
    */
   public static ResourceListener clearResourceListener(InterstitialAdImpl impl, ResourceListener listener) {
      impl.resourceListener = null;
      return null;
   }

   public static BaseAdInfo getAdInfo(InterstitialAdImpl impl) {
      return impl.adInfo;
   }

   public static ResourceRepository getResourceCache(InterstitialAdImpl impl) {
      return impl.resourceCache;
   }

   /**
    * These mark helpers set their flag to true whatever is passed and return true.
    */
   public static boolean markMainReady(InterstitialAdImpl impl, boolean ready) {
      impl.mainReady = true;
      return true;
   }

   public static boolean markVideoReady(InterstitialAdImpl impl, boolean ready) {
      impl.videoReady = true;
      return true;
   }

   public static boolean markIconReady(InterstitialAdImpl impl, boolean ready) {
      impl.iconReady = true;
      return true;
   }

   public static InterstitialAd.InterstitialAdLoadListener getLoadListener(InterstitialAdImpl impl) {
      return impl.loadListener;
   }

   /**
    * Bound to the ad of the load that registered it; URLs are matched against that ad's primary,
    * video and icon URLs, and owner is the enclosing impl.
    */
   public final class ResourceListener implements ResourceRepository.ResourceListener {
      private BaseAdInfo adInfo;
      private InterstitialAdImpl owner = InterstitialAdImpl.this;

      private ResourceListener(BaseAdInfo adInfo) {
         this.adInfo = adInfo;
      }

      public ResourceListener(BaseAdInfo adInfo, byte marker) {
         this(adInfo);
      }

      /**
       * The checks run in order, so a URL equal to both the primary and the video URL marks only
       * the primary. Matched or not, every success then re-checks readiness.
       */
      @Override
      public final void onSuccess(String url) {
         Logger.info("InterstitialAdImpl", "Resource download successful: ", url);
         BaseAdInfo info = this.adInfo;
         if (info != null) {
            if (TextUtils.equals(url, info.getPrimaryAssetUrl())) {
               InterstitialAdImpl.markMainReady(this.owner, true);
               this.adInfo.setPrimaryAssetPath(InterstitialAdImpl.getResourceCache(this.owner).resolveUrl(url));
            } else if (TextUtils.equals(url, this.adInfo.getVideoUrl())) {
               InterstitialAdImpl.markVideoReady(this.owner, true);
               InterstitialAdImpl.getAdInfo(this.owner).setVideoPath(InterstitialAdImpl.getResourceCache(this.owner).resolveUrl(url));
            } else if (TextUtils.equals(url, InterstitialAdImpl.getAdInfo(this.owner).getIconUrl())) {
               InterstitialAdImpl.markIconReady(this.owner, true);
               InterstitialAdImpl.getAdInfo(this.owner).setIconPath(InterstitialAdImpl.getResourceCache(this.owner).resolveUrl(url));
            }
         }

         InterstitialAdImpl.onResourceDownloadDone(this.owner);
      }

      @Override
      public final void onFailure(String url) {
         Logger.error("InterstitialAdImpl", "Resource download failed: " + url);
         BaseAdInfo info = this.adInfo;
         // A failed asset of this ad, primary, video or icon, fails the load.
         if (info != null && (TextUtils.equals(url, info.getPrimaryAssetUrl()) || TextUtils.equals(url, info.getVideoUrl()) || TextUtils.equals(url, info.getIconUrl()))) {
            InterstitialAdImpl.reportLoadFailure(this.owner, new DeviceSignature(SdkError.ERROR_3000));
            // Removing itself and nulling the owner's field means a later download in this impl
            // registers a fresh listener.
            InterstitialAdImpl.getResourceCache(this.owner).removeListener(this);
            InterstitialAdImpl.clearResourceListener(this.owner, null);
         }
      }
   }
}
