/*
 * Mutable request description: the constructor splits the URL into host and path for signing,
 * callers add params and headers, and the client reads them back. For GET, buildUrl appends the
 * params as a query string; for POST the URL stays as given and the params travel in the body.
 * toString renders the unencoded params for logs.
 */
package ad.base;

import ad.landing.remote.ActionHandler;

import app.sdk.Logger;

import java.util.ArrayList;
import java.util.List;

public final class HttpRequest {
	public enum HttpMethod {
		POST, GET
	}

	/**
	 * GET unless setMethod changes it.
	 */
	private HttpMethod method = HttpMethod.GET;

	private String url;
	private String host;
	private String path;
	private List<NameValuePair> params;
	private List<NameValuePair> headers;

	private HttpRequest(String url) {
		this.params = new ArrayList<NameValuePair>();
		this.headers = new ArrayList<NameValuePair>();
		this.url = url;
		int start = url.indexOf("://");
		if (start >= 0) {
			String afterScheme = this.url.substring(start + 3, this.url.length());
			int pathStart = afterScheme.indexOf("/");
			this.host = afterScheme.substring(0, pathStart);
			if (afterScheme.contains("?")) {
				this.path = afterScheme.substring(pathStart, afterScheme.indexOf("?"));
			} else {
				this.path = afterScheme.substring(pathStart, afterScheme.length());
			}
		}
	}

	public static HttpRequest parse(String url) {
		HttpRequest req = null;
		try {
			req = new HttpRequest(url);
		} catch (Exception e) {
			Logger.error("HttpRequest", "Exception when building http request for " + url, e);
		}
		return req;
	}

	public void setMethod(HttpMethod method) {
		this.method = method;
	}

	public void addParam(String key, String value) {
		this.params.add(new NameValuePair(key, value));
	}

	public void addHeader(String key, String value) {
		this.headers.add(new NameValuePair(key, value));
	}

	/**
	 * Returns the live list, so params added after buildRequest still reach the wire.
	 */
	public List<NameValuePair> getParams() {
		return params;
	}

	public List<NameValuePair> getHeaders() {
		return headers;
	}

	public HttpMethod getMethod() {
		return method;
	}

	public String buildUrl() {
		if (method == HttpMethod.GET) {
			StringBuilder strUrl = new StringBuilder();
			strUrl.append(url);
			if (!url.contains("?")) {
				strUrl.append("?");
			}
			strUrl.append(ActionHandler.buildQueryString(params));
			return strUrl.toString();
		} else {
			return url;
		}
	}
	
	@Override
	public String toString() {
		try {
			StringBuilder strUrl = new StringBuilder();
			strUrl.append(url);
			if (!url.contains("?")) {
				strUrl.append("?");
			}
			StringBuilder param = new StringBuilder();
			boolean first = true;
			for (NameValuePair pair : params) {
				if (first) {
					first = false;
				} else {
					param.append("&");
				}
				param.append(pair.first);
				param.append("=");
				param.append(pair.second);
			}
			strUrl.append(param.toString());
			return strUrl.toString();
		} catch (Exception e) {
			return url;
		} 
	}

	public String getHost() {
		return host;
	}

	public String getPath() {
		return path;
	}


}
