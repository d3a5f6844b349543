package ly.img.android.pesdk.utils;

/**
 * Points on the straight line through two points, given as {x0, y0, x1, y1}.
 */
public final class GeometryUtils {

    private GeometryUtils() {
    }

    /**
     * The x where the line through line[0..3] reaches y.
     */
    public static float xAtY(float[] line, float y) {
        float x0 = line[0], y0 = line[1], x1 = line[2], y1 = line[3];
        return x0 + (y - y0) * (x1 - x0) / (y1 - y0);
    }

    /**
     * The y where the line through line[0..3] reaches x.
     */
    public static float yAtX(float[] line, float x) {
        float x0 = line[0], y0 = line[1], x1 = line[2], y1 = line[3];
        return y0 + (x - x0) * (y1 - y0) / (x1 - x0);
    }
}
