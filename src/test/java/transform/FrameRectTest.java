/*
 * Tests FrameRect, a float rectangle that is taken from a pool with obtain and handed back with
 * recycle. The tests cover rotating it to a bounding box and rounding that to a Rect, pooling
 * against permanent instances, dragging crop handles with setEdgePoints under a fixed aspect ratio
 * and a minimum size, and limitTo. The pool is static and shared by all tests, so each test
 * recycles what it obtained. The reuse check needs the rect it recycles to be the next one that
 * obtain hands out.
 */
package transform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.graphics.Rect;

import org.junit.Test;

import export.GlCanvas;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameRectTest {

    @Test
    public void rotateTakesBoundingBoxAboutCentreAndToRectRounds() {
        FrameRect rect = FrameRect.obtain(0f, 0f, 40f, 20f);
        Rect bounds = rect.rotate(90).toRect();
        // The 40 x 20 rect has its centre at (20, 10). Turned 90 degrees it is 20 wide and 40 high
        // about that centre: left 20 - 10 = 10, top 10 - 20 = -10, right 30, bottom 30.
        assertEquals(new Rect(10, -10, 30, 30), bounds);
        // The Rect from toRect goes back to RectPool, as the FrameRect goes back to its own pool.
        RectPool.release(bounds);
        rect.recycle();
    }

    @Test
    public void recycledRectIsReusedButPermanentIsNot() {
        FrameRect pooled = FrameRect.obtain(1f, 2f, 3f, 4f);
        pooled.recycle();
        FrameRect again = FrameRect.obtain();
        assertSame(pooled, again);
        // The reused instance comes back emptied, with zero width.
        assertEquals(0f, again.width(), 0f);

        FrameRect permanent = FrameRect.permanent(1f, 1f, 2f, 2f);
        permanent.recycle();
        // Recycling a permanent rect neither pools it nor clears it.
        assertNotSame(permanent, FrameRect.obtain());
        assertEquals(1f, permanent.width(), 0f);
    }

    @Test
    public void cropHandleKeepsOppositeCornerAspectAndMinimumSize() {
        FrameRect rect = FrameRect.obtain(0f, 0f, 200f, 100f);
        rect.setFixedAspectRatio(2f);
        rect.setHandleSize(10f);

        // The corner goes to the point of the 2:1 diagonal nearest to the finger.
        rect.setEdgePoints(GlCanvas.BOTTOM_RIGHT, new float[]{300f, 100f});
        assertEquals(0f, rect.left, 0.001f);
        assertEquals(0f, rect.top, 0.001f);
        // From the fixed corner (0, 0), the finger (300, 100) projects onto the direction (2, 1):
        // (600 + 100) / 5 = 140, which gives the point (280, 140).
        assertEquals(280f, rect.right, 0.001f);
        assertEquals(140f, rect.bottom, 0.001f);

        // Dragged across the opposite corner, it stops two handle sizes from it.
        rect.setEdgePoints(GlCanvas.BOTTOM_RIGHT, new float[]{-50f, -50f});
        // The height stops at 2 x 10 = 20, and the 2:1 ratio makes the width 40.
        assertEquals(40f, rect.right, 0.001f);
        assertEquals(20f, rect.bottom, 0.001f);

        // Without a fixed ratio the top left corner follows the finger alone.
        rect.setFixedAspectRatio(0f);
        rect.setEdgePoints(GlCanvas.TOP_LEFT, new float[]{-30f, -10f});
        assertEquals(-30f, rect.left, 0.001f);
        assertEquals(-10f, rect.top, 0.001f);
        // The bottom right corner stays where the last drag left it.
        assertEquals(40f, rect.right, 0.001f);
        rect.recycle();
    }

    @Test
    public void limitToMovesInsideWithoutResizingAndCentresWhatIsTooLarge() {
        FrameRect rect = FrameRect.obtain(-10f, 50f, 90f, 150f);
        rect.limitTo(new Rect(0, 0, 200, 100));
        // The 100 x 100 rect moves 10 right and 50 up to fit inside 200 x 100, keeping its size.
        assertEquals(0f, rect.left, 0f);
        assertEquals(0f, rect.top, 0f);
        assertEquals(100f, rect.width(), 0f);
        assertEquals(100f, rect.height(), 0f);

        rect.set(0f, 0f, 300f, 50f);
        rect.limitTo(new Rect(0, 0, 200, 100));
        // At 300 wide it cannot fit in 200, so it is centred: (200 - 300) / 2 = -50 to 250. Its
        // height of 50 fits, so the top stays 0.
        assertEquals(-50f, rect.left, 0f);
        assertEquals(250f, rect.right, 0f);
        assertEquals(0f, rect.top, 0f);
        rect.recycle();
    }
}
