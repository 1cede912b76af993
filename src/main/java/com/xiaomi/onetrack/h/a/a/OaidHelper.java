package com.xiaomi.onetrack.h.a.a;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Looper;

import com.xiaomi.onetrack.h.a.b.OpenDeviceIdentifierService;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the OAID from the open device identifier service: binds it with an OaidServiceConnection,
 * which hands the binder over through the queue, and asks it through
 * OpenDeviceIdentifierService.Proxy.
 */
public final class OaidHelper {

    final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<IBinder>(1);

    private static volatile String oaid;

    private OaidHelper() {
    }

    /**
     * The OAID, or "" when no identifier service is installed, on the main thread (which the
     * connection callback needs) or when the service does not answer within a second.
     */
    public static String getOaid(Context context) {
        if (oaid != null) {
            return oaid;
        }
        if (context == null || Looper.myLooper() == Looper.getMainLooper()) {
            return "";
        }
        Intent intent = new Intent("com.uodis.opendevice.OPENIDS_SERVICE");
        intent.setPackage("com.huawei.hwid");
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services == null || services.isEmpty()) {
            return "";
        }
        OaidHelper holder = new OaidHelper();
        OaidServiceConnection connection = new OaidServiceConnection(holder);
        String id = null;
        try {
            if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                IBinder binder = holder.binders.poll(1L, TimeUnit.SECONDS);
                if (binder != null) {
                    id = new OpenDeviceIdentifierService.Proxy(binder).getOaid();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                context.unbindService(connection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (id == null || id.length() == 0) {
            return "";
        }
        oaid = id;
        return id;
    }
}
