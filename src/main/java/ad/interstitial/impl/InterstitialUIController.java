/*
 * Builds and shows the interstitial popup for one ad and reports its show, click and close events.
 * showAd registers activity lifecycle callbacks once, keeps one PopupLayout, picks a layout name
 * from the ad's template type, inflates it, starts video setup or image binding through
 * MainThreadExecutor, wires click and close listeners and shows the popup centered over the
 * activity's content. The helper objects it builds are each given this controller, and the static
 * accessors and event entry points such as onAdShow and onAdDismiss take the controller as an
 * argument. Errors while building the view are reported to the interaction listener as render
 * failures, and destroy releases the video, popup, action handler, pending tasks and fullscreen
 * flag.
 */
package ad.interstitial.impl;

import ad.landing.remote.ActionHandler;
import ad.model.BaseAdInfo;
import app.sdk.diagnosis.AdEventReporter;
import app.ads.popup.back.PopupLayout;
import app.sdk.AppContext;
import app.sdk.MainThreadExecutor;
import app.sdk.Logger;
import app.sdk.ViewEventInfo;
import app.sdk.config.SdkError;
import app.sdk.diagnosis.AdEvent;
import app.sdk.diagnosis.DiagnosisTracker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.miui.zeus.mimo.sdk.InterstitialAd;
import com.miui.zeus.mimo.sdk.video.interstitial.InterstitialVideoView;
import com.miui.zeus.mimo.sdk.view.EventRecordRelativeLayout;

public final class InterstitialUIController {
   /**
    * The ad of the latest showAd with valid arguments; event reports and clicks use it.
    */
   private BaseAdInfo adInfo;
   private AdEventReporter<BaseAdInfo> eventReporter;
   private ActionHandler<BaseAdInfo> actionHandler;
   /**
    * Replaced on every showAd, even one that fails, so a render failure reaches the caller of that
    * show.
    */
   private InterstitialAd.InterstitialAdInteractionListener interactionListener;
   /**
    * Set by showAd and cleared by destroy; isFullScreen and the content view lookup need it.
    */
   private Activity activity;
   /**
    * Looked up once from the first showing activity and reused by later shows.
    */
   private View contentView;
   /**
    * Created on the first show that gets past the argument checks, then reused; its child view is
    * replaced on each show.
    */
   private PopupLayout popupWindow;
   /**
    * Built at most once and reused for every registration.
    */
   private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
   private View adView;
   private InterstitialVideoView videoView;
   private EventRecordRelativeLayout eventLayout;
   /**
    * Main-looper handler that runs the delayed close-button task; destroy clears everything queued
    * on it.
    */
   private Handler mainHandler;
   /**
    * Read and written through isVideoPlaying and setVideoPlaying; destroy resets it.
    */
   private boolean videoPlaying = false;
   private boolean windowFlagSet = false;
   /**
    * Guards against registering the lifecycle callbacks twice; unregisterLifecycleCallbacks resets
    * it.
    */
   private boolean lifecycleRegistered = false;

   /**
    * Built from the application context in AppContext, so no activity is needed until showAd.
    */
   public InterstitialUIController() {
      Context context = AppContext.getContext();
      this.eventReporter = new AdEventReporter<>(context, "mimosdk_adfeedback");
      this.actionHandler = new ActionHandler<>(context, this.eventReporter);
      this.mainHandler = new Handler(Looper.getMainLooper());
   }

   /**
    * Does nothing unless callbacks were built and an application exists; after unregistering, the
    * next showAd registers them again.
    */
   public final void unregisterLifecycleCallbacks() {
      Application application = AppContext.getApplication();
      if (application == null) {
         Logger.error("InterstitialUIController", "unRegisterActivityLifecycleCallbacks application == null");
      } else {
         if (this.lifecycleCallbacks != null) {
            application.unregisterActivityLifecycleCallbacks(this.lifecycleCallbacks);
            this.lifecycleRegistered = false;
         }

      }
   }

   /**
    * Only CLICK attaches touch details, read from the event layout, which must be set through
    * setEventLayout before a click is tracked; every other event passes null.
    */
   private void trackAdEvent(AdEvent event) {
      Logger.info("InterstitialUIController", "trackAdEvent ", event.name(), ",", Integer.valueOf(event.getValue()));
      ViewEventInfo eventInfo = null;
      AdEventReporter<BaseAdInfo> reporter;
      BaseAdInfo info;
      if (event == AdEvent.CLICK) {
         reporter = this.eventReporter;
         info = this.adInfo;
         eventInfo = this.eventLayout.getViewEventInfo();
      } else {
         reporter = this.eventReporter;
         info = this.adInfo;
      }

      reporter.report(event, info, eventInfo);
   }

