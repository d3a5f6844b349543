package transform;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import java.util.ArrayDeque;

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
}
