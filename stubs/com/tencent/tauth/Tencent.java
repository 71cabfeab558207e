/*
 * Stand-in for the QQ open SDK (not served by any registry). Skeleton until issue 3 lands.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
    public static Tencent createInstance(String appId, Context context) {
        throw new UnsupportedOperationException("QQ SDK stand-in: issue 3");
    }

    public static Tencent createInstance(String appId, Context context, String authority) {
        throw new UnsupportedOperationException("QQ SDK stand-in: issue 3");
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        throw new UnsupportedOperationException("QQ SDK stand-in: issue 3");
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        throw new UnsupportedOperationException("QQ SDK stand-in: issue 3");
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        throw new UnsupportedOperationException("QQ SDK stand-in: issue 3");
    }
}
