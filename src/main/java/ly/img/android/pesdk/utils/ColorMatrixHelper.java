package ly.img.android.pesdk.utils;

import android.graphics.ColorMatrix;

/**
 * The colour matrices of the adjustments, for a value in -1..1 where 0 changes nothing. Offsets
 * are in 0..255, as {@link ColorMatrix} holds them.
 */
public final class ColorMatrixHelper {

    private ColorMatrixHelper() {
    }

    /** Scales the colours by 2^value, as an exposure of value stops. */
    public static ColorMatrix exposureMatrix(float value) {
        float scale = (float) Math.pow(2, value);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setScale(scale, scale, scale, 1f);
        return matrix;
    }

    /** -1 gives grey, 1 doubles the saturation. */
    public static ColorMatrix saturationMatrix(float value) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(1f + value);
        return matrix;
    }

    /** Scales the colours around the middle grey by 1 + value. */
    public static ColorMatrix contrastMatrix(float value) {
        float scale = 1f + value;
        float offset = 127.5f * (1f - scale);
        return new ColorMatrix(new float[]{
                scale, 0, 0, 0, offset,
                0, scale, 0, 0, offset,
                0, 0, scale, 0, offset,
                0, 0, 0, 1, 0
        });
    }

    /** Adds value times full white to each colour. */
    public static ColorMatrix brightnessMatrix(float value) {
        float offset = 255f * value;
        return new ColorMatrix(new float[]{
                1, 0, 0, 0, offset,
                0, 1, 0, 0, offset,
                0, 0, 1, 0, offset,
                0, 0, 0, 1, 0
        });
    }
}
