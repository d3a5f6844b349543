/*
 * Shares one deque of idle Rects across threads, locking on the deque for each access; release
 * empties a rect before storing it, so obtain can hand it out without a reset.
 */
package transform;

import android.graphics.Rect;

import androidx.annotation.NonNull;

import java.util.ArrayDeque;

/**
 * A pool of {@link Rect}s: obtain one, give it back with release (or recycle) once done.
 */
public final class RectPool {
    private static final int MAX_SIZE = 100;
    private static final ArrayDeque<Rect> pool = new ArrayDeque<>();

    private RectPool() {
    }

    @NonNull
    public static Rect obtain() {
        Rect rect;
        synchronized (pool) {
            rect = pool.poll();
        }
        // An empty pool yields a new Rect, so the result is never null.
        return rect != null ? rect : new Rect();
    }

    @NonNull
    public static Rect obtain(int left, int top, int right, int bottom) {
        Rect rect = obtain();
        rect.set(left, top, right, bottom);
        return rect;
    }

    public static void release(@NonNull Rect rect) {
        rect.setEmpty();
        synchronized (pool) {
            // Beyond 100 stored rects, a released one is dropped.
            if (pool.size() < MAX_SIZE) pool.add(rect);
        }
    }

    public static void recycle(@NonNull Rect rect) {
        release(rect);
    }
}
