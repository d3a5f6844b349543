/*
 * Extends the platform Matrix with pooled allocation, a parent link for a transform tree, and
 * helpers that read rotation, scale and mirroring back out of the matrix. Instances come from
 * obtain, obtainCopy, obtainFrom or obtainPermanent and return through recycle. The recycled flag
 * blocks a second release until reset clears it. Rotation and mirroring are found by mapping two
 * fixed axis vectors into a per-instance points buffer. fitRectInto and setScaleRotation reuse a
 * lazily created tempMatrix, so these helpers overwrite per-instance scratch state.
 */
package transform;

import android.animation.TypeEvaluator;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.utils.Log2;

public class TransformMatrix extends Matrix implements TransformNode, Recyclable {

    /**
     * Static and shared by every instance: obtain draws from it, recycle releases into it, and
     * finalize reports to it.
     */
    private static final ObjectPool<TransformMatrix> pool = new ObjectPool<>(1000, TransformMatrix::new);
    private volatile boolean recycled = false;

    /**
     * Marks a matrix not meant for recycle; recycle logs an error for such a matrix but still
     * releases it to the pool.
     */
    public boolean permanent = false;

    private Matrix tempMatrix = null;
    private float[] values = new float[9];
    private final float[] points = new float[8];
    /**
     * Two vectors of length 1000 from the origin, one along x and one along y; the directions they
     * map to give each axis's rotation.
     */
    private static final float[] REFERENCE_POINTS = new float[]{0f, 0f, 1000f, 0f, 0f, 0f, 0f, 1000f};
    private float[] center = {0, 0};
    private TransformNode parent = null;

    private TransformMatrix() {
    }

    @NonNull
    public static TransformMatrix obtain() {
        return pool.acquire();
    }

    @NonNull
    public static TransformMatrix obtainCopy(Matrix matrix) {
        TransformMatrix transformMatrix = obtain();
        transformMatrix.set(matrix);
        return transformMatrix;
    }

    @NonNull
    public static TransformMatrix obtainFrom(TransformSource source) {
        return pool.acquireFrom(source);
    }

    @NonNull
    public static TransformMatrix obtainPermanent() {
        TransformMatrix transformMatrix = obtain();
        transformMatrix.permanent = true;
        return transformMatrix;
    }

    /**
     * degrees0 is the angle of the mapped x axis. The mapped y axis minus 90 matches it unless the
     * matrix mirrors. Under scale(-1, 1) the x axis gives 180 and the y axis gives 0, so the
     * matrix counts as mirrored. The result is 180 when difference is false and (540 - 180) % 360 =
     * 0 when it is true.
     */
    private synchronized float computeRotation(boolean difference) {
        // Overwrites the shared points buffer; this method runs under the instance lock, as do
        // getRotation and adjustAngle.
        System.arraycopy(REFERENCE_POINTS, 0, points, 0, points.length);
        mapPoints(points);
        float dx0 = points[2] - points[0];
        float dy0 = points[3] - points[1];
        float dx1 = points[6] - points[4];
        float dy1 = points[7] - points[5];

        double radians0 = Math.atan2(dy0, dx0);
        double radians1 = Math.atan2(dy1, dx1);

        float degrees0 = (float) Math.toDegrees(radians0);
        float degrees1 = (float) Math.toDegrees(radians1);
        // Subtracting 90 makes the y-axis angle equal the x-axis angle for a plain rotation. Both
        // angles are then moved into 0 to 360 so they can be compared.
        degrees1 -= 90f;

        if (degrees0 < 0) {
            degrees0 = 360f + degrees0;
        }
        if (degrees1 < 0) {
            degrees1 = 360f + degrees1;
        }

        boolean isMirrored = Math.abs(degrees1 - degrees0) > 45;
        if (difference) {
            if (isMirrored) {
                return (540f - degrees0) % 360f;
            } else {
                return degrees0;
            }
        } else {
            if (isMirrored) {
                return (360f - degrees0) % 360f;
            } else {
                return degrees0;
            }
        }
    }

    /**
     * Adds the matrix rotation to the angle, or for a mirrored matrix subtracts both from 360.
     * With rotation 30 and angle 10 that gives 40 unmirrored and 320 mirrored. Results are not
     * wrapped into 0 to 360.
     */
    public synchronized float adjustAngle(float angle) {
        boolean mirrored = isMirrored();

        return mirrored ? 360 - angle - getRotation() : angle + getRotation();
    }

