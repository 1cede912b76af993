/*
 * Hands the binder of a newly bound service to the OaidHelper that created this connection by
 * offering it to that helper's binders queue, waiting up to one second. Disconnection is ignored,
 * and any exception from the offer is printed and swallowed.
 */
package com.xiaomi.onetrack.h.a.a;

import android.content.ComponentName;
import android.os.IBinder;

import java.util.concurrent.TimeUnit;

class OaidServiceConnection implements android.content.ServiceConnection {

    final OaidHelper holder;

    OaidServiceConnection(OaidHelper holder) {
        super();
        this.holder = holder;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        try {
            this.holder.binders.offer(iBinder, 1L, TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
    }
}
