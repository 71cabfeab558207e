/*
 * Stand-in for the Douyin open SDK (not served by any registry): only the members this project
 * calls. Images shared as an album.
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
