/*
 * Lower-case constants, so name() gives exactly these texts.
 */
package com.dratetor.router.protocol.function.share;

/** Where a share goes: QQ friends or Qzone, WeChat friends or moments, Douyin, Weibo. */
public enum SharePlatformType {
    tiktok, qq, qq_f, wx, wx_f, wb
}
