/*
 * Binder interface for reading an MSA ID. The stub's asInterface returns the in-process
 * implementation registered under the descriptor, or else a proxy that sends transaction 3 and
 * reads back a string.
 */
package com.tencent.tgpa.simple.identifier;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 *MSA OAID AIDL
 */
public interface MsaIdInterface extends IInterface {

	/**
	 * 获取OAID
	 */
	public String getMsaId();

	public static abstract class MsaIdStub extends Binder implements MsaIdInterface{
		public MsaIdStub() {
			
		}
		public static MsaIdInterface asInterface(IBinder iBinder) {
			if (iBinder == null) {
				return null;
			}
			IInterface iInterface = iBinder.queryLocalInterface("com.bun.lib.MsaIdInterface");
			// A local object that is not a MsaIdInterface also falls through to a proxy.
			if (iInterface==null||!(iInterface instanceof MsaIdInterface)) {
				return new MsaIdProxy(iBinder);
			}
			return (MsaIdInterface) iInterface;
		}

		/**
		 * Nested proxy built only by asInterface above.
		 */
		private static class MsaIdProxy implements MsaIdInterface {

			public IBinder remote;

			public MsaIdProxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return this.remote;
			}

			@Override
			public String getMsaId() {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.bun.lib.MsaIdInterface");
					try {
						remote.transact(3, data, reply, 0);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					reply.readException();
					return reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
