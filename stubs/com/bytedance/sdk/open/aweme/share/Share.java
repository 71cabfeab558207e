/*
 * Stand-in for the Douyin open SDK (not served by any registry). Skeleton until issue 6 lands.
 */
package com.bytedance.sdk.open.aweme.share;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.ShareParam;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

import java.util.ArrayList;

public class Share {
    public static class Request extends BaseReq {
        public boolean newShare;
        public ShareParam shareParam;
        public MediaContent mMediaContent;
        public ArrayList<String> mHashTagList;
        public boolean shareToPublish;
    }

    public static class Response extends BaseResp {
        public int subErrorCode;

        @Override
        public int getType() {
            return 4;
        }

        public boolean isSuccess() {
            return errorCode == 0;
        }

        public boolean isCancel() {
            return errorCode == -2;
        }
    }
}
