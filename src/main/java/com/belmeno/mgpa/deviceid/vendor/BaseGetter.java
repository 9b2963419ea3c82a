/*
 * Holds the Context and the IDeviceIDGetter that the vendor getters report their results to
 * through onComplete.
 */
package com.belmeno.mgpa.deviceid.vendor;

import android.content.Context;

import com.belmeno.mgpa.deviceid.IDeviceIDGetter;

abstract class BaseGetter {
    public Context context;
    public IDeviceIDGetter getter;

    public BaseGetter(Context context, IDeviceIDGetter callback){
        this.context = context;
        this.getter = callback;
    }
}
