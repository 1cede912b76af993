/*
 * Keeps a process-wide concurrent map of string entries shared by all instances; removeEntry
 * deletes a key from it.
 */
package app.cardcache;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

public final class StringCache {
    private Context context;
    private static ConcurrentHashMap<String, String> entries = new ConcurrentHashMap();

    public static void removeEntry(String key) {
        entries.remove(key);
    }

    public StringCache(Context ctx) {
        context = ctx;
    }
}
