/*
 * Stand-in for the Douyin open SDK (not served by any registry): only the members this project
 * calls. Keeps the client key from init and makes the API that talks to the Douyin app.
 */
package com.bytedance.sdk.open.douyin;

import android.app.Activity;

import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

public class DouYinOpenApiFactory {
    private static volatile String clientKey;

    public static void init(DouYinOpenConfig config) {
        clientKey = config.clientKey;
    }

    public static DouYinOpenApi create(Activity activity) {
        return new DouYinOpenApiImpl(activity, clientKey);
    }
}
