/*
 * Stand-in for the Douyin open SDK (not served by any registry): only the members this project
 * calls. A share request as the Douyin app reads it from the intent's extras, and its answer
 * (type 4).
 */
package com.bytedance.sdk.open.aweme.share;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.base.ImageAlbumObject;
import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.ShareParam;
import com.bytedance.sdk.open.aweme.base.VideoObject;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

import java.util.ArrayList;

public class Share {
    public static class Request extends BaseReq {
        public static final String KEY_CLIENT_KEY = "douyin_client_key";
        public static final String KEY_CALLER_PACKAGE = "douyin_caller_package";
        public static final String KEY_CALLER_ENTRY = "douyin_caller_entry";
        public static final String KEY_NEW_SHARE = "douyin_new_share";
        public static final String KEY_TITLE = "douyin_title";
        public static final String KEY_IMAGE_PATHS = "douyin_image_paths";
        public static final String KEY_IMAGE_ALBUM = "douyin_image_album";
        public static final String KEY_VIDEO_PATHS = "douyin_video_paths";
        public static final String KEY_HASHTAGS = "douyin_hashtags";
        public static final String KEY_SHARE_TO_PUBLISH = "douyin_share_to_publish";

        public boolean newShare;
        public ShareParam shareParam;
        public MediaContent mMediaContent;
        public ArrayList<String> mHashTagList;
        public boolean shareToPublish;

        public void toBundle(Bundle bundle) {
            bundle.putBoolean(KEY_NEW_SHARE, newShare);
            if (shareParam != null && shareParam.titleObject != null) {
                bundle.putString(KEY_TITLE, shareParam.titleObject.title);
            }
            Object media = mMediaContent == null ? null : mMediaContent.mMediaObject;
            if (media instanceof ImageAlbumObject) {
                bundle.putStringArrayList(KEY_IMAGE_PATHS, new ArrayList<>(((ImageAlbumObject) media).mImagePaths));
                bundle.putBoolean(KEY_IMAGE_ALBUM, ((ImageAlbumObject) media).isImageAlbum);
            } else if (media instanceof VideoObject) {
                bundle.putStringArrayList(KEY_VIDEO_PATHS, ((VideoObject) media).mVideoPaths);
            }
            bundle.putStringArrayList(KEY_HASHTAGS, mHashTagList);
            bundle.putBoolean(KEY_SHARE_TO_PUBLISH, shareToPublish);
        }
    }

    public static class Response extends BaseResp {
        public static final String KEY_SUB_ERROR_CODE = "douyin_resp_sub_error_code";

        public int subErrorCode;

        @Override
        public int getType() {
            return 4;
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            subErrorCode = bundle.getInt(KEY_SUB_ERROR_CODE);
        }

        public boolean isSuccess() {
            return errorCode == 0;
        }

        public boolean isCancel() {
            return errorCode == -2;
        }
    }
}
