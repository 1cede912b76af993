/*
 * Runs a native ad load. loadAd stores the app's listener and puts a single-ad request on the
 * shared dispatcher; its result comes back through NativeAdLoadCallback to onAdsLoaded or
 * forwardFailure. On success the first ad goes to the UI controller, for binding and event
 * reporting, and to the app wrapped as NativeAdData.
 */
package app.ad.nativead;

import android.view.View;

import ad.model.BaseAdInfo;
import ads.dispatch.AdDispatcher;
import app.device.DeviceSignature;
import app.sdk.config.SdkError;
import app.sdk.network.AdRequest;

import com.miui.zeus.mimo.sdk.NativeAd;

import java.util.List;

/**
 * 信息流广告加载管理
 */
public class NativeAdLoader {

    private NativeAd.NativeAdLoadListener adLoadListener;
    /**
     * Created with the loader, so bindView and release use it whether or not a load has finished.
     */
    private NativeAdUIController uiController = new NativeAdUIController();

    public void release() {
        if (uiController != null) {
            uiController.release();
        }
    }

    public void bindView(View container, NativeAd.NativeAdInteractionListener listener) {
        uiController.bindView(container, listener);
    }

    /**
     * 信息流广告加载广告数据
     */
    public void loadAd(String upId, NativeAd.NativeAdLoadListener adLoadListener) {
        // Only the latest listener is kept, so if loadAd is called again before an earlier load
        // finishes, both results go to the newest listener.
        this.adLoadListener = adLoadListener;
        AdRequest adRequest = new AdRequest();
        // One ad is requested, and onAdsLoaded uses only the first element even if more arrive.
        adRequest.adCount = 1;
        adRequest.upId = upId;
        adRequest.listener = new NativeAdLoadCallback(this);
        AdDispatcher.getInstance().enqueue(adRequest);
    }


    public static void onAdsLoaded(NativeAdLoader loader, List<BaseAdInfo> adInfos) {
        if (adInfos == null || adInfos.size() == 0) {
            // A null or empty list is reported as ERROR_2001, through the same path as dispatcher
            // errors.
            loader.forwardFailure(new DeviceSignature(SdkError.ERROR_2001));
        } else {
            BaseAdInfo baseAdInfo = adInfos.get(0);
            loader.uiController.setAdData(baseAdInfo);
            NativeAdDataWrapper nativeAdData = new NativeAdDataWrapper();
            nativeAdData.setAdData(baseAdInfo);

            NativeAd.NativeAdLoadListener adLoadListener = loader.adLoadListener;
            if (adLoadListener != null) {
                adLoadListener.onAdLoadSuccess(nativeAdData);
            }
        }
    }

    /**
     * Static bridge that lets NativeAdLoadCallback reach the private instance method.
     */
    public static void forwardFailure(NativeAdLoader loader, DeviceSignature error) {
        loader.forwardFailure(error);
    }

    private void forwardFailure(DeviceSignature error) {
        // With no listener set, failures are dropped.
        if (adLoadListener != null) {
            adLoadListener.onAdLoadFailed(error.getCode(), error.getMessage());
        }
    }

}