   public final void showAd(Activity activity, BaseAdInfo info, InterstitialAd.InterstitialAdInteractionListener listener) {
      // Stored before the argument checks so the null-argument branch can still report a render
      // failure to it.
      this.interactionListener = listener;
      if (info != null && activity != null) {
         Logger.info("InterstitialUIController", "show adInfo.upId=", info == null ? "" : info.getUpId());
         // Cleared for every show and set again only through markWindowFlagSet.
         this.windowFlagSet = false;
         this.activity = activity;
         // The flag is set even when no application is available, so registration is not retried
         // on later shows until unregisterLifecycleCallbacks clears it.
         if (!this.lifecycleRegistered) {
            this.lifecycleRegistered = true;
            Application application = AppContext.getApplication();
            if (application == null) {
               Logger.error("InterstitialUIController", "registerActivityLifecycleCallbacks application == null");
            } else {
               String activityName = this.activity.getClass().getCanonicalName();
               if (this.lifecycleCallbacks == null) {
                  // Built once and reused for later registrations; it matches the activity the
                  // ad is shown in at the time of each event.
                  this.lifecycleCallbacks = new InterstitialLifecycleCallbacks(this, activityName);
               }

               application.registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
            }
         }

         this.adInfo = info;

         try {
            String layoutName;
            // Full size and not dismissed by outside touches; the window listener given this
            // controller is attached once.
            if (this.popupWindow == null) {
               this.popupWindow = new PopupLayout(AppContext.getContext());
               this.popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
               this.popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
               this.popupWindow.setOutsideDismiss(false);
               this.popupWindow.setOnWindowListener(new InterstitialControllerListener(this));
            }

            String templateType = this.adInfo.getTemplateType();
            // A null or empty template type falls back to the horizontal layout.
            if (TextUtils.isEmpty(templateType)) {
               layoutName = "mimo_interstitial_view_horizontal";
            } else {
               // Map the template type to the layout to inflate
               byte templateIndex = -1;
               // Each hashCode case is confirmed with equals, so an unknown string keeps index -1
               // and reaches the default layout.
               switch (templateType.hashCode()) {
                  case -791633793:
                     if (templateType.equals("screenVerticalA")) {
                        templateIndex = 1;
                     }
                     break;
                  case -791633792:
                     if (templateType.equals("screenVerticalB")) {
                        templateIndex = 2;
                     }
                     break;
                  case -791633791:
                     if (templateType.equals("screenVerticalC")) {
                        templateIndex = 5;
                     }
                     break;
                  case -791633790:
                     if (templateType.equals("screenVerticalD")) {
                        templateIndex = 6;
                     }
                     break;
                  case -791633789:
                     if (templateType.equals("screenVerticalE")) {
                        templateIndex = 11;
                     }
                     break;
                  case -791633788:
                     if (templateType.equals("screenVerticalF")) {
                        templateIndex = 12;
                     }
                     break;
                  case -791633787:
                     if (templateType.equals("screenVerticalG")) {
                        templateIndex = 13;
                     }
                     break;
                  case -791633786:
                     if (templateType.equals("screenVerticalH")) {
                        templateIndex = 14;
                     }
                     break;
                  case 1733928081:
                     if (templateType.equals("screenHorizontalA")) {
                        templateIndex = 15;
                     }
                     break;
                  case 1733928082:
                     if (templateType.equals("screenHorizontalB")) {
                        templateIndex = 0;
                     }
                     break;
                  case 1733928083:
                     if (templateType.equals("screenHorizontalC")) {
                        templateIndex = 3;
                     }
                     break;
                  case 1733928084:
                     if (templateType.equals("screenHorizontalD")) {
                        templateIndex = 4;
                     }
                     break;
                  case 1733928085:
                     if (templateType.equals("screenHorizontalE")) {
                        templateIndex = 7;
                     }
                     break;
                  case 1733928086:
                     if (templateType.equals("screenHorizontalF")) {
                        templateIndex = 8;
                     }
                     break;
                  case 1733928087:
                     if (templateType.equals("screenHorizontalG")) {
                        templateIndex = 9;
                     }
                     break;
                  case 1733928088:
                     if (templateType.equals("screenHorizontalH")) {
                        templateIndex = 10;
                     }
               }

               // Example: screenVerticalB gives index 2 and the vertical layout without title;
               // screenHorizontalA gives 15, which shares the default horizontal layout; the C to
               // H variants of either orientation all give the video layout.
               switch (templateIndex) {
                  case 0:
                     layoutName = "mimo_interstitial_view_horizontal_no_title";
                     break;
                  case 1:
                     layoutName = "mimo_interstitial_view_vertical";
                     break;
                  case 2:
                     layoutName = "mimo_interstitial_view_vertical_no_title";
                     break;
                  case 3:
                  case 4:
                  case 5:
                  case 6:
                  case 7:
                  case 8:
                  case 9:
                  case 10:
                  case 11:
                  case 12:
                  case 13:
                  case 14:
                     layoutName = "mimo_interstitial_video";
                     break;
                  case 15:
                  default:
                     layoutName = "mimo_interstitial_view_horizontal";
               }
            }

            // The layout is found by name at run time; an exception from the lookup or from
            // inflation is caught below and reported as a render failure.
            int layoutId = ActionHandler.getResourceId("layout", layoutName);
            this.adView = LayoutInflater.from(AppContext.getContext()).inflate(layoutId, null);
            // Video setup and image binding run through MainThreadExecutor. The image path is the
            // primary asset path that prepareResources stored.
            if (this.adInfo.isVideoMaterial()) {
               Logger.info("InterstitialUIController", "handleVideoAd");
               InterstitialSetupTask setupTask = new InterstitialSetupTask(this);
               MainThreadExecutor.execute(setupTask);
            } else {
               Logger.info("InterstitialUIController", "handleImageAd");
               String imageSource = this.adInfo.getPrimaryAssetPath();
               // An empty path reports a render failure instead of binding, and no close-button
               // task is queued.
               if (!TextUtils.isEmpty(imageSource)) {
                  ImageBindTask bindTask = new ImageBindTask(this, imageSource);
                  MainThreadExecutor.execute(bindTask);
                  CloseButtonShowTask closeButtonTask = new CloseButtonShowTask(this);
                  // Posted on the main handler to run two seconds later; destroy removes it if it
                  // has not run.
                  this.mainHandler.postDelayed(closeButtonTask, 2000L);
               } else {
                  this.reportCreateFailed();
               }
            }

            // One click listener serves the image layout and, for a template accepted by
            // isScreenOrientationKey with a video view already set, the video view too.
            InterstitialClickListener clickListener = new InterstitialClickListener(this);
            this.adView.findViewById(ActionHandler.getResourceId("id", "mimo_interstitial_ad_image_layout")).setOnClickListener(clickListener);
            if (ActionHandler.isScreenOrientationKey(this.adInfo.getTemplateType()) && this.videoView != null) {
               Logger.info("InterstitialUIController", "setVideoClickListener");
               this.videoView.setOnClickListener(clickListener);
            } else if (!this.adInfo.isVideoMaterial()) {
               // Otherwise an image ad gets the close listener on its close image; a video ad gets
               // no close listener here.
               this.adView.findViewById(ActionHandler.getResourceId("id", "mimo_interstitial_close_img")).setOnClickListener(new InterstitialCloseListener(this));
            }

            if (this.contentView == null) {
               this.contentView = this.activity.findViewById(android.R.id.content);
            }

            if (this.contentView != null && this.adView != null) {
               // The previous ad view is removed and the new one recorded as the popup's child
               // before showing.
               PopupLayout popup = this.popupWindow;
               popup.removeAllViews();
               popup.childView = this.adView;
               popup.addView(this.adView);
               try {
                  // A failure here is only logged and does not reach the render-failure callback.
                  this.popupWindow.popupWindow.showAtLocation(this.contentView, Gravity.CENTER, 0, 0);
               } catch (Exception e) {
                  Logger.info("MimoPopupWindow", "showAtLocation e : ", e);
               }
            } else {
               // With no content view or no inflated view the popup is not shown and a render
               // failure is reported.
               this.reportCreateFailed();
            }
         } catch (Exception e) {
            // Any exception while choosing, inflating or wiring the view ends as a render failure.
            this.reportCreateFailed();
            Logger.error("InterstitialUIController", "onCreateFailed", e);
         }

      } else {
         Logger.error("InterstitialUIController", "adinfo is null = " + (info == null) + ", activity is null = " + (activity == null));
         this.reportCreateFailed();
      }
   }

