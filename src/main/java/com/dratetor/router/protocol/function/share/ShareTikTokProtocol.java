/*
 * Contract for a tiktok share component: init receives Params, and share reports through the given
 * listener.
 */
package com.dratetor.router.protocol.function.share;

import com.dratetor.router.model.ShareInfo;
import com.dratetor.router.utils.Params;

public interface ShareTikTokProtocol {
    void init(Params params);

    void share(ShareInfo info, ShareListener listener);
}
