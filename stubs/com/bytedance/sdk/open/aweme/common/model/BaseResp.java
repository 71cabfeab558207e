/*
 * Stand-in for the Douyin open SDK (not served by any registry): only the members this project
 * calls. The Douyin app's answer, read from the answer intent's extras.
 */
package com.bytedance.sdk.open.aweme.common.model;

import android.os.Bundle;

public abstract class BaseResp {
    public static final String KEY_TYPE = "douyin_resp_type";
    public static final String KEY_ERROR_CODE = "douyin_resp_error_code";
    public static final String KEY_ERROR_MSG = "douyin_resp_error_msg";
    public static final String KEY_EXTRAS = "douyin_resp_extras";

    public int errorCode;
    public String errorMsg;
    public Bundle extras;

    public abstract int getType();

    public void fromBundle(Bundle bundle) {
        errorCode = bundle.getInt(KEY_ERROR_CODE);
        errorMsg = bundle.getString(KEY_ERROR_MSG);
        extras = bundle.getBundle(KEY_EXTRAS);
    }
}
