package api.natsuite.natcorder.internal;

/**
 * Crop box centred in the resolution with ratio natsuiteVideoWidth:natsuiteVideoHeight. The width
 * runs along the short side and the height along the long side.
 */
public class Rect {
    
    private int mWidth, mHeight;
    
    private int mCropX, mCropY;
    
    /**
     * natsuiteVideoWidth and natsuiteVideoHeight must be non-zero.
     */
    public Rect(Size resolution, int natsuiteVideoWidth, int natsuiteVideoHeight) {
        Size.ScreenOrientation screenOrientation = Size.ScreenOrientation.vertical;
        if (resolution.getX() > resolution.getY())
            screenOrientation = Size.ScreenOrientation.horizontal;
        mWidth = resolution.getX();
        mHeight = resolution.getY();
        mCropX = 0;
        mCropY = 0;
        // Fits the ratio to the long side, then to the short side, and clamps whichever overflows.
        // E.g. 1080x1920 with 1080:1080 gives 1080x1080 at crop 0,420.
        int natsuiteWrite = resolution.getMax() * natsuiteVideoWidth / natsuiteVideoHeight;
        int natsuiteHeight = resolution.getMin() * natsuiteVideoHeight / natsuiteVideoWidth;
        if (natsuiteHeight > resolution.getMax()) {
            natsuiteHeight = resolution.getMax();
            natsuiteWrite = natsuiteHeight * natsuiteVideoWidth / natsuiteVideoHeight;
        } else if (natsuiteWrite > resolution.getMin()) {
            natsuiteWrite = resolution.getMin();
            natsuiteHeight = natsuiteWrite * natsuiteVideoHeight / natsuiteVideoWidth;
        }
        // Sizes are kept even because 4:2:0 chroma halves each dimension; 719 becomes 720.
        if (natsuiteWrite % 2 != 0)
            natsuiteWrite += 1;
        if (natsuiteHeight % 2 != 0)
            natsuiteHeight += 1;
        if (screenOrientation == Size.ScreenOrientation.vertical) {
            mCropX = (int) ((resolution.getX() - natsuiteWrite) * 0.5f);
            mCropY = (int) ((resolution.getY() - natsuiteHeight) * 0.5f);
            mWidth = natsuiteWrite;
            mHeight = natsuiteHeight;
        } else if (screenOrientation == Size.ScreenOrientation.horizontal) {
            // In landscape the box is turned, so the long-side length goes to X.
            mCropX = (int) ((resolution.getX() - natsuiteHeight) * 0.5f);
            mCropY = (int) ((resolution.getY() - natsuiteWrite) * 0.5f);
            mWidth = natsuiteHeight;
            mHeight = natsuiteWrite;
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
