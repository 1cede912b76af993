/*
 * Holds one ad-server reply. parseBody keeps the whole JSON object and pulls out the trigger id,
 * the ad list, the SDK control block and the cache-asset list. hasContent reports whether any ad
 * came back.
 */
package ad.model;

import ad.base.ApiResponse;
import app.sdk.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告返回响应类
 */
public final class AdResponse extends ApiResponse {
    private JSONObject response;

    public JSONArray adInfos;
    public JSONObject adSdkControl;
    private JSONArray cacheAssets;
    private String triggerId;

    public AdResponse(String content) throws JSONException {
        super(content);
    }

    @Override
    public final void parseBody(JSONObject json) {
        try {
            response = json;
            // optString gives "" for a missing triggerId, while the opt array and object getters
            // give null for missing keys.
            triggerId = json.optString("triggerId");
            adInfos = response.optJSONArray("adInfos");
            adSdkControl = response.optJSONObject("adSdkControl");
            cacheAssets = response.optJSONArray("cacheAssets");
        } catch (Exception e) {
            Logger.error("AdResponse", "parse exception", e);
        }
    }

    @Override
    public final boolean hasContent() {
        // An absent adInfos key leaves the field null, so a missing array and an empty one both
        // count as no content.
        return adInfos != null && adInfos.length() > 0;
    }
}
