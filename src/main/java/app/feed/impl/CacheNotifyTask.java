/*
 * Runnable that tells the load listener the ad's resources are cached once it is run.
 */
package app.feed.impl;

public final class CacheNotifyTask implements Runnable {

    private FeedAdImpl adController;

    public CacheNotifyTask(FeedAdImpl impl) {
        adController = impl;
    }

    @Override
    public final void run() {
        FeedAdImpl.notifyResourceCached(adController);
    }

}
