/*
 * Removes every view from the splash container; SplashAdImpl.loadAndShow posts it to the main
 * thread before requesting a new ad.
 */
package ad.splash.impl;

public final class RemoveSplashViewsTask implements Runnable {
    private SplashAdImpl owner;

    public RemoveSplashViewsTask(SplashAdImpl splashAdImpl) {
        this.owner = splashAdImpl;
    }

    @Override
    public final void run() {
        this.owner.container.removeAllViews();
    }
}
