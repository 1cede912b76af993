/*
 * Runs through MainThreadExecutor once every asset of the ad is ready: it fires onAdLoadSuccess,
 * then records a CACHE diagnosis for the stored ad if one is set.
 */
package ad.interstitial.impl;

import app.sdk.diagnosis.DiagnosisTracker;

public final class CacheReportTask implements Runnable {
   private InterstitialAdImpl owner;

   public CacheReportTask(InterstitialAdImpl owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      InterstitialAdImpl.getLoadListener(this.owner).onAdLoadSuccess();
      if (InterstitialAdImpl.getAdInfo(this.owner) != null) {
         DiagnosisTracker.trackDiagnosis(InterstitialAdImpl.getAdInfo(this.owner).getUpId(), InterstitialAdImpl.getAdInfo(this.owner), "CACHE", null, System.currentTimeMillis(), null);
      }

   }
}
