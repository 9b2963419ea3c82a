/*
 * Client-side binder proxy that sends transaction 1, with the descriptor token, to the remote
 * service and reads back one string.
 */
package com.tencent.tgpa.simple.identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class HuaweiOaidProxy implements HuaweiOaidInterface{

        public IBinder remote;

        public HuaweiOaidProxy(IBinder remote) {
            this.remote = remote;
        }

        public final IBinder asBinder() {
            return this.remote;
        }

        @Override
        public final String getOaid() {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            // Stays "" when the transaction throws RemoteException, so callers get "" rather than
            // null on that path.
            String oaid = "";
            try {
                data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                remote.transact(1, data, reply, 0);
                reply.readException();
                oaid = reply.readString();
            } catch (RemoteException e) {
                e.printStackTrace();
            } finally {
                reply.recycle();
                data.recycle();
            }
            return oaid;
        }
}
