package ad.banner.impl;

import ad.landing.remote.ActionHandler;
import ad.model.BaseAdInfo;
import app.ads.popup.ImpressionMonitor;
import app.sdk.AppContext;
import app.sdk.MainThreadExecutor;
import app.sdk.Logger;
import app.sdk.ViewEventInfo;
import app.sdk.config.SdkError;
import app.sdk.diagnosis.AdEvent;
import app.sdk.diagnosis.AdEventReporter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.BannerAd.BannerInteractionListener;

/**
 * Banner UI: builds the banner view in the host's container, swaps in refreshed ads, and turns
 * impression, click and close into tracked events and listener calls.
 */
public final class BannerUIController implements BannerAdView.BannerListener {

    private static final String TAG = "BannerUIController";

    private Context context;

    private AdEventReporter<BaseAdInfo> eventReporter;

    private ActionHandler<BaseAdInfo> actionHandler;

    private Handler handler;
    private ImpressionMonitor impressionMonitor;

    private BaseAdInfo adInfo;
    private ViewGroup container;
    private BannerAdView bannerView;
    private ObjectAnimator animator;
    /**
     * True while a refreshed banner is being built; its onViewReady swaps it for the shown one.
     */
    private boolean creating;

    private BannerInteractionListener interactionListener;

    public BannerUIController(Context context, AdEventReporter<BaseAdInfo> eventReporter) {
        this.context = context;
        this.eventReporter = eventReporter;
        actionHandler = new ActionHandler<>(context, eventReporter);
        handler = AppContext.getMainHandler();
    }

    /**
     * Builds a banner for the ad on the main thread and adds it to the container once its image is
     * shown. A banner shown before is taken out first.
     */
    public void show(BaseAdInfo ad, ViewGroup container, BannerInteractionListener listener) {
        this.interactionListener = listener;
        if (ad == null || container == null) {
            Logger.error(TAG, "show failed, adInfo is null = " + (ad == null) + ", container is null = " + (container == null));
            onViewFailed();
            return;
        }
        removeBannerView();
        // A refreshed banner still being built is dropped when it gets ready.
        creating = false;
        this.adInfo = ad;
        this.container = container;
        MainThreadExecutor.execute(new CreateViewTask(this, ad));
    }

    /**
     * Builds a banner for a refreshed ad; it replaces the shown one when ready. Without a shown
     * banner (closed or released) the refreshed ad is dropped.
     */
    public void update(BaseAdInfo ad) {
        if (bannerView == null || container == null) {
            Logger.info(TAG, "update skipped, no banner shown");
            return;
        }
        MainThreadExecutor.execute(new UpdateViewTask(this, ad));
    }

    public void release() {
        actionHandler.destroy();
        removeBannerView();
    }

    /**
     * The visible share of the banner's area, 0 when it is not on screen.
     */
    public double getShowRate() {
        BannerAdView view = bannerView;
        if (view == null || !view.isShown() || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return 0;
        }
        Rect visibleRect = new Rect();
        if (!view.getGlobalVisibleRect(visibleRect)) {
            return 0;
        }
        return (double) visibleRect.width() * visibleRect.height() / ((double) view.getWidth() * view.getHeight());
    }

    @Override
    public void onViewReady(BannerAdView banner) {
        Logger.info(TAG, "onViewReady");
        if (creating) {
            creating = false;
            if (bannerView == null) {
                // Closed or released while the refreshed banner was built.
                banner.destroy();
                return;
            }
            // The old banner leaves at once; ViewAnimatorListener destroys it and makes the new
            // one current when the fade-in ends.
            container.removeView(bannerView);
            container.addView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            animator = ObjectAnimator.ofFloat(banner, "alpha", 0f, 1f);
            animator.setDuration(300);
            animator.addListener(new ViewAnimatorListener(this, banner));
            animator.start();
        } else {
            if (banner != bannerView) {
                // Released or shown again while this banner was built.
                banner.destroy();
                return;
            }
            container.addView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        startImpressionMonitor(banner);
    }

    @Override
    public void onViewFailed() {
        Logger.error(TAG, "onViewFailed");
        creating = false;
        if (interactionListener != null) {
            SdkError error = SdkError.ERROR_3001;
            interactionListener.onRenderFail(error.code, error.message);
        }
    }

    @Override
    public void onBannerTouched(ViewEventInfo touchInfo) {
        Logger.info(TAG, "onBannerTouched");
        actionHandler.handleClick(adInfo);
        eventReporter.report(AdEvent.CLICK, adInfo, touchInfo);
        if (interactionListener != null) {
            interactionListener.onAdClick();
        }
    }

    @Override
    public void onBannerClosed() {
        Logger.info(TAG, "onBannerClosed");
        removeBannerView();
        eventReporter.report(AdEvent.CLOSE, adInfo, null);
        if (interactionListener != null) {
            interactionListener.onAdDismiss();
        }
    }

    /**
     * Each banner, first or refreshed, gets its own monitor; the earlier one stops.
     */
    private void startImpressionMonitor(BannerAdView banner) {
        if (impressionMonitor != null) {
            handler.removeCallbacks(impressionMonitor);
        }
        impressionMonitor = new ImpressionMonitor(handler, banner, new ControllerCallback(this));
        handler.post(impressionMonitor);
    }

    private void removeBannerView() {
        if (animator != null && animator.isStarted()) {
            // Ending the swap makes the incoming banner current, so it is the one removed.
            animator.end();
        }
        if (impressionMonitor != null) {
            handler.removeCallbacks(impressionMonitor);
        }
        if (bannerView != null) {
            bannerView.destroy();
            if (container != null) {
                container.removeView(bannerView);
            }
            bannerView = null;
        }
    }

    /**
     * The banner was seen long enough: report the view, then tell the listener.
     */
    public static void handleImpression(BannerUIController controller) {
        Logger.info(TAG, "onImpression");
        controller.eventReporter.report(AdEvent.VIEW, controller.adInfo, null);
        if (controller.interactionListener != null) {
            controller.interactionListener.onAdShow();
            controller.interactionListener.onRenderSuccess();
        }
    }

    public static void setBannerView(BannerUIController controller, BannerAdView bannerView) {
        controller.bannerView = bannerView;
    }

    public static BannerAdView getBannerView(BannerUIController controller) {
        return controller.bannerView;
    }

    public static Context getContext(BannerUIController controller) {
        return controller.context;
    }

    public static void setCreating(BannerUIController controller, boolean creating) {
        controller.creating = creating;
    }

    public static void setAdInfo(BannerUIController controller, BaseAdInfo adInfo) {
        controller.adInfo = adInfo;
    }
}
