/*
 * Checks BitmapUtils against PNGs built in memory at a chosen size. Bounded decoding is checked
 * first, then a save and decode round trip through a file whose directories do not exist yet.
 */
package cn.belrotor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilsTest {

    /**
     * PNG is lossless, so the quality of 100 has no effect, and the decoded image has exactly the
     * given size.
     */
    private static InputStream png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.PNG, 100, out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    @Test
    public void decodeBounds() {
        // Width and height, not a pixel count: theme images come out at exactly the icon size.
        Bitmap icon = BitmapUtils.decodeBitmap(png(400, 200), 60, 60);
        assertEquals(60, icon.getWidth());
        assertEquals(60, icon.getHeight());
        // Bounds of -1 keep the image at its own size, 400 wide.
        assertEquals(400, BitmapUtils.decodeBitmap(png(400, 200), -1, -1).getWidth());
        // Sampled by powers of 2 while both sides stay at least the size asked for.
        Bitmap card = BitmapUtils.decodeStream(png(400, 400), 96, 96);
        // For a 400x400 image asked to fit 96, a sample of 4 gives 100, which is still at least
        // 96. A sample of 8 would give 50, which is too small.
        assertEquals(100, card.getWidth());
        // Asked to fit 150, a sample of 2 gives 200; a sample of 4 would give 100, which is below
        // 150.
        assertEquals(200, BitmapUtils.decodeStream(png(400, 400), 150, 150).getWidth());
        // Three bytes that are no image decode to null, not to an exception.
        assertNull(BitmapUtils.decodeStream(new ByteArrayInputStream(new byte[] {1, 2, 3}), 0, 0));
    }

    @Test
    public void savedFileDecodesAndMissingFileGivesNull() {
        // Nothing in the test creates a/b. The successful save therefore also makes the missing
        // directories.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a/b");
        File file = new File(dir, "x.png");
        assertNull(BitmapUtils.decodeFile(file, 0, 0));
        assertTrue(BitmapUtils.saveBitmap(BitmapUtils.decodeBitmap(png(30, 20), -1, -1), file.getPath()));
        Bitmap b = BitmapUtils.decodeFile(file, 0, 0);
        assertEquals(30, b.getWidth());
        assertEquals(20, b.getHeight());
    }
}
