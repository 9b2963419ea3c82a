/*
 * Reads the OAID from the Huawei ID package's open-device service. bindService checks that the
 * package is installed and binds by action and package name. The connection callback wraps the
 * returned binder in HuaweiOaidProxy, reads the OAID and passes it to the listener. The result
 * therefore arrives later, on the connection callback, and never as a return value of bindService.
 */
package com.tencent.tgpa.simple.identifier;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.tencent.klevin.base.log.ARMLog;

public class HuaweiOaidClient {

    /**
     * True only if the last bindService call was accepted by the system; onServiceDisconnected
     * does not reset it.
     */
    public boolean bound = false;
    public Context context;
    public OaidCallback listener;
    public HuaweiOaidInterface service = null;
    public ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder iBinder) {
            try {
                service = new HuaweiOaidProxy(iBinder);
                if (listener != null) {
                    listener.onOaidResult(service.getOaid());
                }
            } catch (Throwable t){
                t.printStackTrace();
                ARMLog.e("TGPA", "MSA HW oaid get exception. ");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d("TGPA_MID", "Huawei MSA onServiceDisconnected ");

        }
    };


    public HuaweiOaidClient(Context context, OaidCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * 绑定服务
     */
    public void bindService() {
        try {
            // Throws NameNotFoundException when the package is absent, which skips binding and
            // lands in the catch below.
            context.getPackageManager().getPackageInfo("com.huawei.hwid", 0);
            Intent intent = new Intent("com.uodis.opendevice.OPENIDS_SERVICE");
            intent.setPackage("com.huawei.hwid");
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            if (bound) {
                ARMLog.i("TGPA", "bind huawei service success!");
            } else {
                ARMLog.e("TGPA", "bind huawei service failed!");
            }
        } catch (Exception e) {
            ARMLog.e("TGPA", "bind huawei service exception. ");
            e.printStackTrace();
        }
    }

}
