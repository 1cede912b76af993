/*
 * String pair that refuses a null key or value with IllegalArgumentException; empty strings are
 * still accepted.
 */
package ad.base;

import android.util.Pair;

public final class NameValuePair extends Pair<String, String> {
    public NameValuePair(String key, String value) {
        super(key, value);
        if (key == null) {
			throw new IllegalArgumentException("key may not be null");
		}
		if (value == null) {
			throw new IllegalArgumentException("value may not be null");
		}
    }
}
