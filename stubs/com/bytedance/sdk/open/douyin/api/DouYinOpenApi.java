/*
 * Stand-in for the Douyin open SDK (not served by any registry): only the members this project
 * calls. The API that talks to the Douyin app.
 */
package com.bytedance.sdk.open.douyin.api;

import android.content.Intent;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.share.Share;

public interface DouYinOpenApi {
    boolean share(Share.Request request);

    boolean isAppSupportShare();

    boolean isShareSupportFileProvider();

    boolean handleIntent(Intent intent, IApiEventHandler handler);
}
