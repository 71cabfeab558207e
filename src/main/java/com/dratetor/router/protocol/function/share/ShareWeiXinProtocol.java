/*
 * Contract for a WeChat share component: init receives Params, and friend and moments shares
 * report through the given listener.
 */
package com.dratetor.router.protocol.function.share;

import com.dratetor.router.model.ShareInfo;
import com.dratetor.router.utils.Params;

public interface ShareWeiXinProtocol {
    void init(Params params);

    void shareFriends(ShareInfo info, ShareListener listener);

    void shareMoments(ShareInfo info, ShareListener listener);
}
