/*
 * A SafeRunnable whose work step tells the splash controller the ad view is dismissed. The tag and
 * message go straight to SafeRunnable.
 */
package ad.splash.impl;

import app.task.SafeRunnable;

public final class CloseTask extends SafeRunnable {
    private SplashAdUIController controller;

    public CloseTask(SplashAdUIController controller, String tag, String msg) {
        super(tag, msg);

        this.controller = controller;
    }

    @Override
    public final void doWork() throws Exception {
        SplashAdUIController.notifyAdViewDismiss(controller);
    }
}
