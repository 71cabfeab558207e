/*
 * Stand-in for the Douyin open SDK (not served by any registry): only the members this project
 * calls. The title text of a share.
 */
package com.bytedance.sdk.open.aweme.base;

public class TitleObject {
    public String title;
}
