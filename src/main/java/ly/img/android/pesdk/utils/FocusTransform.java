package ly.img.android.pesdk.utils;

import android.graphics.Matrix;

import androidx.annotation.Nullable;

import java.util.ArrayDeque;

/**
 * A focus (a point with an inner and outer radius and an angle) held in model coordinates,
 * relative to a frame of width x height, and read in screen coordinates through a transformation
 * (model pixels to screen). Pooled: {@link #obtain()} and {@link #recycle()}.
 */
public class FocusTransform {

    private static final ArrayDeque<FocusTransform> pool = new ArrayDeque<>();

    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private final float[] point = new float[2];

    private float width = 1;
    private float height = 1;

    // Model values: position relative to the frame, radii relative to its shorter side.
    private double x;
    private double y;
    private double innerRadius;
    private double outerRadius;
    private float angle;

    public static FocusTransform obtain() {
        synchronized (pool) {
            FocusTransform transform = pool.poll();
            return transform != null ? transform : new FocusTransform();
        }
    }

    public void recycle() {
        synchronized (pool) {
            pool.add(this);
        }
    }

    /**
     * @param transformation maps the frame's pixels to the screen, null for none.
     */
    public void setTransformation(@Nullable Matrix transformation, float width, float height) {
        if (transformation != null) {
            matrix.set(transformation);
        } else {
            matrix.reset();
        }
        matrix.invert(inverse);
        this.width = width;
        this.height = height;
    }

    public void setFocus(double x, double y, double innerRadius, double outerRadius, float angle) {
        this.x = x;
        this.y = y;
        this.innerRadius = innerRadius;
        this.outerRadius = outerRadius;
        this.angle = angle;
    }

    /** Same as {@link #setTransformation}, for the owner's transformation. */
    public void updateFromOwner(@Nullable Matrix owner, int width, int height) {
        setTransformation(owner, width, height);
    }

    /**
     * Sets the focus in image coordinates: pixels of the width x height frame.
     */
    public void setImageFocus(float x, float y, float innerRadius, float outerRadius, float angle) {
        float side = Math.min(width, height);
        setFocus(x / width, y / height, innerRadius / side, outerRadius / side, angle);
    }

    public float getImageFocusX() {
        return (float) (x * width);
    }

    public float getImageFocusY() {
        return (float) (y * height);
    }

    public float getImageInnerRadius() {
        return (float) (innerRadius * Math.min(width, height));
    }

    public float getImageOuterRadius() {
        return (float) (outerRadius * Math.min(width, height));
    }

    public float getImageAngle() {
        return angle;
    }

    public double getModelFocusX() {
        return x;
    }

    public double getModelFocusY() {
        return y;
    }

    public double getModelInnerRadius() {
        return innerRadius;
    }

    public double getModelOuterRadius() {
        return outerRadius;
    }

    /** Moves the focus to a screen position. */
    public void setFocusPosition(float screenX, float screenY) {
        point[0] = screenX;
        point[1] = screenY;
        inverse.mapPoints(point);
        x = point[0] / width;
        y = point[1] / height;
    }

    /** Moves the focus by a screen distance. */
    public void moveBy(float dx, float dy) {
        setFocusPosition(getFocusX() + dx, getFocusY() + dy);
    }

    /** Sets the angle as seen on the screen. */
    public void setFocusAngle(float screenAngle) {
        angle = screenAngle - rotation();
    }

    /** Sets the inner radius as seen on the screen. */
    public void setInnerRadius(float screenRadius) {
        innerRadius = inverse.mapRadius(screenRadius) / Math.min(width, height);
    }

    /** Sets the outer radius as seen on the screen. */
    public void setOuterRadius(float screenRadius) {
        outerRadius = inverse.mapRadius(screenRadius) / Math.min(width, height);
    }

    /**
     * Sets the focus from a screen position, radius and angle.
     */
    public void setPosition(float screenX, float screenY, float screenRadius, float screenAngle) {
        setFocusPosition(screenX, screenY);
        setInnerRadius(screenRadius);
        setFocusAngle(screenAngle);
    }

    /** The model x, relative to the frame's width. */
    public float getPositionX() {
        return (float) x;
    }

    /** The model y, relative to the frame's height. */
    public float getPositionY() {
        return (float) y;
    }

    private float[] mapped() {
        point[0] = (float) (x * width);
        point[1] = (float) (y * height);
        matrix.mapPoints(point);
        return point;
    }

    private float rotation() {
        float[] values = new float[9];
        matrix.getValues(values);
        return (float) Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
    }

    public float getFocusX() {
        return mapped()[0];
    }

    public float getFocusY() {
        return mapped()[1];
    }

    public float getFocusAngle() {
        return angle + rotation();
    }

    public float getInnerRadius() {
        return matrix.mapRadius((float) (innerRadius * Math.min(width, height)));
    }

    public float getOuterRadius() {
        return matrix.mapRadius((float) (outerRadius * Math.min(width, height)));
    }
}
