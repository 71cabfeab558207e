/*
 * Stand-in for the Douyin open SDK (not served by any registry). Skeleton until issue 6 lands.
 */
package com.bytedance.sdk.open.aweme.base;

import java.util.List;

public class ImageAlbumObject {
    public List<String> mImagePaths;
    public boolean isImageAlbum;

    public ImageAlbumObject(List<String> imagePaths, boolean isImageAlbum) {
        this.mImagePaths = imagePaths;
        this.isImageAlbum = isImageAlbum;
    }
}
