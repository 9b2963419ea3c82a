/*
 * Holds process-wide settings as static fields: fixed constants for the log tag, service endpoints
 * and plugin version, beside mutable values that callers fill in while the app runs.
 */
package com.tencent.klevin.base.config;

public class Configs {
    public static final String LOG_TAG           = "KLEINSDK";
    public static       String GAME_ID           = "";

    /**
     * CLIENT_TYPE, Debug and NETWORK_TYPE keep their defaults of 0 or false until some caller
     * assigns them.
     */
    public static int    CLIENT_TYPE    = 0;
    public static        boolean Debug         = false;

    public static final String URL_STR      = "https://api.sdk.example/";
    public static final String URL_STR_TEST = "https://test.api.sdk.example/";
    public static final String plugin_version = "1.3.1.7";

    //以下值运行时持有
    public static String APP_ID = "";
    public static String APP_BUNDLE = "";
    public static String APP_VERSION = "";
    public static String IS_DEBUG = "";
    public static int    NETWORK_TYPE = 0;

    public final static String TGPA_ID = "YOUR_TGPA_ID";

    public static String OAID = "";
}
