package transform;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import java.util.ArrayDeque;

import export.GlCanvas;

/**
 * A pooled {@link RectF}: obtain one, recycle it once done. A permanent one (a field that lives as
 * long as its owner) is never given back to the pool.
 */
public class FrameRect extends RectF {
    private static final int MAX_POOL_SIZE = 1000;
    private static final ArrayDeque<FrameRect> pool = new ArrayDeque<>();

    private boolean permanent = false;
    private boolean recycled = false;
    private final RectF bounds = new RectF();
    /**
     * While above 0, {@link #setEdgePoints(GlCanvas, float[])} keeps width / height at this ratio.
     */
    private float fixedAspectRatio = 0f;
    /**
     * A moved corner stays at least two handle sizes from the opposite one on each axis.
     */
    private float handleSize = 0f;

    protected FrameRect() {
        super();
    }

    @NonNull
    public static FrameRect obtain() {
        FrameRect rect;
        synchronized (pool) {
            rect = pool.poll();
        }
        if (rect == null) {
            rect = new FrameRect();
        } else {
            rect.setEmpty();
            rect.bounds.setEmpty();
            rect.fixedAspectRatio = 0f;
            rect.handleSize = 0f;
        }
        rect.recycled = false;
        return rect;
    }

    @NonNull
    public static FrameRect obtain(@NonNull RectF source) {
        FrameRect rect = obtain();
        rect.set(source);
        return rect;
    }

    @NonNull
    public static FrameRect obtain(@NonNull Rect source) {
        FrameRect rect = obtain();
        rect.set(source);
        return rect;
    }

    @NonNull
    public static FrameRect obtain(float left, float top, float right, float bottom) {
        FrameRect rect = obtain();
        rect.set(left, top, right, bottom);
        return rect;
    }

    @NonNull
    public static FrameRect obtain(int left, int top, int right, int bottom) {
        return obtain((float) left, (float) top, (float) right, (float) bottom);
    }

    /**
     * @return the rect (left, top, left + width, top + height).
     */
    @NonNull
    public static FrameRect generateCenteredRect(int left, int top, int width, int height) {
        return obtain(left, top, left + width, top + height);
    }

    /**
     * Sets out to a rect of the aspect of sourceWidth x sourceHeight that fits inside (or, with
     * cover, covers) targetWidth x targetHeight, centred on (0, 0, targetWidth, targetHeight).
     *
     * @return out
     */
    @NonNull
    public static FrameRect generateCenteredRect(@NonNull FrameRect out, double sourceWidth, double sourceHeight,
                                                 float targetWidth, float targetHeight, boolean cover) {
        double scaleX = targetWidth / sourceWidth;
        double scaleY = targetHeight / sourceHeight;
        double scale = cover ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
        float halfWidth = (float) (sourceWidth * scale / 2);
        float halfHeight = (float) (sourceHeight * scale / 2);
        out.set(targetWidth / 2 - halfWidth, targetHeight / 2 - halfHeight,
                targetWidth / 2 + halfWidth, targetHeight / 2 + halfHeight);
        return out;
    }

    @NonNull
    public static FrameRect obtainEmpty() {
        return obtain();
    }

    /**
     * @return (0, 0, 1, 1)
     */
    @NonNull
    public static FrameRect obtainUnit() {
        return obtain(0f, 0f, 1f, 1f);
    }

    @NonNull
    public static FrameRect permanent() {
        FrameRect rect = new FrameRect();
        rect.permanent = true;
        return rect;
    }

    @NonNull
    public static FrameRect permanent(float left, float top, float right, float bottom) {
        FrameRect rect = permanent();
        rect.set(left, top, right, bottom);
        return rect;
    }

    /**
     * Gives the rect back to the pool; a permanent rect stays as it is.
     */
    public void recycle() {
        if (permanent || recycled) return;
        recycled = true;
        synchronized (pool) {
            if (pool.size() < MAX_POOL_SIZE) pool.add(this);
        }
    }

    public float getWidth() {
        return width();
    }

    public float getHeight() {
        return height();
    }

    /**
     * Turns the rect by degrees about its centre and takes the bounding box.
     */
    @NonNull
    public FrameRect rotate(float degrees) {
        if (degrees % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(degrees, centerX(), centerY());
            matrix.mapRect(this);
        }
        return this;
    }

    /**
     * @return the rect rounded to whole pixels, from {@link RectPool} (release it there).
     */
    @NonNull
    public Rect toRect() {
        return RectPool.obtain(Math.round(left), Math.round(top), Math.round(right), Math.round(bottom));
    }

    /**
     * @return the smallest whole-pixel rect that holds this one, from {@link RectPool}.
     */
    @NonNull
    public Rect obtainRoundOut() {
        Rect rect = RectPool.obtain();
        roundOut(rect);
        return rect;
    }

    /**
     * The frame this rect is relative to.
     */
    public void setBounds(@NonNull RectF bounds) {
        this.bounds.set(bounds);
    }

    @NonNull
    public RectF getBounds() {
        return bounds;
    }

