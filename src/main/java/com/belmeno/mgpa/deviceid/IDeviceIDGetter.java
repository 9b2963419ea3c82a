/*
 * Defines the result callback of the vendor getters and two nested hooks an app can supply, one
 * for logging and one for reading manufacturer and brand.
 */
package com.belmeno.mgpa.deviceid;

/**
 * Result callback of the vendor getters; the OAID is null unless the result is SUCCESS.
 */
public interface IDeviceIDGetter {
    void onComplete(DeviceIDResult result, String oaid);

    /**
     * Replaces android.util.Log in Logger when set.
     */
    interface LogTool {
        void print(String msg);

        void debug(String msg);

        void error(String msg);
    }

    /**
     * Supplies manufacturer and brand to DeviceInfo instead of Build.
     */
    interface OSTool {
        String getManufacturer();

        String getBrand();
    }
}
