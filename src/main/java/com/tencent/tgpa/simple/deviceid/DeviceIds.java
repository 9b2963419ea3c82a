/*
 * Gives the identifiers to callers: a value saved in ValueStore under its key is used first, and
 * only when it is missing is the live source asked; each gated getter returns the string "-13"
 * when its AppConfig flag is off.
 */
package com.tencent.tgpa.simple.deviceid;

import com.tencent.tgpa.simple.config.AppConfig;
import com.tencent.tgpa.simple.gradish.GradishWrapper;
import com.tencent.tgpa.simple.identifier.OaidHelper;
import com.tencent.tgpa.simple.util.EventReporter;
import com.tencent.tgpa.simple.util.ValueStore;

import java.util.HashMap;
import java.util.Map;

public class DeviceIds {

  /**
   * Copies each entry into a new map, where concatenation with "" turns a null key or value into
   * the string "null", then hands the copy to EventReporter.
   */
  public static void reportInfo(HashMap<String, String> did) {
    HashMap<String, String> info = new HashMap<>();
    for (Map.Entry<String, String> entry : did.entrySet()) {
      info.put(entry.getKey() + "", entry.getValue() + "");
    }
    EventReporter.report(info);
  }

  public static String getXid() {
    if (!AppConfig.getInstance().config.xidEnabled) {
      return "-13";
    }
    String xid = ValueStore.getString("XID", null);
    if (xid == null) xid = GradishWrapper.getCommonUniqueID2WithoutFlag();
    return xid;
  }

  /**
   * Same lookup as getXid, but without the xidEnabled check.
   */
  public static String getXidUnchecked() {
    String xid = ValueStore.getString("XID", null);
    if (xid == null) xid = GradishWrapper.getCommonUniqueID2WithoutFlag();
    return xid;
  }

  public static String getOaid() {
    if (!AppConfig.getInstance().config.oaidEnabled) {
      return "-13";
    }
    String oaid = ValueStore.getString("OAID", null);
    if (oaid == null) oaid = OaidHelper.getOaid();
    return oaid;
  }
}
