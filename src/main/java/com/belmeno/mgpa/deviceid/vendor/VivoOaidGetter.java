/*
 * Reads the Vivo OAID from a vendor content provider and reports it through the getter's
 * onComplete. It sends SUCCESS with the id, OAID_GET_NULL for an empty value or no rows,
 * VENDOR_NOT_SUPPORT when the query returns no cursor, and OAID_GET_EXCEPTION on any exception.
 */
package com.belmeno.mgpa.deviceid.vendor;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.belmeno.mgpa.deviceid.DeviceIDResult;
import com.belmeno.mgpa.deviceid.IDeviceIDGetter;
import com.belmeno.mgpa.deviceid.util.DeviceInfo;
import com.belmeno.mgpa.deviceid.util.Logger;

public class VivoOaidGetter extends BaseGetter {

    public VivoOaidGetter(Context context, IDeviceIDGetter callback){
        super(context, callback);
    }

    /**
     * Requires Android 9 (API 28) or later and the support property set to exactly "1"; for
     * example, API 29 with "0" gives false.
     */
    private boolean isVivoOaidSupported(){
        if (Build.VERSION.SDK_INT < 28){ // not support before android 9.
            return false;
        }
        String enable = DeviceInfo.getSystemProperty("persist.sys.identifierid.supported", "");
        return !TextUtils.isEmpty(enable) && enable.equals("1");
    }

    public void fetchVivoOaid(){
        Cursor idSupplier = null;
        try {
            // The support check only feeds this log line; the query below runs whatever it
            // returns.
            Logger.debug("the device support to get id: " + isVivoOaidSupported());
            Uri uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID");
            idSupplier = context.getContentResolver().query(uri, null, null, null, null);
            if (idSupplier == null) {
                getter.onComplete(DeviceIDResult.VENDOR_NOT_SUPPORT, null);
                return;
            }
            if (idSupplier.moveToNext()){
                // Only the first row is read, taken from the "value" column.
                String oaid = idSupplier.getString(idSupplier.getColumnIndex("value"));
                if (TextUtils.isEmpty(oaid)){
                    getter.onComplete(DeviceIDResult.OAID_GET_NULL, null);
                    return;
                }
                getter.onComplete(DeviceIDResult.SUCCESS, oaid);
                return;
            }else{
                getter.onComplete(DeviceIDResult.OAID_GET_NULL, null);
                return;
            }
        } catch (Exception e) {
            Logger.logException("get device id exception.", e);
            getter.onComplete(DeviceIDResult.OAID_GET_EXCEPTION, null);
            return;
        } finally {
            if (idSupplier != null) {
                idSupplier.close();
            }
        }
    }

}
