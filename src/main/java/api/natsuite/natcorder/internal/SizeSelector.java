/*
 * Picks an encoder output size with the aspect ratio of the given rect: it tries the presets by
 * short side, 1080 then 720 then 540, and returns the first that fits, else the encoder's longest
 * side with the rect's ratio.
 */
package api.natsuite.natcorder.internal;

import android.media.MediaCodecInfo;

public class SizeSelector {
    
    private static final Size[] PRESET_RESOLUTIONS = {
        new Size(1920, 1080),
        new Size(1280, 720),
        new Size(960, 540)
    };

    public static Size GetSupportSize(MediaCodecInfo.VideoCapabilities videoCapabilities, int rect_width, int rect_height) {
        int targetWidth = videoCapabilities.getSupportedWidths().getUpper();
        int targetHeight = videoCapabilities.getSupportedHeights().getUpper();
        Size.ScreenOrientation orientation = Size.ScreenOrientation.vertical;
        if (rect_width > rect_height)
            orientation = Size.ScreenOrientation.horizontal;

        Size rect = new Size(rect_width, rect_height);
        // Largest size supported by the encoder
        Size maxRes = new Size(targetWidth, targetHeight);

        // Now select
        for (Size target : PRESET_RESOLUTIONS) {
            // Check if this is useable
            if (target.getMin() <= rect.getMin()) {
                // Example: rect 1080x2340 with encoder limit 1920x1920: 1080 scales to 2340x1080,
                // too long, so 720 gives 1560x720, returned as 720x1560.
                final Size result = new Size(target.getMin() * rect.getMax() / rect.getMin(), target.getMin());
                if (result.compareTo(maxRes) == 1) {
                    return result.flip(orientation);
                }
            }
        }
        int width = maxRes.getMax();
        int height =  maxRes.getMax() * rect.getMin() / rect.getMax();
        return new Size(width, height).flip(orientation);
    }

}
