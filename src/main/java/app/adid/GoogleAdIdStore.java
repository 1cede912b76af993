/*
 * Keeps one advertising ID string in a preference store named google_advertising_id, with an empty
 * string as the default read value.
 */
package app.adid;

import app.sdk.PrefStore;

public final class GoogleAdIdStore {

    private static PrefStore store;

    static {
        store = new PrefStore("google_advertising_id");
    }

    public static String getAdvertisingId() {
        return store.getString("google_advertising_id", "");
    }

    public static void setAdvertisingId(String advertisingId) {
        store.putString("google_advertising_id", advertisingId);
    }
}