    /**
     * Inverts this into a freshly obtained pooled matrix, which the caller then owns. The
     * exception fires only when the pool hands out this very instance, meaning it was sitting in
     * the pool while still in use.
     */
    public TransformMatrix getInverse() {
        TransformMatrix inverse = TransformMatrix.obtain();
        if (inverse == this) {
            throw new RuntimeException("Transformation recycle error here: " + Log2.currentStackTrace() + "\n" + Log2.callerName(1));
        }
        this.invert(inverse);
        return inverse;
    }

    public TransformMatrix getInverseFrom(TransformSource pool) {
        TransformMatrix inverse = TransformMatrix.obtainFrom(pool);
        this.invert(inverse);
        return inverse;
    }


    /**
     * Blends every element, including the perspective row: with t = 0.25, a from value 0 and a to
     * value 4 give 1. The blend is written into the values buffer that to.getMatrixValues returns,
     * but only this matrix receives setValues.
     */
    public void interpolate(final TransformMatrix from, final TransformMatrix to, float t) {
        float[] fValues = from.getMatrixValues();
        float[] tValues = to.getMatrixValues();

        for (int i = 0, matrixSize = tValues.length; i < matrixSize; i++) {
            tValues[i] = tValues[i] * t + (1f - t) * fValues[i];
        }

        this.setValues(tValues);
    }

    /**
     * The matrix is reset and only a scale and rotation combination from the src points to the dest points is applied.
     *
     * @param srcRect    the source points as (x, y) pairs; only the first point is used
     * @param destRect   the destination points as (x, y) pairs; the first point is the pivot
     */
    public void setScaleRotation(float scale,
                                 float rotation,
                                 boolean isMirrored,
                                 float[] srcRect,
                                 float[] destRect) {
        Matrix tempMatrix = this.tempMatrix;
        if (tempMatrix == null) {
            tempMatrix = new Matrix();
            this.tempMatrix = tempMatrix;
        }
        tempMatrix.reset();

        // Mapping a single point makes a pure translation that moves the first source point onto
        // the first destination point, which then serves as the pivot for scale and rotation.
        tempMatrix.setPolyToPoly(srcRect, 0, destRect, 0, 1);

        // Mirroring negates the x scale and reverses the rotation, so a rotation of 30 becomes
        // 330.
        if (isMirrored) {
            tempMatrix.postScale(-scale, scale, destRect[0], destRect[1]);
            rotation = 360f - rotation;
        } else {
            tempMatrix.postScale(scale, scale, destRect[0], destRect[1]);
        }

        tempMatrix.postRotate(rotation, destRect[0], destRect[1]);

        this.set(tempMatrix);
    }

    public void setPolyPoints(float[] from, float[] to) {
        // Uses as many point pairs as to holds; from must hold at least that many.
        super.setPolyToPoly(from, 0, to, 0, to.length / 2);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        pool.onFinalized(this);
    }

    @Override
    public TransformNode getNodeParent() {
        return parent;
    }

    @Override
    public void setParent(TransformNode parent) {
        this.parent = parent;
    }

    @Override
    public void onCleared() {

    }

    @Override
    public void recycle() {
        if (permanent) {
            Log.e("IllegalState", "recycle of a permanent Transformation is not allowed with recycle() use forcedRecycle() instead, "
                    + Log2.currentStackTrace());
        }
        if (!recycled) {
            recycled = true;
            pool.release(this);
        } else {
            Log.e("IllegalState", "recycle twice " + Log2.currentStackTrace());
        }
    }

    @Override
    public void reset() {
        // Clearing the flag allows a matrix that was released and then reset to be released again.
        recycled = false;
        super.reset();
    }

    public synchronized float getRotation() {
        return computeRotation(false);
    }

    /**
     * mapRadius(1) gives the mean radius a unit circle maps to, which equals s for a uniform scale
     * s under any rotation.
     */
    public float getScale() {
        return mapRadius(1f);
    }

    /**
     * Returns the same internal array on every call, refreshed each time, so a kept reference sees
     * later calls overwrite it.
     */
    public float[] getMatrixValues() {
        super.getValues(values);
        return values;
    }