   /**
    * Reports ERROR_3001 with its code and message; with no interaction listener it is only logged.
    */
   private void reportCreateFailed() {
      Logger.error("InterstitialUIController", "onCreateFailed");
      // The render failure goes to the interaction listener of this show.
      if (this.interactionListener != null) {
         SdkError error = SdkError.ERROR_3001;
         this.interactionListener.onRenderFail(error.code, error.message);
      }

   }

   /**
    * Notifies the listener, tracks VIEW and records a LOAD diagnosis marked load_success; it reads
    * adInfo, so a shown ad is required.
    */
   public static void onAdShow(InterstitialUIController controller) {
      Logger.info("InterstitialUIController", "onAdShow");
      if (controller.interactionListener != null) {
         controller.interactionListener.onAdShow();
      }

      controller.trackAdEvent(AdEvent.VIEW);
      DiagnosisTracker.trackDiagnosis(controller.adInfo.getUpId(), controller.adInfo, "LOAD", "load_success", System.currentTimeMillis(), "");
   }

   /**
    * The click goes to the action handler before tracking and notifying. An image ad's popup
    * closes on click; a video ad's stays open.
    */
   public static void onAdClick(InterstitialUIController controller) {
      Logger.info("InterstitialUIController", "onAdClicked");
      controller.actionHandler.handleClick(controller.adInfo);
      controller.trackAdEvent(AdEvent.CLICK);
      if (controller.popupWindow.isShowing() && !controller.adInfo.isVideoMaterial()) {
         controller.popupWindow.cancel();
      }

      if (controller.interactionListener != null) {
         controller.interactionListener.onAdClick();
      }

   }

