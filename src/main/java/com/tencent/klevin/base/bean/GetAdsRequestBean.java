/*
 * Holds an ad request as public fields: a request id, app details, device details and a list of
 * placements, each naming a position id and an ad count. Each nested bean has a toString that
 * prints all of its fields. Only AppInfoBean and DeviceInfoBean start with some fields already
 * filled.
 */
package com.tencent.klevin.base.bean;

import com.tencent.klevin.utils.DeviceInfo;

import java.util.List;

public class GetAdsRequestBean {
    public String request_id;
    public AppInfoBean app_info;
    public DeviceInfoBean device_info;
    public List<PlacementsBean> placements;

    @Override
    public String toString() {
        // Nested beans and the list print through their own toString, so device identifiers such
        // as imei and android_id appear in this string.
        return "GetAdsRequestBean{" +
                "request_id='" + request_id + '\'' +
                ", app_info=" + app_info +
                ", device_info=" + device_info +
                ", placements=" + placements +
                '}';
    }

    public static class AppInfoBean {
        public int app_id;
        public String app_pkg;
        public String app_ver;
        /**
         * sdk_ver starts with a fixed value, while app_id stays 0 and the two strings stay null
         * until they are set.
         */
        public String sdk_ver = "1.0.0";

        @Override
        public String toString() {
            return "AppInfoBean{" +
                    "app_id='" + app_id + '\'' +
                    ", app_pkg='" + app_pkg + '\'' +
                    ", app_ver='" + app_ver + '\'' +
                    ", sdk_ver='" + sdk_ver + '\'' +
                    '}';
        }
    }

    public static class DeviceInfoBean {
        /**
         * os_type, os_ver and lang are filled from DeviceInfo when the object is built. Every
         * other field stays null or 0 until it is set.
         */
        public String os_type = DeviceInfo.getOsName();
        public String os_ver = DeviceInfo.getOsVersion();
        /**
         * Unset screen sizes stay 0 and unset strings print as null in toString.
         */
        public int screen_width;
        public int screen_height;
        public String network;
        public String imei;
        public String android_id;
        public String idfa;
        public String ip;
        public String lang = DeviceInfo.getLanguage();
        public String oaid;
        public String screen_orientation;
        public String device_model;
        public String device_brand;
        public String device_type;

        @Override
        public String toString() {
            return "DeviceInfoBean{" +
                    "os_type='" + os_type + '\'' +
                    ", os_ver='" + os_ver + '\'' +
                    ", screen_width=" + screen_width +
                    ", screen_height=" + screen_height +
                    ", network='" + network + '\'' +
                    ", imei='" + imei + '\'' +
                    ", android_id='" + android_id + '\'' +
                    ", idfa='" + idfa + '\'' +
                    ", ip='" + ip + '\'' +
                    ", lang='" + lang + '\'' +
                    ", oaid='" + oaid + '\'' +
                    ", screen_orientation='" + screen_orientation + '\'' +
                    ", device_model='" + device_model + '\'' +
                    ", device_brand='" + device_brand + '\'' +
                    ", device_type='" + device_type + '\'' +
                    '}';
        }
    }

    /**
     * This request-side PlacementsBean is a separate type from the PlacementsBean nested in
     * GetAdsResponseBean; they share a simple name, so imports must name the right outer class.
     */
    public static class PlacementsBean {
        @Override
        public String toString() {
            return "PlacementsBean{" +
                    "pos_id=" + pos_id +
                    ", ad_count=" + ad_count +
                    '}';
        }

        public int pos_id;
        public int ad_count;
    }
}
