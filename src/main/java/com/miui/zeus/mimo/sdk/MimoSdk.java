/*
 * Static setup for the SDK. It initializes the shared app context and the resource cache, then
 * reports the outcome once through the caller's callback. The debug and staging switches are
 * forwarded to AppContext.
 */
package com.miui.zeus.mimo.sdk;

import ad.resource.AdResourceCache;
import app.sdk.AppContext;
import app.sdk.Logger;

import android.content.Context;

/**
 * The SDK's entry: starts its context and resource cache before any ad is made.
 */
public final class MimoSdk {

    private MimoSdk() {
    }

    public static void init(Context context, InitCallback callback) {
        try {
            // If this throws, the resource cache is not set up.
            AppContext.init(context);
            AdResourceCache.init(context);
        } catch (Exception e) {
            Logger.error("MimoSdk", "init", e);
            // Every setup error maps to code -1. String.valueOf turns a null message into "null".
            callback.fail(-1, String.valueOf(e.getMessage()));
            return;
        }
        // Outside the try, so an exception thrown by the callback's success is not reported as a
        // failure.
        callback.success();
    }

    public static void setDebugOn(boolean on) {
        AppContext.setDebug(on);
    }

    public static void setStagingOn(boolean on) {
        AppContext.setTestServer(on);
    }

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }
}
