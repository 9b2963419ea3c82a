/*
 * Every method is a hook an app subclass overrides; the base allows both reads and supplies
 * nothing, so only an override changes what the SDK reads.
 */
package com.tencent.klevin;

import android.location.Location;

/**
 * Lets the host app decide which device data the SDK may read itself. Where it forbids a read, the
 * SDK uses the value the app supplies instead. By default every read is allowed and nothing is
 * supplied.
 */
public abstract class KlevinCustomController {

    public boolean isCanUsePhoneState() {
        return true;
    }

    public String getDevImei() {
        return null;
    }

    public boolean isCanUseLocation() {
        return true;
    }

    /**
     * Null, as returned here, supplies no location.
     */
    public Location getLocation() {
        return null;
    }

    /**
     * An OAID supplied by the app; when set, the SDK does not read one itself.
     */
    public String getDevOaid() {
        return null;
    }
}
