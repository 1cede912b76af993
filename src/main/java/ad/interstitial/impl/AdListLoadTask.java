/*
 * Worker that turns the ad list from one request into load callbacks;
 * InterstitialAdImpl.loadAdList submits it to the shared executor.
 */
package ad.interstitial.impl;

import ad.model.BaseAdInfo;
import app.device.DeviceSignature;
import app.sdk.config.SdkError;

import java.util.List;

public final class AdListLoadTask implements Runnable {
   private List adList;
   private InterstitialAdImpl owner;

   public AdListLoadTask(InterstitialAdImpl owner, List adList) {
      this.owner = owner;
      this.adList = adList;
   }

   @Override
   public final void run() {
      // A null or empty list fails with ERROR_2001; otherwise only the first ad is used, after
      // request success is reported.
      if (this.adList != null && this.adList.size() != 0) {
         InterstitialAdImpl.notifyAdRequestSuccess(this.owner);
         InterstitialAdImpl.callBackDataToMediation(this.owner, (BaseAdInfo)this.adList.get(0));
         InterstitialAdImpl.prepareResources(this.owner, (BaseAdInfo)this.adList.get(0));
      } else {
         InterstitialAdImpl.notifyAdLoadFailed(this.owner, new DeviceSignature(SdkError.ERROR_2001));
      }
   }
}
