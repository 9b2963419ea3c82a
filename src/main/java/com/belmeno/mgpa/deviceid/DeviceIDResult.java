/*
 * Lists the outcomes a vendor getter can report; only SUCCESS comes with a usable OAID.
 */
package com.belmeno.mgpa.deviceid;

/**
 * How a vendor getter's lookup ended; handed to IDeviceIDGetter.onComplete with the OAID.
 */
public enum DeviceIDResult {
    SUCCESS,
    VENDOR_NOT_SUPPORT,
    OAID_GET_NULL,
    OAID_GET_EXCEPTION,
    OAID_SERVICE_BIND_FAILED,
    OAID_SERVICE_BIND_EXCEPTION
}
