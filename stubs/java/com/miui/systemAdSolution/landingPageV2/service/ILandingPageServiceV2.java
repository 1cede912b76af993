// Stand-in for the AIDL interface of MIUI's system ad service (com.miui.systemAdSolution), which
// opens deep links for ads. It has the AIDL shape: Stub.asInterface gives a Proxy that sends the
// call over the binder. No such service runs here.
package com.miui.systemAdSolution.landingPageV2.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILandingPageServiceV2 extends IInterface {

    boolean handleDeeplinkViaMsa(String url, String pkg, String utmtags) throws RemoteException;

    abstract class Stub extends Binder implements ILandingPageServiceV2 {
        private static final String DESCRIPTOR = "com.miui.systemAdSolution.landingPageV2.service.ILandingPageServiceV2";
        static final int TRANSACTION_handleDeeplinkViaMsa = IBinder.FIRST_CALL_TRANSACTION;

        /**
         * Always wraps a non-null binder in a Proxy, whereas AIDL-generated Stubs first return a
         * local implementation found through queryLocalInterface.
         */
        public static ILandingPageServiceV2 asInterface(IBinder obj) {
            return obj == null ? null : new Proxy(obj);
        }

        private static final class Proxy implements ILandingPageServiceV2 {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean handleDeeplinkViaMsa(String url, String pkg, String utmtags) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(url);
                    data.writeString(pkg);
                    data.writeString(utmtags);
                    remote.transact(TRANSACTION_handleDeeplinkViaMsa, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
