/*
 * Stores a rectangle as fractions of a reference frame (an origin plus a width and height) and
 * converts it to and from absolute coordinates. Each conversion method first updates the frame
 * from a Rect, a RectF or explicit sizes, then maps the four stored edges through toAbsoluteX/Y or
 * toRelativeX/Y. When a bounds argument is rejected, the frame kept from an earlier call is
 * reused. fitInside builds a centered, letterboxed rectangle directly in relative units. Parceling
 * carries all nine fields, while equality and hashing look only at the four edges.
 */
package transform;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class RelativeRect implements Parcelable {
    @NonNull
    protected double left = 0;
    @NonNull
    protected double top = 0;
    @NonNull
    protected double right = 0;
    @NonNull
    protected double bottom = 0;
    /**
     * Reference frame for the conversions; the defaults (origin 0, size 1) make absolute and
     * relative coordinates equal until a frame is set.
     */
    protected double originX = 0;
    protected double originY = 0;
    protected double referenceWidth = 1;
    protected double referenceHeight = 1;
    /**
     * Width divided by height of the last accepted frame; none of the coordinate conversions read
     * it.
     */
    protected double aspectRatio = 1;

    public RelativeRect() {

    }

    public RelativeRect(@NonNull double left, @NonNull double top, @NonNull double right, @NonNull double bottom, @NonNull double aspectRatio) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.aspectRatio = aspectRatio;
    }

    public final double getWidth() {
        return right - left;
    }

    public final double getHeight() {
        return bottom - top;
    }

    /**
     * Mirrors top and bottom around 0.5 and leaves left and right as they are. The old top is
     * saved first because top is overwritten before bottom is computed. For top 0.2 and bottom 0.6
     * the result is top 0.4 and bottom 0.8, so the height is unchanged.
     */
    public void flipVertical() {
        double centerY = 0.5;
        double oldTop = top;
        top = reflect(bottom, centerY);
        bottom = reflect(oldTop, centerY);
    }

    private double reflect(double value, double center) {
        return 2 * center - value;
    }

    public final double getCenterX() {
        return (left + right) / 2;
    }

    public final double getCenterY() {
        return (top + bottom) / 2;
    }

    public void set(double left, double top, double right, double bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Adopts initialBounds as the frame, then returns a FrameRect in absolute coordinates. With
     * bounds left 100 and width 400, a relative left of 0.25 maps to 0.25 * 400 + 100 = 200.
     */
    public FrameRect toRectF(Rect initialBounds) {
        updateFromRect(initialBounds);

        return FrameRect.obtain(toAbsoluteX(left), toAbsoluteY(top), toAbsoluteX(right), toAbsoluteY(bottom));
    }

    public FrameRect toRectFSized(int w, int h, int bw, int bh) {
        // The frame becomes origin 0,0 with size bw by bh, so each edge is simply scaled by those
        // sizes.
        setOriginAndSize(0, 0, bw, bh);

        return FrameRect.obtain(toAbsoluteX(left), toAbsoluteY(top), toAbsoluteX(right), toAbsoluteY(bottom));
    }

    /**
     * Same mapping as toRectF, but it writes into the caller's out and returns it instead of
     * obtaining a new FrameRect.
     */
    public FrameRect mapInto(FrameRect out, Rect initialBounds) {
        updateFromRect(initialBounds);
        out.set(toAbsoluteX(left), toAbsoluteY(top), toAbsoluteX(right), toAbsoluteY(bottom));
        return out;
    }

    /**
     * Inverse of toAbsoluteX: with origin 100 and width 400, absolute 200 gives (200 - 100) / 400
     * = 0.25.
     */
    private double toRelativeX(float absX) {
        return (absX - originX) / referenceWidth;
    }

    private float toAbsoluteX(double relX) {
        return (float) (relX * referenceWidth + originX);
    }

    private double toRelativeY(float absY) {
        return (absY - originY) / referenceHeight;
    }

    private float toAbsoluteY(double relY) {
        return (float) (relY * referenceHeight + originY);
    }

    protected void setOriginAndSize(double originX, double originY, double locationWidth, double locationHeight) {
        // The negated comparisons also reject NaN sizes; a rejected call leaves the previous frame
        // untouched.
        if (!(locationWidth > 0) || !(locationHeight > 0)) return;
        this.originX = originX;
        this.originY = originY;
        this.referenceWidth = locationWidth != 0 ? locationWidth : 1;
        this.referenceHeight = locationHeight != 0 ? locationHeight : 1;
        this.aspectRatio = locationWidth / locationHeight;
    }

    protected void updateFromRect(Rect initialBounds) {
        // Null bounds, or bounds with zero or negative width or height, leave the previous frame
        // in place. The edges are then converted with whatever frame an earlier call set.
        if (initialBounds == null || initialBounds.width() <= 0 || initialBounds.height() <= 0) return;
        originX = initialBounds.left;
        originY = initialBounds.top;
        referenceWidth = initialBounds.width() == 0 ? 1 : initialBounds.width();
        referenceHeight = initialBounds.height() != 0 ? initialBounds.height() : 1;
        // The cast to double keeps the fraction, so 400 by 300 gives about 1.333 rather than
        // integer 1.
        aspectRatio = initialBounds.width() / (double) initialBounds.height();
    }

    public void setRelativeToRect(Rect size, RectF absRect) {
        setRelativeTo(size, absRect.left, absRect.top, absRect.right, absRect.bottom);
    }

    public void setRelativeTo(Rect initialBounds, float absLeft, float absTop, float absRight, float absBottom) {
        updateFromRect(initialBounds);

        left = toRelativeX(absLeft);
        top = toRelativeY(absTop);
        right = toRelativeX(absRight);
        bottom = toRelativeY(absBottom);
    }

    public void setRelativeToRectF(RectF rectF, float absLeft, float absTop, float absRight, float absBottom) {
        updateFromRectF(rectF);

        left = toRelativeX(absLeft);
        top = toRelativeY(absTop);
        right = toRelativeX(absRight);
        bottom = toRelativeY(absBottom);
    }

    public void setRelativeToRectFBounds(RectF bounds, RectF absRect) {
        setRelativeToRectF(bounds, absRect.left, absRect.top, absRect.right, absRect.bottom);
    }

    protected void updateFromRectF(RectF rectF) {
        // Unlike the Rect variant, any non-null RectF is adopted, including empty ones. A zero
        // width or height is replaced by 1, so toRelativeX/Y never divide by zero.
        if (rectF == null) return;
        originX = rectF.left;
        originY = rectF.top;
        referenceWidth = rectF.width() == 0 ? 1 : rectF.width();
        referenceHeight = rectF.height() == 0 ? 1 : rectF.height();
        if (rectF.height() == 0) {
            aspectRatio = 1;
        } else {
            aspectRatio = (double) rectF.width() / rectF.height();
        }
    }

    @Override
    public String toString() {
        return "RelativeRect(" + left + ", " + top + ", " + right + ", " + bottom + ")";
    }

    /**
     * Reads the nine boxed doubles in exactly the order writeToParcel writes them; changing either
     * order alone breaks unparceling.
     */
    protected RelativeRect(Parcel in) {
        left = (Double) in.readSerializable();
        top = (Double) in.readSerializable();
        right = (Double) in.readSerializable();
        bottom = (Double) in.readSerializable();
        originX = (Double) in.readSerializable();
        originY = (Double) in.readSerializable();
        referenceWidth = (Double) in.readSerializable();
        referenceHeight = (Double) in.readSerializable();
        aspectRatio = (Double) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(left);
        dest.writeSerializable(top);
        dest.writeSerializable(right);
        dest.writeSerializable(bottom);
        dest.writeSerializable(originX);
        dest.writeSerializable(originY);
        dest.writeSerializable(referenceWidth);
        dest.writeSerializable(referenceHeight);
        dest.writeSerializable(aspectRatio);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RelativeRect> CREATOR = new Creator<RelativeRect>() {
        @Override
        public RelativeRect createFromParcel(Parcel in) {
            return new RelativeRect(in);
        }

        @Override
        public RelativeRect[] newArray(int size) {
            return new RelativeRect[size];
        }
    };

    public boolean nearlyEquals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RelativeRect that = (RelativeRect) o;

        // The tolerance is a float literal widened to double, so it is only approximately 0.001.
        // The frame fields are not compared.
        double error = 0.001f;
        return Math.abs(that.left - left) <= error && Math.abs(that.top - top) <= error && Math.abs(that.right - right) <= error && Math.abs(that.bottom - bottom) <= error;
    }

    public boolean nearlyEqualsValues(double left, double top, double right, double bottom) {
        double error = 0.001f;
        return Math.abs(left - this.left) <= error && Math.abs(top - this.top) <= error && Math.abs(right - this.right) <= error && Math.abs(bottom - this.bottom) <= error;
    }

    /**
     * Returns, in fractions of the destination, the area a source occupies when scaled uniformly
     * to fit inside it and centered. Any zero size yields the full unit rectangle. For a 200 by
     * 100 source in a 100 by 100 destination, scaleX 0.5 is the smaller scale, so w = 100, h = 50,
     * x = 0 and y = 25. The result is (0, 0.25, 1, 0.75) with aspect ratio 1.
     */
    @NonNull
    public static RelativeRect fitInside(float srcWidth, float srcHeight, float destWidth, float destHeight) {
        if (srcWidth == 0.0f || srcHeight == 0.0f || destWidth == 0.0f || destHeight == 0.0f) {
            return new RelativeRect(0, 0, 1, 1, 1);
        }

        double sW = srcWidth;
        double sH = srcHeight;

        double dW = destWidth;
        double dH = destHeight;

        double w, h, x, y;

        double scaleX = dW / sW;
        double scaleY = dH / sH;

        if (sW != 0 || sH != 0) {
            if (scaleX <= scaleY) {
                w = dW;
                h = sH * dW / sW;
            } else {
                h = dH;
                w = sW * dH / sH;
            }
        } else {
            w = sW;
            h = sH;
        }

        // The axis that was matched to the destination gets offset 0, and the other axis is
        // centered.
        if (w == dW) {
            x = 0;
            y = (dH - h) / 2;
        } else if (h == dH) {
            x = (dW - w) / 2;
            y = 0;
        } else {
            x = (dW - w) / 2;
            y = (dH - h) / 2;
        }

        double left = x;
        double top = y;
        double right = x + w;
        double bottom = y + h;
        double aspectRatio = dW / dH;

        return new RelativeRect(left / dW, top / dH, right / dW, bottom / dH, aspectRatio);
    }

    @NonNull
    public double getLeft() {
        return left;
    }

    @NonNull
    public double getTop() {
        return top;
    }

    @NonNull
    public double getRight() {
        return right;
    }

    @NonNull
    public double getBottom() {
        return bottom;
    }

    /**
     * Compares the four edges bitwise via Double.compare, so 0.0 and -0.0 differ while NaN equals
     * NaN. This matches hashCode, which uses the same four fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RelativeRect that = (RelativeRect) o;

        if (Double.compare(that.left, left) != 0) return false;
        if (Double.compare(that.top, top) != 0) return false;
        if (Double.compare(that.right, right) != 0) return false;
        return Double.compare(that.bottom, bottom) == 0;
    }

    /**
     * Folds each edge's 64-bit pattern into 32 bits with an xor of its halves and combines them in
     * the same field order as equals.
     */
    @Override
    public int hashCode() {
        int result;
        long temp;
        temp = Double.doubleToLongBits(left);
        result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(top);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(right);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(bottom);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }
}
