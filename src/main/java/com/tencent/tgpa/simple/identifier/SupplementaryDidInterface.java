/*
 * Binder contract for a supplementary device ID service. isSupported and getId map to transaction
 * codes derived from FIRST_CALL_TRANSACTION. DidStub.asInterface turns a raw IBinder into either
 * the local object or a DidProxy that marshals those two calls.
 */
package com.tencent.tgpa.simple.identifier;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * SupplementaryDid AidlInterface
 */
public interface SupplementaryDidInterface extends IInterface {

	/**
	 * is SupplementaryDid supported
	 */
	public boolean isSupported();
	
	/**
	 * get SupplementaryDid info
	 */
	public String getId();
	
    public static abstract class DidStub extends Binder implements SupplementaryDidInterface {

        /**
         * Cast an IBinder object into an SupplementaryDidInterface interface, generating a proxy if needed.
         */
        public static SupplementaryDidInterface asInterface(IBinder obj) {
            // A null binder yields null, so callers must null-check the result.
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface returns non-null only when the binder lives in this process and
            // was registered under this descriptor.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof SupplementaryDidInterface))) {
                return ((SupplementaryDidInterface) iin);
            }
            return new DidProxy(obj);
        }

        public static class DidProxy implements SupplementaryDidInterface {

            public IBinder remote;

            /**
             * Keeps the binder for every later call and holds no other state.
             */
            public DidProxy(IBinder obj) {
                remote = obj;
            }

            @Override
            public boolean isSupported() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a blocking two-way call that waits for the reply.
                    remote.transact(TRANSACTION_isSupported, data, reply, 0);
                    reply.readException();
                    // Any nonzero int reads as true, e.g. 1 or -1; a RemoteException yields false.
                    result = (0!= reply.readInt());
                } catch (RemoteException e) {
                    e.printStackTrace();
                    result = false;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getId() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // Null is returned when the transaction fails with RemoteException.
                String result = null;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getId, data, reply, 0);
                    reply.readException();
                    result = reply.readString();
                } catch (RemoteException e) {
                    e.printStackTrace();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }
        
        private static final String DESCRIPTOR = "com.asus.msa.SupplementaryDID.IDidAidlInterface";
        
        /**
         * FIRST_CALL_TRANSACTION is 1, so these codes resolve to 1 for isSupported and 3 for
         * getId.
         */
        static final int TRANSACTION_isSupported = (IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_getId = (IBinder.FIRST_CALL_TRANSACTION + 2);
    }
}
