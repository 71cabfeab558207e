/*
 * Reads the key push_services_domain from SpUtil's foundation_sp file; values saved through
 * ToolHelper.SpTool go to a different file and are not seen here.
 */
package com.jalvivel.foundation.utils;

import android.content.Context;

/** The service domains the app was given at run time, kept in its shared preferences. */
public class BaseDomainUtility {
    public static final String PUSH_SERVICES_DOMAIN = "push_services_domain";
    private static final BaseDomainUtility INSTANCE = new BaseDomainUtility();

    public static BaseDomainUtility getInstance() {
        return INSTANCE;
    }

    /** The push service's host, or "" when none was given. */
    public String getPushServicesDomain(Context context) {
        return SpUtil.getStringValue(context, PUSH_SERVICES_DOMAIN, "");
    }
}
