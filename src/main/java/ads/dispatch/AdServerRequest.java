/*
 * Builds and sends one POST ad fetch for an AdRequest and records its outcome with
 * DiagnosisTracker. requestAds must run first, because it stores the context, request and start
 * time that buildRequest, parseAdResponse and onResponse later read. buildRequest packs device,
 * user, app, impression, SDK and token data into one form-encoded clientInfo JSON parameter. The
 * reply is parsed into an AdResponse, whose adSdkControl can also switch diagnosis tracking on or
 * off.
 */
package ads.dispatch;

import ad.base.ApiRequest;
import ad.base.ApiResponse;
import ad.base.HttpRequest;
import ad.landing.remote.ActionHandler;
import ad.model.AdResponse;
import app.sdk.AppContext;
import app.sdk.HttpResult;
import app.sdk.Logger;
import app.sdk.diagnosis.DiagnosisTracker;
import app.sdk.network.AdRequest;
import app.sdk.network.NetworkUtils;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdServerRequest extends ApiRequest {
    private AdRequest task;
    private Context context;
    private long startTime;

    public AdServerRequest(String requestUrl) {
        super(requestUrl);
    }

    @Override
    public final HttpRequest buildRequest() {
        HttpRequest request = HttpRequest.parse(this.url);
        request.setMethod(HttpRequest.HttpMethod.POST);

        // A failure here is only logged, so the request is still returned and sent, lacking every
        // parameter after the step that failed.
        try {
            JSONObject clientInfo = new JSONObject();
            JSONObject deviceInfo = ActionHandler.buildDeviceInfo(this.context);
            deviceInfo.put("os", "android");
            clientInfo.put("deviceInfo", deviceInfo);
            clientInfo.put("userInfo", ActionHandler.buildUserInfo(this.context));
            Context ctx = this.context;
            // With no context there is no package name to ask for, so no app info is built.
            clientInfo.put("appInfo", ctx == null ? null : ActionHandler.buildAppInfo(ctx, ctx.getPackageName()));
            clientInfo.put("impRequests", this.buildImpRequests());
            clientInfo.put("adSdkInfo", buildSdkInfo());
            clientInfo.put("context", ActionHandler.buildTokenInfo(this.context));
            request.addParam("clientInfo", clientInfo.toString());
            request.addParam("upId", this.task.upId);
            request.addParam("v", "2.1");
            request.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            if (AppContext.isDebug()) {
                Logger.debug("MimoAdServer", "client info : ", clientInfo.toString());
                Logger.debug("MimoAdServer", "request is : ", request.toString());
            }
        } catch (Exception e) {
            Logger.error("MimoAdServer", "buildHttpRequest exception:", e);
        }
        return request;
    }

    /**
     * Builds a one-element array asking for task.adCount ads on placement task.upId; if building
     * fails the array is returned empty.
     */
    private JSONArray buildImpRequests() {
        JSONArray requests = new JSONArray();

        try {
            JSONObject imp = new JSONObject();
            imp.put("tagId", task.upId);
            imp.put("adsCount", task.adCount);
            requests.put(imp);
        } catch (Exception e) {
            Logger.error("MimoAdServer", "buildImpRequest exception:", e);
        }

        return requests;
    }

    private static JSONObject buildSdkInfo() {
        JSONObject sdkInfo = new JSONObject();

        try {
            sdkInfo.put("version", "5.1.3");
        } catch (JSONException e) {
            Logger.error("MimoAdServer", "buildSdkInfo", e);
        }

        return sdkInfo;
    }

    @Override
    public final String getName() {
        return "MimoAdServer";
    }

    @Override
    public final ApiResponse parseResponse(String response) {
        return this.parseAdResponse(response);
    }

    private AdResponse parseAdResponse(String json) {
        AdResponse adResponse = null;

        try {
            adResponse = new AdResponse(json);
            if (adResponse.isSuccess() && adResponse.adSdkControl != null) {
                // The flag defaults to true, so only an explicit false in a successful response
                // turns tracking off.
                boolean enabled = adResponse.adSdkControl.optBoolean("diagnosis", true);
                DiagnosisTracker.setEnabled(enabled);
            }
        } catch (Exception e) {
            Logger.error("MimoAdServer", "parseHttpResponse Exception:", e);
            // The failure is recorded against the start time set in requestAds, and the null
            // returned here is what parseResponse passes on.
            DiagnosisTracker.trackSimple(task.upId, "REQUEST", "request_exception", startTime, e.getMessage());
            return null;
        }

        return adResponse;
    }

    public final HttpResult<AdResponse> requestAds(Context context, AdRequest task) {
        this.context = context;
        this.task = task;
        this.startTime = System.currentTimeMillis();
        HttpResult<AdResponse> result = send(this.context, "fake_app_key", "fake_app_token", null);
        // A nonzero code in the response body is reported in preference to the transport error
        // name, e.g. code 201 is tracked as the text "201"; a null result records nothing.
        if (result != null && !result.isSuccess()) {
            if (result.getData() != null && result.getData().getCode() != 0) {
                DiagnosisTracker.trackSimple(this.task.upId, "REQUEST", "request_error", this.startTime, "" + result.getData().getCode());
            } else {
                DiagnosisTracker.trackSimple(this.task.upId, "REQUEST", "request_error", this.startTime, result.getError().name());
            }
        } else if (result != null) {
            DiagnosisTracker.trackSimple(this.task.upId, "REQUEST", "request_success", this.startTime, "");
        }
        return result;
    }

    @Override
    public final void onResponse(NetworkUtils networkResponse, long startTime) {
        super.onResponse(networkResponse, startTime);
        // Only non-success HTTP statuses are tracked, with the status appended, e.g.
        // "responseCodeError : 500".
        if (networkResponse != null && !networkResponse.isSuccess()) {
            Logger.error("MimoAdServer", "http response is null");
            DiagnosisTracker.trackSimple(this.task.upId, "REQUEST", "http_error", startTime, "responseCodeError : " + networkResponse.getStatusCode());
        }
    }
}
