/*
 * Computes a crop box of a given aspect ratio inside a frame size, kept as width, height and
 * top-left offset in the frame's own axes. The constructor sizes the box from the frame's long and
 * short sides, rounds odd sides up to even, then centres it, swapping width and height for a
 * landscape frame; a square frame takes the portrait branch.
 */
package api.natsuite.natcorder.internal;

/**
 * Crop box centred in the resolution with ratio cropWidth:cropHeight. The width
 * runs along the short side and the height along the long side.
 */
public class Rect {
    
    private int mWidth, mHeight;
    
    private int mCropX, mCropY;
    
    /**
     * cropWidth and cropHeight must be non-zero.
     */
    public Rect(Size resolution, int cropWidth, int cropHeight) {
        Size.ScreenOrientation screenOrientation = Size.ScreenOrientation.vertical;
        if (resolution.getX() > resolution.getY())
            screenOrientation = Size.ScreenOrientation.horizontal;
        mWidth = resolution.getX();
        mHeight = resolution.getY();
        mCropX = 0;
        mCropY = 0;
        // Example: 1920x1080 with crop 1:1 gives width 1920 and height 1080; the width exceeds the
        // short side, so both become 1080, and the landscape branch sets crop X to (1920-1080)/2 =
        // 420 and crop Y to 0.
        int width = resolution.getMax() * cropWidth / cropHeight;
        int height = resolution.getMin() * cropHeight / cropWidth;
        // Example: 1080x1920 with crop 1:4 gives height 4320, more than the long side, so height
        // becomes 1920 and width 480, centred at crop X 300.
        if (height > resolution.getMax()) {
            height = resolution.getMax();
            width = height * cropWidth / cropHeight;
        } else if (width > resolution.getMin()) {
            width = resolution.getMin();
            height = width * cropHeight / cropWidth;
        }
        if (width % 2 != 0)
            width += 1;
        if (height % 2 != 0)
            height += 1;
        if (screenOrientation == Size.ScreenOrientation.vertical) {
            mCropX = (int) ((resolution.getX() - width) * 0.5f);
            mCropY = (int) ((resolution.getY() - height) * 0.5f);
            mWidth = width;
            mHeight = height;
        } else if (screenOrientation == Size.ScreenOrientation.horizontal) {
            mCropX = (int) ((resolution.getX() - height) * 0.5f);
            mCropY = (int) ((resolution.getY() - width) * 0.5f);
            mWidth = height;
            mHeight = width;
        }
    }
    
    @Override
    public boolean equals(Object object) {
        if (object == null) return false;
        if (this == object) return true;
        if (object instanceof Rect) {
            final Rect size = (Rect)object;
            return mWidth == size.mWidth
            && mHeight == size.mHeight
            && mCropX == size.mCropX
            && mCropY == size.mCropY;
        }
        return false;
    }

    public int getCropX() {
        return mCropX;
    }

    public int getCropY() {
        return mCropY;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getWidth() {
        return mWidth;
    }

}
