/*
 * Stand-in for the Douyin open SDK (not served by any registry): only the members this project
 * calls. The title of a share.
 */
package com.bytedance.sdk.open.aweme.base;

public class ShareParam {
    public TitleObject titleObject;
}
