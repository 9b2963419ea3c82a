/*
 * Gets the Xiaomi OAID by reflection on a platform class. The constructor loads the class, creates
 * an instance and looks up getOAID(Context) once, and fetchMiuiOaid invokes it on each call. If
 * any lookup step fails, the fields stay incomplete and every fetch reports VENDOR_NOT_SUPPORT
 * without trying the lookup again.
 */
package com.belmeno.mgpa.deviceid.vendor;

import android.content.Context;
import android.text.TextUtils;

import com.belmeno.mgpa.deviceid.DeviceIDResult;
import com.belmeno.mgpa.deviceid.IDeviceIDGetter;
import com.belmeno.mgpa.deviceid.util.Logger;

import java.lang.reflect.Method;

public class XiaomiOaidGetter extends BaseGetter {

    public XiaomiOaidGetter(Context context, IDeviceIDGetter getter){
        super(context, getter);
        initReflection();
    }

    private Class clazz;
    private Object instance;
    private Method oaidMethod;

    private void initReflection(){
        try{
            String clsName = "com.android.id.impl.IdProviderImpl";
            clazz = Class.forName(clsName);
            instance = clazz.newInstance();
            oaidMethod = clazz.getMethod("getOAID", Context.class);
        }catch (Exception e){
            Logger.logException("This device is not support for getting xiaomi device id.", e);
        }
    }

    private boolean isReflectionReady(){
        return clazz != null && instance != null && oaidMethod != null;
    }

    /**
     * Reports one result through onComplete: SUCCESS with a non-empty id, OAID_GET_NULL for a null
     * or empty id, and OAID_GET_EXCEPTION when the invoke throws.
     */
    public void fetchMiuiOaid(){
        if (!isReflectionReady()){
            getter.onComplete(DeviceIDResult.VENDOR_NOT_SUPPORT, null);
            return;
        }
        try{
            String oaid = (String)oaidMethod.invoke(instance, context);
            if (TextUtils.isEmpty(oaid)){
                getter.onComplete(DeviceIDResult.OAID_GET_NULL, null);
                return;
            }
            getter.onComplete(DeviceIDResult.SUCCESS, oaid);
        }catch (Throwable e){
            Logger.debug("get device id exception!", e);
            getter.onComplete(DeviceIDResult.OAID_GET_EXCEPTION, null);
        }
    }

}
