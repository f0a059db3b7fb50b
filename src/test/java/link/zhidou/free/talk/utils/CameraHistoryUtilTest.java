/*
 * Checks CameraHistoryUtil against pictures built in memory or written by TestImages, under
 * Robolectric. The overlay test reads pixels from the returned bitmaps to tell a dimmed whole
 * picture from shading drawn only inside the line quadrilateral in QUAD. The erase test paints a
 * black bar over a green photo and samples inside and outside that quadrilateral. The history test
 * runs one sequence of calls in order: a failed save, two saves, a load that must list the newer
 * entry first, a delete, and a second load.
 */
package link.zhidou.free.talk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import link.zhidou.translate.engine.Language;

/**
 * Camera history: the translated overlay, the erase-and-redraw picture, saving, loading and
 * deleting entries.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraHistoryUtilTest {
    /**
     * One text line as a single quadrilateral with corners top left, top right, bottom right,
     * bottom left, spanning x 20 to 180 and y 20 to 60 of the 200 by 100 test bitmaps; point (5,
     * 5) lies outside it and (25, 58) just inside its lower edge.
     */
    private static final List<List<Point>> QUAD = Collections.singletonList(Arrays.asList(
            new Point(20, 20), new Point(180, 20), new Point(180, 60), new Point(20, 60)));

    /**
     * A 200 by 100 ARGB_8888 bitmap of one colour, the size that QUAD and the sampled points
     * assume.
     */
    private static Bitmap filled(int color) {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Robolectric's native graphics mode makes drawing calls change real pixels, so getPixel reads
     * back what drawTransBitmap painted.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void overlayDimsThePhotoOrOnlyTheLineBoxes() {
        Bitmap photo = filled(Color.WHITE);
        Bitmap dimmed = CameraHistoryUtil.drawTransBitmap(photo, Language.en_US, 0, 0, Collections.singletonList("hello"), QUAD, false);
        // The source photo keeps its white pixel, so the overlay is drawn on a different bitmap
        // from photo.
        assertEquals(Color.WHITE, photo.getPixel(5, 5));
        // With the last flag false, the corner (5, 5) outside the quad turns dark (red below 128
        // of 255), so the whole picture is dimmed.
        assertTrue(Color.red(dimmed.getPixel(5, 5)) < 128);

        Bitmap boxed = CameraHistoryUtil.drawTransBitmap(photo, Language.en_US, 0, 0, Collections.singletonList("hello"), QUAD, true);
        // With the flag true the same corner stays white while (25, 58) inside the quad darkens,
        // so only the line box is shaded.
        assertEquals(Color.WHITE, boxed.getPixel(5, 5));
        assertTrue(Color.red(boxed.getPixel(25, 58)) < 128);

        // Without a photo, the width and height passed in (50 by 40) size the result, and with no
        // lines it stays transparent.
        Bitmap blank = CameraHistoryUtil.drawTransBitmap(null, Language.en_US, 50, 40, Collections.emptyList(), QUAD, true);
        assertEquals(50, blank.getWidth());
        assertEquals(Color.TRANSPARENT, blank.getPixel(10, 10));
    }

    @Test
    public void eraseRebuildsTheBackgroundUnderTheText() {
        int green = Color.rgb(20, 180, 40);
        Bitmap photo = filled(green);
        // A black bar over x 40 to 159 and y 30 to 49, lying inside the quad like printed text.
        for (int x = 40; x < 160; x++) {
            for (int y = 30; y < 50; y++) {
                photo.setPixel(x, y, Color.BLACK);
            }
        }
        Bitmap erased = CameraHistoryUtil.drawTransBitmapEraseOrig(photo, Language.en_US, 200, 100, Collections.singletonList("hi"), QUAD);
        // (150, 32) was black; afterwards it must read mostly green (green above 120, red below
        // 90), so the text area is rebuilt from the surrounding colour, not just covered.
        int where = erased.getPixel(150, 32);
        assertTrue(Color.green(where) > 120 && Color.red(where) < 90);
        // (5, 95) lies outside the quad and keeps the exact original green.
        assertEquals(green, erased.getPixel(5, 95));
    }

    @Test
    public void historySavedLoadedNewestFirstAndDeleted() throws Exception {
        File dir = CameraHistoryUtil.getCameraHistoryDirectory();
        // Saving a photo file that does not exist yields false through blockingGet.
        assertFalse(CameraHistoryUtil.saveHistory(1000L, new File(dir, "missing.png"), Language.en_US, Language.zh_CN,
                "", Collections.emptyList(), Collections.emptyList(), "", Collections.emptyList()).blockingGet());

        File first = TestImages.photo(new File(dir, "a.png"), 200, 100, "hello");
        assertTrue(CameraHistoryUtil.saveHistory(1_700_000_000_000L, first, Language.en_US, Language.zh_CN, "hello",
                Collections.singletonList("hello"), QUAD, "你好", Collections.singletonList("你好")).blockingGet());
        // A successful save moves the photo away: the source file is gone, while original and
        // translated images exist under the entry's timestamp.
        assertFalse(first.exists());
        assertTrue(CameraHistoryUtil.getCameraOrigImageFile(1_700_000_000_000L).exists());
        assertTrue(CameraHistoryUtil.getCameraTransImageFile(1_700_000_000_000L).exists());
        File second = TestImages.photo(new File(dir, "b.png"), 200, 100, "world");
        assertTrue(CameraHistoryUtil.saveHistory(1_700_000_100_000L, second, Language.en_US, Language.zh_CN, "world",
                Collections.singletonList("world"), QUAD, "世界", Collections.singletonList("世界")).blockingGet());

        // Newest first: the entry saved at 1_700_000_100_000 is item 0 and the earlier one item 1.
        List<CameraHistoryUtil.CameraHistoryItem> items = CameraHistoryUtil.loadCameraHistory().blockingGet();
        assertEquals(2, items.size());
        assertEquals("世界", items.get(0).transResult);
        assertEquals("hello", items.get(1).result);
        // Line positions survive the save and load equal to QUAD.
        assertEquals(QUAD, items.get(1).linePositions);

        // Deleting an entry removes its original image and drops it from the next load.
        items.get(0).delete();
        assertFalse(CameraHistoryUtil.getCameraOrigImageFile(1_700_000_100_000L).exists());
        assertEquals(1, CameraHistoryUtil.loadCameraHistory().blockingGet().size());
    }
}
