package com.xiaomi.onetrack.h.a.b;

import android.os.Parcel;

/**
 * Binder calls to the remote service named by the interface token written before each transaction.
 */
public interface b_2 extends android.os.IInterface {

    String a();

    boolean b();

    /**
     * Client-side proxy: every call writes the same token, sends its own transaction (1 for the
     * identifier, 2 for the status) and reads the reply.
     */
    static final class a_2 implements b_2 {

        private android.os.IBinder a;

        public a_2(android.os.IBinder iBinder) {
            this.a = iBinder;
        }

        @Override
        public final String a() {
            android.os.Parcel parcel = android.os.Parcel.obtain();
            android.os.Parcel parcel2 = android.os.Parcel.obtain();
            try {
                // The token must match the remote service's descriptor or the call is refused.
                parcel.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                this.a.transact(1, parcel, parcel2, 0);
                // Rethrows an error reported by the remote side before any reply value is read.
                parcel2.readException();
                return parcel2.readString();
            } catch (Throwable e) {
                e.printStackTrace();
                // Any failure, including a dead binder, returns null instead of throwing.
                return null;
            } finally {
                parcel.recycle();
                parcel2.recycle();
            }
        }

        @Override
        public final android.os.IBinder asBinder() {
            return this.a;
        }

        @Override
        public final boolean b() {
            boolean flag = false;
            Parcel obtain = Parcel.obtain();
            Parcel obtain2 = Parcel.obtain();
            try {
                obtain.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                this.a.transact(2, obtain, obtain2, 0);
                obtain2.readException();
                // A reply int of 0 maps to true; any other value or any failure leaves false.
                if (obtain2.readInt() == 0) {
                    flag = true;
                }
            } catch (Throwable e) {
                // Any failure leaves false; the parcels are recycled below.
            } finally {
                obtain.recycle();
                obtain2.recycle();
            }
            return flag;
        }
    }
}
