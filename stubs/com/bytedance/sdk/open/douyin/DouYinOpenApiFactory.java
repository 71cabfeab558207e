/*
 * Stand-in for the Douyin open SDK (not served by any registry). Skeleton until issue 6 lands.
 */
package com.bytedance.sdk.open.douyin;

import android.app.Activity;

import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

public class DouYinOpenApiFactory {
    public static void init(DouYinOpenConfig config) {
        throw new UnsupportedOperationException("Douyin SDK stand-in: issue 6");
    }

    public static DouYinOpenApi create(Activity activity) {
        throw new UnsupportedOperationException("Douyin SDK stand-in: issue 6");
    }
}
