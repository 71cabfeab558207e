/*
 * Stand-in for the Douyin open SDK (not served by any registry): only the members this project
 * calls. A request to the Douyin app.
 */
package com.bytedance.sdk.open.aweme.common.model;

public abstract class BaseReq {
}
