/*
 * Stand-in for the Douyin open SDK (not served by any registry): only the members this project
 * calls. The client key given to init.
 */
package com.bytedance.sdk.open.douyin;

public class DouYinOpenConfig {
    public final String clientKey;

    public DouYinOpenConfig(String clientKey) {
        this.clientKey = clientKey;
    }
}
