/*
 * Stand-in for the Douyin open SDK (not served by any registry). Skeleton until issue 6 lands.
 */
package com.bytedance.sdk.open.aweme.common.model;

import android.os.Bundle;

public abstract class BaseResp {
    public int errorCode;
    public String errorMsg;
    public Bundle extras;

    public abstract int getType();
}
