/*
 * Routes a dispatcher result back to one InterstitialAdImpl: an error goes straight to the
 * load-failed callback on the calling thread, and a loaded list is handed to loadAdList, which
 * moves it onto the executor.
 */
package ad.interstitial.impl;

import ads.dispatch.AdListener;
import app.device.DeviceSignature;
import ad.model.BaseAdInfo;

import java.util.List;

public final class AdRequestCallback implements AdListener {
   private InterstitialAdImpl owner;

   public AdRequestCallback(InterstitialAdImpl owner) {
      this.owner = owner;
   }

   @Override
   public final void onError(DeviceSignature error) {
      InterstitialAdImpl.notifyAdLoadFailed(this.owner, error);
   }

   @Override
   public final void onAdsLoaded(List<BaseAdInfo> adList) {
      InterstitialAdImpl.loadAdList(this.owner, adList);
   }
}
