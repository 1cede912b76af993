/*
 * Runs performClick for one ad on the executor thread that handleClick submits it to.
 */
package ad.landing.remote;

import ad.model.BaseAdInfo;

public final class ClickTask implements Runnable {

    private ActionHandler handler;
    private BaseAdInfo adInfo;

    public ClickTask(ActionHandler handler, BaseAdInfo adInfo) {
        this.handler = handler;
        this.adInfo = adInfo;
    }

    @Override
    public final void run() {
        // A null adInfo is logged and ignored inside performClick.
        ActionHandler.performClick(handler, adInfo);
    }
}
