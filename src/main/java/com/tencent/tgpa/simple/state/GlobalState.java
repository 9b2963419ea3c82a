/*
 * Holds process-wide static state: a debug flag that AppContextHolder.enableDebugIfMarked can
 * switch on, and a config string that starts empty.
 */
package com.tencent.tgpa.simple.state;

public class GlobalState {
    public static boolean debugMode = false;
    public static String config = "";

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setDebugMode(boolean debugMode) {
        GlobalState.debugMode = debugMode;
    }

    public static String getConfig() {
        return config;
    }

    public static void setConfig(String config) {
        GlobalState.config = config;
    }
}
