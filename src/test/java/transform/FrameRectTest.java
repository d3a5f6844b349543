package transform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameRectTest {

    @Test
    public void rotateTakesBoundingBoxAboutCentreAndToRectRounds() {
        FrameRect rect = FrameRect.obtain(0f, 0f, 40f, 20f);
        Rect bounds = rect.rotate(90).toRect();
        assertEquals(new Rect(10, -10, 30, 30), bounds);
        RectPool.release(bounds);
        rect.recycle();
    }

    @Test
    public void recycledRectIsReusedButPermanentIsNot() {
        FrameRect pooled = FrameRect.obtain(1f, 2f, 3f, 4f);
        pooled.recycle();
        FrameRect again = FrameRect.obtain();
        assertSame(pooled, again);
        assertEquals(0f, again.width(), 0f);

        FrameRect permanent = FrameRect.permanent(1f, 1f, 2f, 2f);
        permanent.recycle();
        assertNotSame(permanent, FrameRect.obtain());
        assertEquals(1f, permanent.width(), 0f);
    }
}
