package com.xiaomi.onetrack.h.a.a;

import android.content.ComponentName;
import android.os.IBinder;

import java.util.concurrent.TimeUnit;

/**
 * Hands the bound service's binder to the holder given at construction; disconnection needs no
 * handling.
 */
class b_2 implements android.content.ServiceConnection {

    final a_2 a;

    b_2(a_2 holder) {
        super();
        this.a = holder;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        try {
            // The offer is bounded by one second, and any exception is printed, not rethrown.
            this.a.a.offer(iBinder, 1L, TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
    }
}