   /**
    * Cancels only a popup that exists and is showing, so a repeated call does nothing.
    */
   public static void closeAd(InterstitialUIController controller) {
      Logger.info("InterstitialUIController", "closeAd");
      if (controller.popupWindow != null && controller.popupWindow.isShowing()) {
         controller.popupWindow.cancel();
      }

   }

   /**
    * The listener hears onAdClosed before CLOSE is tracked.
    */
   public static void onAdDismiss(InterstitialUIController controller) {
      Logger.info("InterstitialUIController", "onAdDismiss");
      if (controller.interactionListener != null) {
         controller.interactionListener.onAdClosed();
      }

      controller.trackAdEvent(AdEvent.CLOSE);
   }

   /**
    * Each step checks its object first; the activity lifecycle callbacks are not unregistered
    * here.
    */
   public final void destroy() {
      Logger.info("InterstitialUIController", "destroy");
      this.videoPlaying = false;
      if (this.videoView != null) {
         this.videoView.release();
      }

      if (this.popupWindow != null && this.popupWindow.isShowing()) {
         this.popupWindow.dismiss();
      }

      if (this.actionHandler != null) {
         this.actionHandler.destroy();
      }

      if (this.mainHandler != null) {
         // Removes the pending close-button task along with anything else queued on the handler.
         this.mainHandler.removeCallbacksAndMessages(null);
      }

      // The fullscreen flag is cleared only when this controller marked it as set.
      if (this.windowFlagSet && this.activity != null) {
         this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      }

      // After this, isFullScreen needs a new showAd before it can be called.
      this.activity = null;
   }

   /**
    * The static accessors below expose private state to code holding a controller; each set method
    * returns the value it stores.
    */
   public static InterstitialVideoView getVideoView(InterstitialUIController controller) {
      return controller.videoView;
   }

   public static InterstitialVideoView setVideoView(InterstitialUIController controller, InterstitialVideoView videoView) {
      controller.videoView = videoView;
      return videoView;
   }

   public static BaseAdInfo getAdInfo(InterstitialUIController controller) {
      return controller.adInfo;
   }

   public static View getAdView(InterstitialUIController controller) {
      return controller.adView;
   }

   public static InterstitialAd.InterstitialAdInteractionListener getInteractionListener(InterstitialUIController controller) {
      return controller.interactionListener;
   }

   public static boolean isVideoPlaying(InterstitialUIController controller) {
      return controller.videoPlaying;
   }

   public static boolean setVideoPlaying(InterstitialUIController controller, boolean videoPlaying) {
      controller.videoPlaying = videoPlaying;
      return videoPlaying;
   }

   public static Activity getActivity(InterstitialUIController controller) {
      return controller.activity;
   }

   public static EventRecordRelativeLayout setEventLayout(InterstitialUIController controller, EventRecordRelativeLayout eventLayout) {
      controller.eventLayout = eventLayout;
      return eventLayout;
   }

   public static PopupLayout getPopupWindow(InterstitialUIController controller) {
      return controller.popupWindow;
   }

   public static boolean isFullScreen(InterstitialUIController controller) {
      // Tests the fullscreen window flag and requires a non-null activity.
      return (controller.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
   }

   /**
    * Sets the flag to true whatever is passed and returns true; destroy then clears the fullscreen
    * flag on the activity.
    */
   public static boolean markWindowFlagSet(InterstitialUIController controller, boolean flagSet) {
      controller.windowFlagSet = true;
      return true;
   }
}
