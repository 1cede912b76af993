/*
 * Builds diagnosis events as analytics Actions and sends them on a shared background executor.
 * trackDiagnosis and trackSimple both go through buildAction, which adds event, latency and result
 * fields and then the common package, network and trace fields. sendAction discards everything
 * while disabled; otherwise it queues a TrackTask, which later calls back into getAnalytics and
 * getIdType.
 */
package app.sdk.diagnosis;

import ad.model.BaseAdInfo;
import app.sdk.AppContext;
import app.sdk.DeviceIdHelper;
import app.sdk.ExecutorHolder;
import app.sdk.Logger;
import app.sdk.network.NetworkUtils;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.analytics.Action;
import com.xiaomi.analytics.Actions;
import com.xiaomi.analytics.Analytics;
import com.xiaomi.analytics.LogEvent;

public final class DiagnosisTracker {

    /**
     * Read by sendAction on every call; while it is false, actions are still built but then
     * dropped.
     */
    private static boolean enabled = true;
    /**
     * Created during class initialization, so AppContext must already hold a context when this
     * class is first used; the static block below runs after this initializer.
     */
    private static Analytics analytics = Analytics.getInstance(AppContext.getContext());

    static {
        analytics.setDebugOn(AppContext.isDebug());
    }

    private static Action buildAction(String upId, String url, long startTime, Context context, String event, String result, String adId,
                                      String msg) {
        // startTime is in ms. A start at 1000 with the clock now at 1250 gives latency 250.
        long latency = System.currentTimeMillis() - startTime;
        Action action = Actions.newCustomAction();
        action.addParam("e", event);
        // The upId argument is reported under the key "upId".
        action.addParam("upId", upId);
        action.addParam("url", url);
        action.addParam("lat", latency);
        action.addParam("r", result);
        action.addParam("adId", adId);
        action.addParam("msg", msg);
        addCommonParams(context, action);

        return action;
    }

    /**
     * Follows DeviceIdHelper's GUID setting, checked each time a queued task tracks.
     */
    public static LogEvent.IdType getIdType() {
        if (!DeviceIdHelper.isGuidEnabled()) {
            return LogEvent.IdType.TYPE_DEFAULT;
        } else {
            return LogEvent.IdType.TYPE_GUID;
        }
    }

    private static void addCommonParams(Context context, Action action) {
        action.addParam("pn", context.getPackageName());
        action.addParam("ver", "5.1.3");
        // This is the raw value from getNetworkType: -1 for unmetered, 0 for none, otherwise a
        // telephony type.
        action.addParam("n", NetworkUtils.getNetworkType(context));

        action.addParam("traceId", AppContext.getTraceId());

        action.addParam("biz", "mimo");
    }

    public static void trackDiagnosis(String upId, BaseAdInfo baseAdInfo, String event, String result, long startTime, String msg) {
        Context context = AppContext.getContext();
        // baseAdInfo must not be null; its first asset URL and its ad id fill the url and adId
        // fields.
        sendAction("systemadsolution_sdkdiagnosislog", buildAction(upId, baseAdInfo.getFirstAssetUrl(), startTime, context, event, result, String.valueOf(baseAdInfo.getAdId()), msg));
    }

    private static void sendAction(String configKey, Action action) {
        if (!enabled) {
            return;
        }
        if (action != null && !TextUtils.isEmpty(configKey)) {
            ExecutorHolder.executor.execute(new TrackTask("DiagnosisTracker", "doTrack", configKey, action));
        } else {
            Logger.error("DiagnosisTracker", "Empty config key or null action");
        }
    }

    public static void trackSimple(String upId, String event, String result, long startTime, String msg) {
        Context context = AppContext.getContext();
        // Same event shape as trackDiagnosis, but with empty url and adId.
        sendAction("systemadsolution_sdkdiagnosislog", buildAction(upId, "", startTime, context, event, result, "", msg));
    }

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static Analytics getAnalytics() {
        return analytics;
    }

}