    public boolean isMirrored() {
        // Repeats the axis comparison from computeRotation on the same points buffer.
        System.arraycopy(REFERENCE_POINTS, 0, points, 0, points.length);
        mapPoints(points);
        float dx0 = points[2] - points[0];
        float dy0 = points[3] - points[1];
        float dx1 = points[6] - points[4];
        float dy1 = points[7] - points[5];

        double radians0 = Math.atan2(dy0, dx0);
        double radians1 = Math.atan2(dy1, dx1);

        float degrees0 = (float) Math.toDegrees(radians0);
        float degrees1 = (float) Math.toDegrees(radians1);
        degrees1 -= 90f;

        if (degrees0 < 0) {
            degrees0 = 360f + degrees0;
        }
        if (degrees1 < 0) {
            degrees1 = 360f + degrees1;
        }

        return Math.abs(degrees1 - degrees0) > 45;
    }

    /**
     * Replaces inputRect with a rectangle centered on this matrix's mapping of outputRect's
     * center. Its half sizes are inputRect's halves scaled to fit (inside true) or cover (inside
     * false) outputRect after rotation, times this matrix's scale. The half sizes are read before
     * mapRect overwrites inputRect with its rotated bounding box. Example: a 100 by 50 input,
     * rotation 0, scale 1 and a 200 by 200 output; inside picks min(2, 4) = 2, giving a 200 by 100
     * rectangle.
     */
    public synchronized void fitRectInto(RectF inputRect, Rect outputRect, boolean inside) {
        float scale = getScale();
        float rotation = getRotation();

        float halfWidth = inputRect.width() / 2;
        float halfHeight = inputRect.height() / 2;

        Matrix tempMatrix = this.tempMatrix;

        if (tempMatrix == null) {
            tempMatrix = new Matrix();
            this.tempMatrix = tempMatrix;
        } else {
            tempMatrix.reset();
        }

        tempMatrix.setRotate(rotation);
        // turn the point to the rectangle in question
        tempMatrix.mapRect(inputRect);

        // These ratios use the rotated bounding box, so under a 90 degree rotation the input's
        // height is compared with the output's width.
        float currentScaleX = outputRect.width() / inputRect.width();
        float currentScaleY = outputRect.height() / inputRect.height();

        float currentScale;
        if (inside) {
            currentScale = Math.min(currentScaleX, currentScaleY);
        } else {
            currentScale = Math.max(currentScaleX, currentScaleY);
        }
        float maximumScale = scale * currentScale;

        halfWidth *= maximumScale;
        halfHeight *= maximumScale;

        // The reused center buffer receives the output center, which is then mapped through this
        // matrix in place.
        center[0] = outputRect.exactCenterX();
        center[1] = outputRect.exactCenterY();

        mapPoints(center);

        float centerX = center[0];
        float centerY = center[1];

        inputRect.left = centerX - halfWidth;
        inputRect.top = centerY - halfHeight;
        inputRect.right = centerX + halfWidth;
        inputRect.bottom = centerY + halfHeight;
    }

    /**
     * @param swap      If swap is true the width and height is swapped;
     */
    public void mapRectSize(RectF rectEdges, boolean swap) {
        // Only the center is mapped as a point, so the result stays axis-aligned. Each side is
        // scaled by mapRadius, and with swap the two sides trade places.
        float[] centerPoint = {rectEdges.centerX(), rectEdges.centerY()};

        float halfWidth = mapRadius(swap ? rectEdges.height() : rectEdges.width()) / 2;
        float halfHeight = mapRadius(swap ? rectEdges.width() : rectEdges.height()) / 2;

        mapPoints(centerPoint);
        float centeredX = centerPoint[0];
        float centeredY = centerPoint[1];

        rectEdges.set(centeredX - halfWidth, centeredY - halfHeight, centeredX + halfWidth, centeredY + halfHeight);
    }

    /**
     * Each evaluate call rewrites and returns the same permanent matrix, so a caller must copy the
     * result before the next call if it needs to keep it.
     */
    public static class MatrixEvaluator implements TypeEvaluator<TransformMatrix> {
        private TransformMatrix matrix = TransformMatrix.obtainPermanent();

        @Override
        public TransformMatrix evaluate(float percent, TransformMatrix start, TransformMatrix end) {
            matrix.interpolate(start, end, percent);

            return matrix;
        }
    }

    /**
     * A single static evaluator, so every animation using it shares one result matrix.
     */
    public final static TransformMatrix.MatrixEvaluator EVALUATOR = new TransformMatrix.MatrixEvaluator();
}
