/*
 * Base for JSON API replies: the constructor reads status, message and code, then passes the same
 * object to the subclass's parseBody. Status defaults to -1, so only an explicit status 0 is
 * success.
 */
package ad.base;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiResponse {
	private int status = -1;
	private String message;
	private int code = 0;

	public ApiResponse(String content) throws JSONException {
		JSONObject json = new JSONObject(content);
		this.status = json.optInt("status", -1);
		this.message = json.optString("message", "");
		this.code = json.optInt("code", 0);
		parseBody(json);
	}

	public abstract void parseBody(JSONObject json);

	public abstract boolean hasContent();

	public final boolean isSuccess() {
		return status == 0;
	}

	public final String getMessage() {
		return message;
	}

	public final int getCode() {
		return code;
	}
}
