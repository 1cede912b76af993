/*
 * Runnable that performs one queued ad request on the executor: it picks the endpoint, sends
 * through AdServerRequest, then tells the request's listener either the parsed ads or a
 * DeviceSignature error. The finally block returns the slot to AdDispatcher on every path,
 * including exceptions, so waiting requests keep moving.
 */
package ads.dispatch;

import ad.model.AdResponse;
import app.device.DeviceSignature;
import app.sdk.AppContext;
import app.sdk.HttpResult;
import app.sdk.Logger;
import app.sdk.network.AdRequest;

import java.util.List;

public final class DispatchTask implements Runnable {
    private AdRequest task;
    private AdDispatcher dispatcher;

    public DispatchTask(AdDispatcher dispatcher, AdRequest task) {
        this.dispatcher = dispatcher;
        this.task = task;
    }

    @Override
    public final void run() {
        try {
            AdServerRequest serverRequest;
            // The mimo.server system property, when set, names the fetchAds URL in place of both hosts.
            String server = System.getProperty("mimo.server");
            // An empty property counts as unset and falls through to the normal host choice.
            if (server != null && server.length() > 0) {
                serverRequest = new AdServerRequest(server);
            } else if (AppContext.isTestServer()) {
                serverRequest = new AdServerRequest("https://test.ad.xiaomi.com/union/fetchAds");
            } else {
                serverRequest = new AdServerRequest("https://api.ad.xiaomi.com/union/fetchAds");
            }

            HttpResult<AdResponse> result = serverRequest.requestAds(AppContext.getContext(), task);
            // Success alone is not enough; a successful reply with no content goes to the error
            // branch.
            if (result != null && result.isSuccess() && result.getData().hasContent()) {
                List ads = AdDispatcher.parseResponses(dispatcher, result.getData());
                task.listener.onAdsLoaded(ads);
            } else {

                // With a null result the error keeps its default code; a nonzero server code takes
                // precedence over the transport error.
                DeviceSignature error = new DeviceSignature();
                if (result != null) {
                    if (result.getData() != null && result.getData().getCode() != 0) {
                        error.setCode(result.getData().getCode());
                        error.setMessage(result.getData().getMessage());
                    } else {
                        error.setCode(result.getError().getCode());
                    }
                }

                Logger.error("Dispatcher", "request error errorCode=" + error.getCode());
                task.listener.onError(error);
            }
        } catch (Exception e) {
            // An exception yields an error carrying only a message, with its code left at the
            // default.
            DeviceSignature error = new DeviceSignature();
            error.setMessage("Dispatcher request exception");
            task.listener.onError(error);
            Logger.error("Dispatcher", "execute exception:", e);
        } finally {
            // Without this call the running count would never drop, and once ten requests ended
            // this way new ones would wait forever.
            AdDispatcher.finishTask(dispatcher, task);

        }

    }
}
