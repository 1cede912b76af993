/*
 * Builds, signs, sends and classifies one API call. A subclass supplies the request through
 * buildRequest, turns body text into its ApiResponse type through parseResponse and names itself
 * through getName. performRequest adds a nonce, appends appKey and a hashed sign when both
 * credentials are present, runs the request on a new HttpUrlClient and maps the outcome to an
 * HttpResult, so failures and thrown exceptions come back as error results.
 */
package ad.base;

import ad.landing.remote.ActionHandler;

import android.content.Context;
import android.text.TextUtils;

import app.sdk.HashUtil;
import app.sdk.HttpResult;
import app.sdk.Logger;
import app.sdk.network.NetworkUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public abstract class ApiRequest<T extends ApiResponse> {
	public final String url;
	private Context context;
	private String appKey, appSecret;
	private JSONObject extras;
	private long startTime;

	public ApiRequest(String url) {
		if (TextUtils.isEmpty(url)) {
			throw new IllegalArgumentException("url can't be null");
		}
		this.url = url;
		this.startTime = System.currentTimeMillis();
	}

	/**
	 * Each call stores context and credentials in instance fields, so two concurrent calls on one
	 * instance would overwrite each other's.
	 */
	public final HttpResult<T> send(Context context, String appKey, String appSecret,
			JSONObject extras) {
		this.extras = null;
		return performRequest(new HttpUrlClient(), context, appKey, appSecret);
	}

	/**
	 * Hook run before the body is read; startTime is taken just before execute, and
	 * networkResponse is null when the client hit an exception.
	 */
	public void onResponse(NetworkUtils networkResponse, long startTime) {
		
	}
	
	public abstract HttpRequest buildRequest();

	public abstract T parseResponse(String response);

	public abstract String getName();

	private HttpResult<T> performRequest(HttpClient client, Context context,
			String appKey, String appSecret) {
		try {
			this.context = context;
			this.appKey = appKey;
			this.appSecret = appSecret;
			HttpRequest request = buildRequest();
			if (request != null) {
				// Added before signing, so the nonce is covered by the signature.
				request.addParam("nonce",
						ActionHandler.generateTriggerId());
			}
			if (request == null) {
				Logger.warn(getLogTag(), "HttpRequest is null, skip sign");
			} else {
				if (!TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(appSecret)) {
					// appKey is also added before the signed string is built; sign itself is added
					// last and is not part of it.
					request.addParam("appKey", appKey);
					String host = request.getHost();
					String path = request.getPath();
					List<NameValuePair> params = request.getParams();
					StringBuilder signBuilder = new StringBuilder();
					StringBuilder baseStringBuilder = new StringBuilder();
					if (params != null) {
						signBuilder.append("POST");
						signBuilder.append("\n");
						signBuilder.append(host);
						signBuilder.append("\n");
						signBuilder.append(path);
						signBuilder.append("\n");
						// Params with a null or empty name are skipped; for a repeated name the
						// key is listed once and the last value wins.
						HashMap<String, NameValuePair> paramMap = new HashMap<String, NameValuePair>();
						List<String> paramKeys = new ArrayList<String>();
						for (NameValuePair pair : params) {
							if (pair == null
									|| TextUtils.isEmpty(pair.first)) {
								continue;
							}
							if (!paramMap.containsKey(pair.first)) {
								paramKeys.add(pair.first);
							}
							paramMap.put(pair.first, pair);
						}
						// sort params
						Collections.sort(paramKeys);
						// Example: host h, path /p and params b=2, a=1 give POST, h and /p each
						// followed by a newline, then a=1&b=2&appSecret= and the secret; that
						// whole string is hashed into sign.
						for (String key : paramKeys) {
							if (baseStringBuilder.length() > 0) {
								baseStringBuilder.append("&");
							}
							baseStringBuilder.append(URLEncoder.encode(key));
							baseStringBuilder.append("=");
							baseStringBuilder.append(URLEncoder.encode(
									paramMap.get(key).second));
						}
					}
					baseStringBuilder.append("&appSecret=");
					baseStringBuilder.append(appSecret);
					signBuilder.append(baseStringBuilder.toString());
					request.addParam("sign",
							HashUtil.hash(signBuilder.toString()));
				} else {
					Logger.warn(getLogTag(),
							"No appKey or appToken, maybe need one");
				}
			}
			Logger.debug(getLogTag(), "HttpRequest: " + request.toString());
			long startTime = System.currentTimeMillis();
			NetworkUtils networkResponse = client.execute(request);
			onResponse(networkResponse, startTime);
			String response = null;
			// A non-200 reply carries a null stream, so it ends as NULL_RESPONSE below.
			if (networkResponse != null
					&& networkResponse.getStream() != null) {
				byte[] responseBody = ActionHandler
						.readStream(networkResponse.getStream());
				if (responseBody != null) {
					response = new String(responseBody);
					Logger.debug(getLogTag(), String.format(
							"HttpResponse: %s", response));
				}
			}
			// Order of checks: empty body, then unparsable, then status other than 0, then no
			// content; only a response passing all four is a success.
			if (TextUtils.isEmpty(response)) {
				Logger.warn(getLogTag(), "response null");
				return HttpResult.<T> error(ErrorType.NULL_RESPONSE);
			}
			T res = parseResponse(response);
			if (res == null) {
				Logger.warn(getLogTag(), "response invalid");
				return HttpResult.<T> error(ErrorType.INVALID_RESPONSE);
			}
			if (!res.isSuccess()) {
				Logger.warn(getLogTag(), "response error, message: "
						+ res.getMessage());
				return HttpResult.error(res, ErrorType.SERVER);
			}
			if (!res.hasContent()) {
				Logger.warn(getLogTag(), "response no content");
				return HttpResult.error(res, ErrorType.NO_CONTENT);
			}
 
			return HttpResult.success(res);
		} catch (Exception e) {
			Logger.error(getLogTag(), "request exception", e);
			return HttpResult.<T> error(ErrorType.EXCEPTION);
		}
	}
	
	private String getLogTag() {
		return getName() + "@SV";
	}
}
