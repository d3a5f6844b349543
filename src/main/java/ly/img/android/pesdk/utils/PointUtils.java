package ly.img.android.pesdk.utils;

import android.graphics.Rect;

/**
 * Distance and direction between two points.
 */
public final class PointUtils {

    private PointUtils() {
    }

    public static float distance(float x0, float y0, float x1, float y1) {
        float dx = x1 - x0;
        float dy = y1 - y0;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * The direction in degrees in which (x0, y0) lies seen from (x1, y1).
     */
    public static float angle(float x0, float y0, float x1, float y1) {
        return (float) Math.toDegrees(Math.atan2(y0 - y1, x0 - x1));
    }

    /**
     * Takes the vertical span from top to bottom off the rect, at the side where it lies: a span
     * below the rect's centre moves the rect's bottom up to the span's top, one above moves the
     * rect's top down to the span's bottom.
     */
    public static void excludeRange(Rect rect, float top, float bottom) {
        if (top + bottom > rect.top + rect.bottom) {
            rect.bottom = (int) Math.max(rect.top, Math.min(rect.bottom, top));
        } else {
            rect.top = (int) Math.min(rect.bottom, Math.max(rect.top, bottom));
        }
    }
}
