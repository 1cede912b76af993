/*
 * Runnable posted by FeedAdImpl.postLoadFailed that later passes its stored error's code and
 * message to the load listener.
 */
package app.feed.impl;

import app.device.DeviceSignature;

public final class LoadFailedTask implements Runnable {

    private FeedAdImpl adController;
    private DeviceSignature error;

    public LoadFailedTask(FeedAdImpl impl, DeviceSignature errorInfo) {
        adController = impl;
        error = errorInfo;
    }

    @Override
    public final void run() {
        FeedAdImpl.notifyLoadFailed(adController, error);
    }

}
