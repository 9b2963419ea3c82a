/*
 * Binds a vendor service from a caller-supplied Intent, hands its IBinder to a BinderCallback
 * once, then unbinds. A failed bind or a thrown exception is reported through the getter's
 * onComplete with a failure code. On success this class reports nothing itself.
 */
package com.belmeno.mgpa.deviceid.vendor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.belmeno.mgpa.deviceid.DeviceIDResult;
import com.belmeno.mgpa.deviceid.IDeviceIDGetter;
import com.belmeno.mgpa.deviceid.util.Logger;

public class OaidServiceBinder extends BaseGetter{
    public OaidServiceBinder(Context context, IDeviceIDGetter callback){
        super(context, callback);
    }

    public interface BinderCallback{
        void onBinder(IBinder service);
    }
    public void bindOaidService(Intent intent, BinderCallback binderCallback){
        final BinderCallback callback = binderCallback;
        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Logger.debug("the service has been connected.");
                try{
                    callback.onBinder(service);
                }finally{
                    unbind(this);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Logger.debug("this service has been disconnected.");
            }
        };

        try{
            boolean success = context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
            if (success){
                Logger.info("bind vendor service success!");
            }else{
                // The connection is unbound even though bindService returned false, and then the
                // failure is reported.
                Logger.debug("bind vendor service failed! maybe this device is not support to get device id.");
                unbind(conn);
                getter.onComplete(DeviceIDResult.OAID_SERVICE_BIND_FAILED, null);
            }
        }catch (Throwable e){
            Logger.logException("bind oaid service exception!", e);
            getter.onComplete(DeviceIDResult.OAID_SERVICE_BIND_EXCEPTION, null);
        }
    }

    /**
     * Swallows failures such as unbinding a connection that was never registered, so cleanup never
     * throws into the callers.
     */
    private void unbind(ServiceConnection conn){
        try{
            context.unbindService(conn);
        }catch (Throwable e){
            Logger.logException("unbind vendor service exception!", e);
        }
    }
}
