/*
 * Stand-in for the Douyin open SDK (not served by any registry). Skeleton until issue 6 lands.
 */
package com.bytedance.sdk.open.aweme.base;

public class MediaContent {
    public Object mMediaObject;
}
