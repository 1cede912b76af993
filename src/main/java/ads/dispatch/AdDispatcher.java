/*
 * Throttles ad requests and turns server replies into ad objects. enqueue starts a request on the
 * shared executor while fewer than ten are running and otherwise parks it. Each finished
 * DispatchTask calls finishTask, which frees its slot and starts the oldest waiting request. Both
 * queue-changing methods are synchronized on the single instance, so the running count and both
 * queues change together. parseResponses converts each adInfos entry of a successful response with
 * Gson and copies the refresh and carousel limits from adSdkControl into it.
 */
package ads.dispatch;

import ad.model.AdResponse;
import ad.model.BaseAdInfo;
import app.sdk.ExecutorHolder;
import app.sdk.Logger;
import app.sdk.network.AdRequest;

import com.google.gson.Gson;
import com.miui.zeus.mimo.sdk.utils.GsonHolder;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdDispatcher {
    private static final AdDispatcher instance = new AdDispatcher();

    public static AdDispatcher getInstance() {
        return instance;
    }

    // At most maxConcurrent requests run at once; the rest wait in waitingQueue.
    private final int maxConcurrent = 10;
    /**
     * FIFO of requests admitted past the limit; poll takes the oldest, so waiting requests start
     * in arrival order.
     */
    private final Deque<AdRequest> waitingQueue = new ArrayDeque();
    /**
     * Requests handed to the executor and not yet finished; its size is the count compared against
     * maxConcurrent.
     */
    private final Deque<AdRequest> runningQueue = new ArrayDeque();

    private List<BaseAdInfo> parseResponse(AdResponse response) {
        List<BaseAdInfo> ads = new ArrayList();
        if (response != null && response.hasContent()) {
            // The outer check already requires content, so the ad list is read only when the
            // response also reports success; otherwise the loop never runs and an empty list is
            // returned.
            JSONArray adInfos = response.isSuccess() && response.hasContent() ? response.adInfos : null;
            JSONObject sdkInfo = response.adSdkControl;

            for (int i = 0; adInfos != null && i < adInfos.length(); ++i) {
                try {
                    JSONObject rawData = adInfos.getJSONObject(i);
                    Gson gson = GsonHolder.getGson();
                    BaseAdInfo ad = gson.fromJson(rawData.toString(), BaseAdInfo.class);
                    applyAdSdkInfo(sdkInfo, ad);
                    ads.add(ad);
                } catch (JSONException ex) {
                    Logger.error("Dispatcher", "parseResponse Exception e:", ex);
                }
            }
        }
        return ads;
    }

    private static void applyAdSdkInfo(JSONObject sdkInfo, BaseAdInfo baseAdInfo) {
        if (sdkInfo != null && baseAdInfo != null) {
            try {
                // optLong and optInt give 0 when a key is missing or not numeric, so absent limits
                // are written as 0.
                long refreshInterval = sdkInfo.optLong("refreshInterval");
                int carouselLimit = sdkInfo.optInt("carouselLimit");
                baseAdInfo.setRefreshInterval(refreshInterval);
                baseAdInfo.setCarouselLimit(carouselLimit);
            } catch (Exception e) {
                Logger.error("Dispatcher", "addAdSdkInfo e : ", e);
            }

        }
    }

    private void execute(AdRequest task) {
        ExecutorHolder.executor.execute(new DispatchTask(this, task));
    }

    /**
     * Must run once per started request; removing first and then admitting one waiting request
     * keeps the running count at ten or less, e.g. 10 running and 3 waiting becomes 9, then 10
     * again with 2 waiting.
     */
    private synchronized void onTaskFinished(AdRequest task) {
        runningQueue.remove(task);
        if (waitingQueue.size() > 0) {
            AdRequest next = waitingQueue.poll();
            runningQueue.add(next);
            execute(next);
        }

    }

    public final synchronized void enqueue(AdRequest newTask) {
        if (runningQueue.size() < maxConcurrent) {
            runningQueue.add(newTask);
            execute(newTask);
        } else {
            waitingQueue.add(newTask);
        }

    }

    public static List parseResponses(AdDispatcher instance, AdResponse response) {
        return instance.parseResponse(response);
    }

    public static void finishTask(AdDispatcher instance, AdRequest task) {
        instance.onTaskFinished(task);
    }
}
