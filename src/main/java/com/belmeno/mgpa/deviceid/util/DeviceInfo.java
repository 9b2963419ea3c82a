/*
 * Classifies the running device by vendor and reads Android system properties. Each vendor check
 * lowercases the cached manufacturer, then the brand, and compares them with a fixed list of
 * names. isHuawei, isOppo, isVivo and isXiaomi then fall back to a vendor ROM property read
 * through getSystemProperty, where any non-empty value counts as a match. Manufacturer and brand
 * come from an injected OSTool when one is set, otherwise from Build. Both are cached after the
 * first read, so setOSTool must be called before the first check to take effect.
 */
package com.belmeno.mgpa.deviceid.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.belmeno.mgpa.deviceid.IDeviceIDGetter;

import java.lang.reflect.Method;

public class DeviceInfo {
    /**
     * Cached on first read by the getters below; volatile so that the double-checked locking
     * publishes the value safely to other threads.
     */
    private static volatile String manufacturer = null;
    private static volatile String brand = null;
    /**
     * Not volatile and not cached itself; it only matters until manufacturer and brand have each
     * been read once.
     */
    private static IDeviceIDGetter.OSTool osTool = null;

    public static void setOSTool(IDeviceIDGetter.OSTool tool){
        osTool = tool;
    }

    /**
     * Double-checked locking: the unsynchronized test keeps later calls lock-free, and the second
     * test inside the lock stops two threads that both saw null from reading twice. A null result
     * from the OSTool leaves the field null, so the next call reads again.
     */
    private static String getManufacturer(){
        if (manufacturer == null){
            synchronized (DeviceInfo.class){
                if (manufacturer == null){
                    manufacturer = osTool != null ? osTool.getManufacturer() : Build.MANUFACTURER;
                }
            }
        }
        return manufacturer;
    }

    private static String getBrand(){
        if (brand == null){
            synchronized (DeviceInfo.class){
                if (brand == null){
                    brand = osTool != null ? osTool.getBrand() : Build.BRAND ;
                }
            }
        }
        return brand;
    }

    /**
     * Manufacturer is tested before brand, and the EMUI property is read only when neither name
     * matches; for example, a manufacturer of "HONOR" lowercases to "honor" and returns true
     * without touching properties.
     */
    public static boolean isHuawei(){
        String manufacturer = getManufacturer().toLowerCase();
        if (manufacturer.equals("huawei") || manufacturer.equals("honor")){
            return true;
        }
        String brand = getBrand().toLowerCase();
        if (brand.equals("huawei") || brand.equals("honor")){
            return true;
        }
        // check emui
        String emui = getSystemProperty("ro.build.version.emui", "");
        return !TextUtils.isEmpty(emui);
    }

    public static boolean isOppo(){
        String manufacturer = getManufacturer().toLowerCase();
        if (manufacturer.equals("oppo") || manufacturer.equals("realme")
                || manufacturer.equals("oneplus")){
            return true;
        }
        String brand = getBrand().toLowerCase();
        if (brand.equals("oppo") || brand.equals("realme")
                || brand.equals("oneplus")){
            return true;
        }
        // check coloros
        String colorOs = getSystemProperty("ro.build.version.opporom", "");
        return !TextUtils.isEmpty(colorOs);
    }

    public static boolean isVivo(){
        String manufacturer = getManufacturer().toLowerCase();
        if (manufacturer.equals("vivo")){
            return true;
        }
        String brand = getBrand().toLowerCase();
        if (brand.equals("vivo")){
            return true;
        }
        // check vivo
        String vivo = getSystemProperty("ro.vivo.os.version", "");
        return !TextUtils.isEmpty(vivo);
    }

    /**
     * The brand list is wider than the manufacturer list: "redmi" matches only as a brand, so a
     * manufacturer "Xiaomi" matches at the first test and a brand-only "Redmi" at the second.
     */
    public static boolean isXiaomi(){
        String manufacturer = getManufacturer().toLowerCase();
        if (manufacturer.equals("xiaomi") || manufacturer.equals("blackshark")){
            return true;
        }
        String brand = getBrand().toLowerCase();
        if (brand.equals("xiaomi") || brand.equals("redmi") || brand.equals("blackshark")){
            return true;
        }
        // check miui
        String miui = getSystemProperty("ro.miui.ui.version.name", "");
        return !TextUtils.isEmpty(miui);
    }

    /**
     * A name-only check with no property fallback; isMeizu, isLenovo, isNubia, isAsus and isZte
     * follow the same two-step pattern.
     */
    public static boolean isSamsung(){
        String manufacturer = getManufacturer().toLowerCase();
        if (manufacturer.equals("samsung")){
            return true;
        }
        String brand = getBrand().toLowerCase();
        if (brand.equals("samsung")){
            return true;
        }
        return false;
    }

    public static boolean isMeizu(){
        String manufacturer = getManufacturer().toLowerCase();
        if (manufacturer.equals("meizu")){
            return true;
        }
        String brand = getBrand().toLowerCase();
        if (brand.equals("meizu")){
            return true;
        }
        return false;
    }

    public static boolean isLenovo(){
        String manufacturer = getManufacturer().toLowerCase();
        if (manufacturer.equals("lenovo") || manufacturer.equals("motorola")){
            return true;
        }
        String brand = getBrand().toLowerCase();
        if (brand.equals("lenovo") || brand.equals("zuk") || brand.equals("motorola")){
            return true;
        }
        return false;
    }

    public static boolean isNubia(){
        String manufacturer = getManufacturer().toLowerCase();
        if (manufacturer.equals("nubia")){
            return true;
        }
        String brand = getBrand().toLowerCase();
        if (brand.equals("nubia")){
            return true;
        }
        return false;
    }

    public static boolean isAsus(){
        String manufacturer = getManufacturer().toLowerCase();
        if (manufacturer.equals("asus")){
            return true;
        }
        String brand = getBrand().toLowerCase();
        if (brand.equals("asus")){
            return true;
        }
        return false;
    }

    public static boolean isZte(){
        String manufacturer = getManufacturer().toLowerCase();
        if (manufacturer.equals("zte")){
            return true;
        }
        String brand = getBrand().toLowerCase();
        if (brand.equals("zte")){
            return true;
        }
        return false;
    }

    /**
     * Decided by the property alone, with no manufacturer or brand test.
     */
    public static boolean isFreeme(){
        String freeme = getSystemProperty("ro.build.freeme.label", "");
        return !TextUtils.isEmpty(freeme);
    }

    /**
     * Calls the static SystemProperties.get(key, default) through reflection, passing the class as
     * the receiver, which a static method ignores. Any failure, such as a missing class or method
     * or denied access, is logged with the key, and the caller's default is returned. A null from
     * the call also maps to the default, so callers passing "" always get a non-null string.
     */
    public static String getSystemProperty(String key, String defaultValue) {
        String value = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            value = (String) (get.invoke(c, key, defaultValue));
        } catch (Exception e) {
            Logger.debug("get system property invoke error: %s", key);
        }
        return value != null ? value : defaultValue;
    }

    /**
     * Asks PackageManager for the package with no flags. For an uninstalled package getPackageInfo
     * throws, which lands in the catch and yields false; so does a null context or any other
     * exception.
     */
    public static boolean isAppInstalled(Context context, String pkgName){
        boolean app_installed = false;
        try
        {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkgName, 0);
            app_installed = info != null;
        }
        catch(Exception e)
        {
            app_installed = false;
            Logger.debug("check app exsit exception! app: " + pkgName);
        }
        return app_installed;
    }
}
