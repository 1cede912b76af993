package app.sdk.diagnosis;

import ad.model.BaseAdInfo;
import app.sdk.ExecutorHolder;
import app.sdk.Logger;
import app.sdk.ViewEventInfo;

import android.content.Context;

import com.xiaomi.analytics.Action;
import com.xiaomi.analytics.Actions;

/**
 * Reports an ad's events (view, click, close, video and app events) to the analytics client under
 * one config key, on the background executor as DiagnosisTracker does.
 */
public class AdEventReporter<T extends BaseAdInfo> {
    private final Context context;
    private final String configKey;

    public AdEventReporter(Context context, String configKey) {
        this.context = context;
        this.configKey = configKey;
    }

    /**
     * clickInfo, when given, adds the touch's coordinates and the view's size.
     */
    public void report(AdEvent event, T adInfo, ViewEventInfo clickInfo) {
        if (event == null || adInfo == null) {
            Logger.error("AdEventReporter", "report: no event or no ad");
            return;
        }
        Action action = Actions.newCustomAction();
        action.addParam("e", event.name());
        action.addParam("v", event.getValue());
        action.addParam("adId", adInfo.getAdId());
        action.addParam("ex", adInfo.getEx());
        action.addParam("upId", adInfo.getUpId());
        action.addParam("pn", context.getPackageName());
        if (clickInfo != null) {
            action.addParam("x", clickInfo.downX);
            action.addParam("y", clickInfo.downY);
            action.addParam("upX", clickInfo.upX);
            action.addParam("upY", clickInfo.upY);
            action.addParam("w", clickInfo.width);
            action.addParam("h", clickInfo.height);
        }
        ExecutorHolder.executor.execute(new TrackTask("AdEventReporter", "report", configKey, action));
    }
}
