/*
 * Static state, shared across the whole process; oaId stays "" until setOaId is called.
 */
package com.jalvivel.foundation.bean;

/** The app's device information. */
public class AppInfoData {
    private static String oaId = "";

    public static String getOaId() {
        return oaId;
    }

    public static void setOaId(String id) {
        oaId = id;
    }
}
