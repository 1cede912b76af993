/*
 * Until init runs, getContext and getApplication return null, and PrefStore depends on getContext.
 * The main handler is created lazily under the class lock, so every caller shares one Handler on
 * the main looper. The debug and test-server flags are volatile, so a value set on one thread is
 * seen by reads on other threads.
 */
package app.sdk;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * The SDK's process-wide state: the application context, the main thread's handler, the debug and
 * test-server switches and one trace id per process.
 */
public final class AppContext {
    private static Context context;
    private static Application application;
    private static Handler mainHandler;
    private static volatile boolean debug;
    private static volatile boolean testServer;
    /**
     * The id is fixed when the class loads, so every call in the process returns the same value.
     */
    private static final String traceId = UUID.randomUUID().toString();

    private AppContext() {
    }

    public static void init(Context ctx) {
        // The static field keeps the app-wide context when one exists rather than the object
        // passed in, which could be an Activity.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        // application stays null when the stored context is not an Application.
        if (context instanceof Application) {
            application = (Application) context;
        }
    }

    public static Context getContext() {
        return context;
    }

    public static Application getApplication() {
        return application;
    }

    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean on) {
        debug = on;
    }

    public static boolean isTestServer() {
        return testServer;
    }

    public static void setTestServer(boolean on) {
        testServer = on;
    }

    public static String getTraceId() {
        return traceId;
    }
}
