/*
 * Carries a load error to MainThreadExecutor; when run it goes through notifyAdLoadFailed, which
 * skips it if no load listener is set.
 */
package ad.interstitial.impl;

import app.device.DeviceSignature;

public final class LoadFailTask implements Runnable {
   private DeviceSignature error;
   private InterstitialAdImpl owner;

   public LoadFailTask(InterstitialAdImpl owner, DeviceSignature error) {
      this.owner = owner;
      this.error = error;
   }

   @Override
   public final void run() {
      InterstitialAdImpl.notifyAdLoadFailed(this.owner, this.error);
   }
}