    /**
     * Makes the frame this rect is relative to the rect itself.
     */
    public void updateBounds() {
        bounds.set(this);
    }

    /**
     * Moves the rect so its centre is (x, y); the size stays.
     */
    @NonNull
    public FrameRect setCenter(float x, float y) {
        offset(x - centerX(), y - centerY());
        return this;
    }

    /**
     * Scales the size about the centre, so zoom(0.5f) halves width and height.
     */
    @NonNull
    public FrameRect zoom(float factor) {
        float halfWidth = width() * factor / 2;
        float halfHeight = height() * factor / 2;
        float x = centerX();
        float y = centerY();
        set(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight);
        return this;
    }

    /**
     * Multiplies all four values, as if the space the rect lies in were scaled about (0, 0).
     */
    @NonNull
    public FrameRect scaleSize(float factor) {
        scale(factor);
        return this;
    }

    public void setHeight(float height) {
        bottom = top + height;
    }

    /**
     * @return left + right, the sum of the side margins when the rect holds insets.
     */
    public float horizontal() {
        return left + right;
    }

    /**
     * @return top + bottom, the sum of the top and bottom margins when the rect holds insets.
     */
    public float vertical() {
        return top + bottom;
    }

    /**
     * Widens the rect by a margin on each side.
     */
    public void addMargin(float left, float top, float right, float bottom) {
        this.left -= left;
        this.top -= top;
        this.right += right;
        this.bottom += bottom;
    }

    /**
     * Moves the rect into limit without changing its size; on an axis where it is larger than
     * limit it is centred on limit.
     */
    public void limitTo(@NonNull Rect limit) {
        float dx = 0;
        if (width() > limit.width()) {
            dx = limit.exactCenterX() - centerX();
        } else if (left < limit.left) {
            dx = limit.left - left;
        } else if (right > limit.right) {
            dx = limit.right - right;
        }
        float dy = 0;
        if (height() > limit.height()) {
            dy = limit.exactCenterY() - centerY();
        } else if (top < limit.top) {
            dy = limit.top - top;
        } else if (bottom > limit.bottom) {
            dy = limit.bottom - bottom;
        }
        offset(dx, dy);
    }

    /**
     * @return width / height
     */
    public float getAspectRatio() {
        return width() / height();
    }

    /**
     * Shrinks the rect about its centre to the largest one of the given width / height ratio that
     * fits inside it.
     */
    public void setAspectRatio(float aspectRatio) {
        float width = width();
        float height = height();
        if (width / height > aspectRatio) {
            width = height * aspectRatio;
        } else {
            height = width / aspectRatio;
        }
        float x = centerX();
        float y = centerY();
        set(x - width / 2, y - height / 2, x + width / 2, y + height / 2);
    }

    /**
     * Keeps the ratio in {@link #setEdgePoints(GlCanvas, float[])}; 0 frees it.
     */
    public void setFixedAspectRatio(float aspectRatio) {
        fixedAspectRatio = aspectRatio;
    }

    public void setHandleSize(float handleSize) {
        this.handleSize = handleSize;
    }

    /**
     * @return the (x, y) of the corner.
     */
    @NonNull
    public float[] getEdgePoint(@NonNull GlCanvas edge) {
        return new float[]{edge.isLeft() ? left : right, edge.isTop() ? top : bottom};
    }

    /**
     * Moves the corner to (x, y) as it is; the opposite corner stays.
     */
    public void setEdgePoint(@NonNull GlCanvas edge, float x, float y) {
        if (edge.isLeft()) left = x; else right = x;
        if (edge.isTop()) top = y; else bottom = y;
    }

    /**
     * Drags the corner towards point with the opposite corner fixed. The corner stays at least two
     * handle sizes from the opposite one on each axis, and with a fixed aspect ratio it goes to the
     * point of the rect's diagonal nearest to point.
     */
    public void setEdgePoints(@NonNull GlCanvas edge, @NonNull float[] point) {
        float[] anchor = getEdgePoint(edge.opposite());
        float signX = edge.isLeft() ? -1 : 1;
        float signY = edge.isTop() ? -1 : 1;
        float minSize = handleSize * 2;
        float width = Math.max((point[0] - anchor[0]) * signX, minSize);
        float height = Math.max((point[1] - anchor[1]) * signY, minSize);

        float aspect = fixedAspectRatio;
        if (aspect > 0) {
            // Projects (width, height) onto the direction (aspect, 1).
            height = (width * aspect + height) / (aspect * aspect + 1);
            height = Math.max(height, Math.max(minSize, minSize / aspect));
            width = height * aspect;
        }
        setEdgePoint(edge, anchor[0] + width * signX, anchor[1] + height * signY);
    }

    /**
     * Writes the four corners as x, y pairs, clockwise from the top left, into points (8 values).
     */
    public void fillPoints(@NonNull float[] points) {
        points[0] = left;
        points[1] = top;
        points[2] = right;
        points[3] = top;
        points[4] = right;
        points[5] = bottom;
        points[6] = left;
        points[7] = bottom;
    }
}
