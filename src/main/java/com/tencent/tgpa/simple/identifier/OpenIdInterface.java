/*
 * Defines a Binder client for an open-ID service that takes a package name, an app ID and a
 * package signature and returns an ID string. asInterface returns an implementation registered
 * under the IOpenID descriptor in the same process when one exists. Otherwise it returns an
 * OpenIdProxy, which marshals the three strings into transaction code 1 and reads one string back.
 */
package com.tencent.tgpa.simple.identifier;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 *  用于获取OpenId，该方式目前主要是用于Oppo系统
 */
public interface OpenIdInterface extends IInterface {

    String getOpenId(String packageName, String appId, String pkgSignature);

    abstract class OpenIdStub extends Binder implements OpenIdInterface {

        public static OpenIdInterface asInterface(IBinder iBinder) {

            if (iBinder == null) {
                return null;
            }

            // A non-null local interface means the service object lives in this process, so calls
            // on it skip the parcel path.
            IInterface iInterface = iBinder.queryLocalInterface("com.heytap.openid.IOpenID");

            if (iInterface != null && iInterface instanceof OpenIdInterface) {
                return (OpenIdInterface) iInterface;
            }

            return new OpenIdInterface.OpenIdStub.OpenIdProxy(iBinder);
        }

        public static class OpenIdProxy implements OpenIdInterface {

            public IBinder remote;

            public OpenIdProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public String getOpenId(String packageName, String appId, String pkgSignature){
                String DESCRIPTOR = "com.heytap.openid.IOpenID";
                // 远程调用失败时返回接口描述符
                String result = DESCRIPTOR;

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    // The write order must match the service's read order: the descriptor token
                    // first, then package name, app ID and signature.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeString(appId);
                    data.writeString(pkgSignature);

                    remote.transact(1, data, reply, 0);
                    reply.readException();

                    // On success the reply string replaces the default. It can be null if the
                    // service wrote a null string.
                    result = reply.readString();

                }catch (RemoteException e) {
                    e.printStackTrace();
                }finally {
                    reply.recycle();
                    data.recycle();
                }

                // Because failure returns the descriptor text and not null, callers must compare
                // the result against that descriptor to detect a failed call.
                return result;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }
        }
    }
}
