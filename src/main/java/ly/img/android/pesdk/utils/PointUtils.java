package ly.img.android.pesdk.utils;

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
}
