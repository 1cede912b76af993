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

/**
 * Sends diagnosis events to the analytics client on a background executor.
 */
public final class DiagnosisTracker {

    private static boolean enabled = true;
    /**
     * Created when the class first loads, so AppContext must already hold a context by then.
     */
    private static Analytics analytics = Analytics.getInstance(AppContext.getContext());

    static {
        analytics.setDebugOn(AppContext.isDebug());
    }

    private static Action buildAction(String event, String url, long latency, Context context, String e, String r, String adId,
                                      String msg) {
        // latency is a start time in ms. A start at 1000 with the clock now at 1250 gives lat 250.
        long lat = System.currentTimeMillis() - latency;
        Action action = Actions.newCustomAction();
        action.addParam("e", e);
        // The event argument is reported under the key "upId".
        action.addParam("upId", event);
        action.addParam("url", url);
        action.addParam("lat", lat);
        action.addParam("r", r);
        action.addParam("adId", adId);
        action.addParam("msg", msg);
        addCommonParams(context, action);

        return action;
    }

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

    public static void trackDiagnosis(String event, BaseAdInfo baseAdInfo, String e, String r, long latency, String msg) {
        Context context = AppContext.getContext();
        // baseAdInfo must be non-null, because it is read before any check.
        sendAction("systemadsolution_sdkdiagnosislog", buildAction(event, baseAdInfo.getFirstAssetUrl(), latency, context, e, r, String.valueOf(baseAdInfo.getAdId()), msg));
    }

    private static void sendAction(String configKey, Action action) {
        // While disabled, events are dropped, not queued.
        if (!enabled) {
            return;
        }
        if (action != null && !TextUtils.isEmpty(configKey)) {
            // Tracking runs on the executor, not on the caller's thread.
            ExecutorHolder.executor.execute(new TrackTask("DiagnosisTracker", "doTrack", configKey, action));
        } else {
            Logger.error("DiagnosisTracker", "Empty config key or null action");
        }
    }

    public static void trackSimple(String event, String e, String r, long latency, String msg) {
        Context context = AppContext.getContext();
        sendAction("systemadsolution_sdkdiagnosislog", buildAction(event, "", latency, context, e, r, "", msg));
    }

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static Analytics getAnalytics() {
        return analytics;
    }

}
