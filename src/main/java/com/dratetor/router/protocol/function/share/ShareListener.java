/*
 * Callbacks carry both the platform and the ShareInfo, letting one listener serve several
 * platforms and shares.
 */
package com.dratetor.router.protocol.function.share;

import com.dratetor.router.model.ShareInfo;

/** The outcome of one share. */
public interface ShareListener {
    void onSuccess(SharePlatformType platform, ShareInfo info);

    void onFail(SharePlatformType platform, ShareInfo info);

    void onCancel(SharePlatformType platform, ShareInfo info);
}
