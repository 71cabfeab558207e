/*
 * Holds an even width and height, rounding each odd value up by one, so 1081x721 becomes 1082x722.
 * compareTo returns 1 only when this size is smaller than the other on both its short and long
 * side and 0 otherwise, never a negative value.
 */
package api.natsuite.natcorder.internal;

public class Size implements Comparable<Size> {

    public enum ScreenOrientation {
        horizontal,
        vertical
    }

    private final int mX, mY;

    public Size(int x, int y) {
        mX = x % 2 != 0 ? (x + 1) : x;
        mY = y % 2 != 0 ? (y + 1) : y;
    }

    @Override
    public int compareTo(Size size) {
        // So 1280x720 against 1920x1080 gives 1, while 1920x1080 against itself gives 0.
        if (getMin() < size.getMin() && getMax() < size.getMax()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public boolean equals(Object object) {
        if (object == null) return false;
        if (this == object) return true;
        if (object instanceof Size) {
            final Size size = (Size)object;
            return mX == size.mX && mY == size.mY;
        }
        return false;
    }

    /**
     * Swaps the sides when they don't match the requested orientation; a square size is returned
     * unchanged.
     */
    public Size flip(ScreenOrientation screenOrientation) {
        if (screenOrientation == ScreenOrientation.horizontal && mX < mY) {
            return new Size(mY, mX);
        }
        if (screenOrientation == ScreenOrientation.vertical && mY < mX) {
            return new Size(mY, mX);
        }
        return this;
    }

    public int getMax() {
        return Math.max(mX, mY);
    }

    public int getMin() {
        return Math.min(mX, mY);
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }

    @Override
    public int hashCode() {
        // Rotate x by 16 bits so that swapped sizes hash differently
        return (mX << 16 | mX >>> 16) ^ mY;
    }

    @Override
    public String toString() {
        return mX + "x" + mY;
    }
}
