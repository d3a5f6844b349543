package ly.img.android.pesdk.utils;

import android.graphics.Matrix;

import java.util.ArrayDeque;

/**
 * A point in a shape's own coordinates, set from a position in its parent's through the shape's
 * transformation (own to parent). Pooled: {@link #obtain()} and {@link #recycle()}.
 */
public class TransformedVector {

    private static final ArrayDeque<TransformedVector> pool = new ArrayDeque<>();

    private final Matrix inverse = new Matrix();
    private final float[] point = new float[2];

    public static TransformedVector obtain() {
        synchronized (pool) {
            TransformedVector vector = pool.poll();
            return vector != null ? vector : new TransformedVector();
        }
    }

    public void recycle() {
        inverse.reset();
        synchronized (pool) {
            pool.add(this);
        }
    }

    public void setTransformation(Matrix transformation) {
        transformation.invert(inverse);
    }

    /** Sets the point from a position in the parent's coordinates. */
    public void setPosition(float x, float y) {
        point[0] = x;
        point[1] = y;
        inverse.mapPoints(point);
    }

    public float getX() {
        return point[0];
    }

    public float getY() {
        return point[1];
    }
}
