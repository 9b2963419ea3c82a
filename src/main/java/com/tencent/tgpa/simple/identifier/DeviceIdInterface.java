/*
 * Defines a Binder client for a device-ID service. asInterface turns an IBinder into a
 * DeviceIdInterface: it returns an implementation from the same process when queryLocalInterface
 * finds one under the service descriptor, and otherwise wraps the binder in a proxy. The proxy's
 * getDeviceId writes the descriptor token, sends transaction code 1 and reads back one string.
 */
package com.tencent.tgpa.simple.identifier;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 用于获取三星设备的ID
 */

public interface DeviceIdInterface extends IInterface {
    String getDeviceId();

    abstract class DeviceIdStub extends Binder implements DeviceIdInterface{
        /**
         * A null binder gives null here, so callers must check the result before calling
         * getDeviceId.
         */
        public static DeviceIdInterface asInterface(IBinder iBinder){
            if(iBinder == null) {
                return null;
            } else {
                IInterface iInterface = iBinder.queryLocalInterface("com.samsung.android.deviceidservice.IDeviceIdService");
                return (iInterface != null && iInterface instanceof DeviceIdInterface?
                        (DeviceIdInterface)iInterface: new DeviceIdProxy(iBinder));
            }
        }

        private static class DeviceIdProxy implements DeviceIdInterface {
            public IBinder remote;

            public DeviceIdProxy(IBinder iBinder){
                this.remote = iBinder;
            }

            @Override
            public String getDeviceId() {
                // This stays the empty string when transact throws RemoteException, so a failed
                // call and an empty reply look the same to the caller.
                String id = "";
                Parcel data  = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.samsung.android.deviceidservice.IDeviceIdService");
                    remote.transact(1, data, reply, 0);
                    // readException rethrows any exception the service wrote into the reply before
                    // the string is read. Those are runtime types, so the RemoteException handler
                    // below does not catch them and they reach the caller.
                    reply.readException();
                    id = reply.readString();
                }catch (RemoteException e) {
                    e.printStackTrace();
                }finally {
                    reply.recycle();
                    data.recycle();
                }

                return id;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }
        }
    }
}
