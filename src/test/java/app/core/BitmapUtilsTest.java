/*
 * One test takes BitmapUtils through labelling, rounding, tinting and decoding, with each step
 * using the previous step's bitmap.
 */
package app.core;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {

    @Test
    public void labelTintRoundCornersAndDecode() {
        // A 200x100 label. Its corner must be pure white, and more than five pixels of the middle
        // row must be dark.
        Bitmap labeled = BitmapUtils.createLabeledBitmap(200, 100, "Delete", 28f, Color.BLACK, true, 5, Color.WHITE);
        assertEquals(Color.WHITE, labeled.getPixel(0, 0));
        int dark = 0;
        for (int x = 0; x < 200; x++) if (Color.red(labeled.getPixel(x, 50)) < 128) dark++;
        assertTrue("centred text crosses the middle row", dark > 5);

        // A 10 px radius clears the corner to alpha 0, while (100,5) on the straight top edge
        // stays white.
        Bitmap round = BitmapUtils.roundCorners(labeled, 10);
        assertEquals(0, Color.alpha(round.getPixel(0, 0)));
        assertEquals(Color.WHITE, round.getPixel(100, 5));

        Bitmap tinted = BitmapUtils.tint(BitmapUtils.createSolidBitmap(0xFFC8C8C8, 4, 4), 0x808080);
        // Red 0xC8 = 200 tinted by 0x80 = 128 is expected near 200*128/255 ≈ 100, within 1.
        assertEquals(100, Color.red(tinted.getPixel(1, 1)), 1);

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        tinted.compress(Bitmap.CompressFormat.PNG, 100, png);
        // PNG is lossless, so decodeBytes must give back the exact pixel.
        assertEquals(tinted.getPixel(2, 2), BitmapUtils.decodeBytes(png.toByteArray()).getPixel(2, 2));
    }
}
