/*
 * Stand-in for the Douyin open SDK (not served by any registry): only the members this project
 * calls. The media of a share request.
 */
package com.bytedance.sdk.open.aweme.base;

public class MediaContent {
    public Object mMediaObject;
}
