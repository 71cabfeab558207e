/*
 * Checks that Rect cuts the largest centred box of the given ratio out of a Size, with even sides,
 * by comparing width, height, cropX and cropY in one array.
 */
package api.natsuite.natcorder;

import static org.junit.Assert.assertArrayEquals;

import api.natsuite.natcorder.internal.Rect;
import api.natsuite.natcorder.internal.Size;
import org.junit.Test;

/** The sizes and crop box the frame copy is given. */
public class SizeTest {

    private static void assertRect(Rect rect, int width, int height, int cropX, int cropY) {
        assertArrayEquals(new int[] { width, height, cropX, cropY }, new int[] { rect.getWidth(), rect.getHeight(), rect.getCropX(), rect.getCropY() });
    }

    @Test
    public void rectIsTheCentredEvenCropOfTheRatio() {
        assertRect(new Rect(new Size(1080, 1920), 1080, 1080), 1080, 1080, 0, 420);
        assertRect(new Rect(new Size(1920, 1080), 1080, 1080), 1080, 1080, 420, 0);
        // A crop wider than the resolution fills its width, a narrower one its height (711 made even)
        assertRect(new Rect(new Size(720, 1600), 1080, 1920), 720, 1280, 0, 160);
        assertRect(new Rect(new Size(720, 1280), 5, 9), 712, 1280, 4, 0);
    }
}
