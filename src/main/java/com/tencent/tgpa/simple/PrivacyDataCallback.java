/*
 * Consulted by AppConfig.getPrivacyData only while canReadPrivacyDataBySelf returns false.
 */
package com.tencent.tgpa.simple;

/**
 * Lets the host supply device fields ("BuildModel", "BuildBrand", "BuildManufacturer",
 * "BuildDevice", "BuildCPUABI") when TGPA may not read them itself.
 */
public interface PrivacyDataCallback {
    String getPrivacyData(String key);

    boolean canReadPrivacyDataBySelf();
}
