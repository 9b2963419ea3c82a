/*
 * Binder contract for a device ID service. The stub's asInterface picks the in-process object or
 * wraps the binder in ZuiDeviceIdProxy. The proxy sends transaction 1 to read the ID string and
 * transaction 3 to read a support flag, each with the same interface token.
 */
package com.tencent.tgpa.simple.identifier;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * ZUI DeviceId接口文件
 */
public interface ZuiDeviceIdInterface extends IInterface {

    /**
     * 设备是否支持DeviceId
     */
    boolean isDeviceIdSupported();

    String getDeviceId();

    public abstract class ZuiDeviceIdStub extends Binder implements ZuiDeviceIdInterface {
        public static ZuiDeviceIdInterface asInterface(IBinder ibinder) {
            IInterface iinterfaf;
            // A null binder gives null instead of a proxy.
            if (ibinder == null)
                return null;
            iinterfaf = ibinder.queryLocalInterface("com.zui.deviceidservice.IDeviceidInterface");
            ZuiDeviceIdInterface iinterface;
            // A local object of another type is wrapped in a proxy as though it were remote.
            if (iinterfaf != null && (iinterfaf instanceof ZuiDeviceIdInterface))
                iinterface = (ZuiDeviceIdInterface) iinterfaf;
            else
                iinterface = new ZuiDeviceIdProxy(ibinder);
            return iinterface;
        }

        static class ZuiDeviceIdProxy implements ZuiDeviceIdInterface {

            public IBinder remote;

            public ZuiDeviceIdProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public String getDeviceId() {
                Parcel parcel1;
                // Here parcel receives the reply and parcel1 carries the request, the reverse of
                // isDeviceIdSupported below.
                Parcel parcel = null;
                parcel1 = Parcel.obtain();
                parcel = Parcel.obtain();
                // Stays null when transact throws RemoteException.
                String msaid = null;
                try {
                    parcel1.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
                    // Code 1 is the ID read; isDeviceIdSupported uses code 3.
                    remote.transact(1, parcel1, parcel, 0);
                    parcel.readException();
                    msaid = parcel.readString();
                } catch (RemoteException e) {
                    e.printStackTrace();
                } finally {
                    parcel.recycle();
                    parcel1.recycle();
                }
                return msaid;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean isDeviceIdSupported() {
                // Here parcel is the request and parcel1 is the reply.
                Parcel parcel;
                Parcel parcel1;
                parcel = Parcel.obtain();
                parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
                    remote.transact(3, parcel, parcel1, 0);
                    parcel1.readException();
                    // A reply of 0 means unsupported; any other value, e.g. 1 or 2, falls through
                    // to return true.
                    int i = parcel1.readInt();
                    if (i == 0)
                        return false;
                } catch (RemoteException e) {
                    e.printStackTrace();
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
                return true;
            }
        }
    }
}
