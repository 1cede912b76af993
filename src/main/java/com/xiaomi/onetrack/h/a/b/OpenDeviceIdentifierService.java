/*
 * Declares a two-call binder interface that fetches an identifier string and a status flag. Its
 * Proxy packs each call into Parcels and sends them to a remote IBinder. Callers wrap a binder
 * obtained from a service connection in Proxy and call its methods. Each transact uses flag 0, so
 * it blocks until the remote side replies.
 */
package com.xiaomi.onetrack.h.a.b;

import android.os.Parcel;

public interface OpenDeviceIdentifierService extends android.os.IInterface {

    String getOaid();

    boolean queryStatus();

    /**
     * Client-side proxy: every call writes the same token, sends its own transaction (1 for the
     * identifier, 2 for the status) and reads the reply.
     */
    static final class Proxy implements OpenDeviceIdentifierService {

        private android.os.IBinder remote;

        public Proxy(android.os.IBinder remote) {
            this.remote = remote;
        }

        @Override
        public final String getOaid() {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                this.remote.transact(1, data, reply, 0);
                // readException rethrows any exception the remote side wrote into the reply, so
                // the catch below turns remote failures into a null result too.
                reply.readException();
                return reply.readString();
            } catch (Throwable e) {
                e.printStackTrace();
                // Callers get null for every failure, whether local or remote.
                return null;
            } finally {
                // Recycling in finally returns both parcels to the pool on every path, including
                // the early return above.
                data.recycle();
                reply.recycle();
            }
        }

        @Override
        public final android.os.IBinder asBinder() {
            return this.remote;
        }

        @Override
        public final boolean queryStatus() {
            boolean flag = false;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                this.remote.transact(2, data, reply, 0);
                reply.readException();
                // Only a reply int of 0 yields true; any other value, or any failure, leaves
                // false.
                if (reply.readInt() == 0) {
                    flag = true;
                }
            } catch (Throwable e) {
                // Any failure leaves false; the parcels are recycled below.
            } finally {
                data.recycle();
                reply.recycle();
            }
            return flag;
        }
    }
}
