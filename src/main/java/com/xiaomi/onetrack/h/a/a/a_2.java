package com.xiaomi.onetrack.h.a.a;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the OAID from the open device identifier service: binds it with a b_2, which hands the
 * binder over through the queue, and asks it through com.xiaomi.onetrack.h.a.b.b_2.a_2.
 */
public final class a_2 {

    final LinkedBlockingQueue<IBinder> a = new LinkedBlockingQueue<IBinder>(1);

    private static volatile String b;

    private a_2() {
    }

    /**
     * The OAID, or "" when no identifier service is installed, on the main thread (which the
     * connection callback needs) or when the service does not answer within a second.
     */
    public static String a(Context context) {
        if (b != null) {
            return b;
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
        a_2 holder = new a_2();
        b_2 connection = new b_2(holder);
        String id = null;
        try {
            if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                IBinder binder = holder.a.poll(1L, TimeUnit.SECONDS);
                if (binder != null) {
                    id = new com.xiaomi.onetrack.h.a.b.b_2.a_2(binder).a();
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
        b = id;
        return id;
    }
}
