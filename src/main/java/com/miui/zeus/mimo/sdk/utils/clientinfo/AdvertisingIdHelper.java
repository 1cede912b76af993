/*
 * Returns the device's advertising id, read at most until it has once succeeded. A stored id is
 * returned directly. Otherwise, on a worker thread, the helper binds to the identifier service,
 * takes the binder from a BinderQueueConnection, reads the id with a raw binder transaction and
 * stores it, then unbinds in a finally block.
 */
package com.miui.zeus.mimo.sdk.utils.clientinfo;

import app.adid.BinderQueueConnection;
import app.adid.GoogleAdIdStore;
import app.sdk.AppContext;
import app.sdk.Logger;
import app.sdk.android.AndroidUtils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Parcel;
import android.text.TextUtils;

import java.util.List;

/**
 * The Google advertising id: kept in GoogleAdIdStore once read, read from the Play services
 * identifier service through a BinderQueueConnection otherwise.
 */
public final class AdvertisingIdHelper {

    /**
     * Created eagerly; the helper holds no state of its own.
     */
    private static final AdvertisingIdHelper instance = new AdvertisingIdHelper();

    private AdvertisingIdHelper() {
    }

    public static AdvertisingIdHelper getInstance() {
        return instance;
    }

    /**
     * The stored id, or "" until one was read. The service is asked only off the main thread (its
     * connection arrives there) and only when it is installed.
     */
    public final String getAdvertisingId() {
        String id = GoogleAdIdStore.getAdvertisingId();
        // On the main thread, the stored value is returned even when it is empty.
        if (!TextUtils.isEmpty(id) || AndroidUtils.isMainThread()) {
            return id;
        }
        Context context = AppContext.getContext();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        // If no service answers the intent, nothing is bound and the stored value is returned.
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services.isEmpty()) {
            return id;
        }
        BinderQueueConnection connection = new BinderQueueConnection();
        try {
            // When bindService returns false, nothing is read. The finally block still calls
            // unbind, and a failure there is only logged.
            if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                String read = readId(connection.takeBinder());
                // An empty reply is not stored, so the next call on a worker thread tries again.
                if (!TextUtils.isEmpty(read)) {
                    GoogleAdIdStore.setAdvertisingId(read);
                    id = read;
                }
            }
        } catch (Exception e) {
            Logger.error("AdvertisingIdHelper", "read advertising id", e);
        } finally {
            // Wrapped in its own try so that a failing unbind does not replace the id being
            // returned.
            try {
                context.unbindService(connection);
            } catch (Exception e) {
                Logger.error("AdvertisingIdHelper", "unbind", e);
            }
        }
        return id;
    }

    /**
     * Writes the interface token, sends the first call transaction and reads the reply as a
     * string. readException rethrows an exception sent back by the service, and the caller catches
     * it.
     */
    private static String readId(IBinder binder) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
            binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            // Both parcels are returned to the pool whether or not the transaction threw.
            data.recycle();
            reply.recycle();
        }
    }
}
