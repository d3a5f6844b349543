package ly.img.android.pesdk.utils;

/**
 * Number helpers: clamping and bounds.
 */
public final class MathUtils {

    private MathUtils() {
    }

    /**
     * @return value, raised to min and lowered to max; min wins when max is below it.
     */
    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(value, max));
    }

    public static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(value, max));
    }

    public static long clamp(long value, long min, long max) {
        return Math.max(min, Math.min(value, max));
    }

    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }

    public static long atLeast(long value, long min) {
        return Math.max(value, min);
    }

    /**
     * @return value, lowered to max.
     */
    public static double limit(double value, double max) {
        return Math.min(value, max);
    }

    public static int min(int a, int b) {
        return Math.min(a, b);
    }

    public static float min(float a, float b) {
        return Math.min(a, b);
    }

    public static int max(int a, int b) {
        return Math.max(a, b);
    }

    public static float max(float a, float b) {
        return Math.max(a, b);
    }

    public static float multiply(float a, float b) {
        return a * b;
    }

    public static double multiply(double a, double b) {
        return a * b;
    }
}
