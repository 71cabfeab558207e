/*
 * Stand-in for the Douyin open SDK (not served by any registry): only the members this project
 * calls. Videos (or images as a video) to share.
 */
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class VideoObject {
    public ArrayList<String> mVideoPaths;
}
