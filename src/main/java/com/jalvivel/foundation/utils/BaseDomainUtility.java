package com.jalvivel.foundation.utils;

import android.content.Context;

public class BaseDomainUtility {
    private static final BaseDomainUtility INSTANCE = new BaseDomainUtility();

    public static BaseDomainUtility getInstance() {
        return INSTANCE;
    }

    public String getPushServicesDomain(Context context) {
        throw new UnsupportedOperationException("push domain: issue 11");
    }
}
