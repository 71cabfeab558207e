/*
 * Stand-in for the Douyin open SDK (not served by any registry). Skeleton until issue 6 lands.
 */
package com.bytedance.sdk.open.douyin;

public class DouYinOpenConfig {
    public final String clientKey;

    public DouYinOpenConfig(String clientKey) {
        this.clientKey = clientKey;
    }
}
