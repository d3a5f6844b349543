package transform;

import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

/**
 * A scope for pooled transform objects: what is obtained from it (for example
 * {@link TransformMatrix#obtainFrom(TransformSource)}) is recycled together with it. It also
 * describes one placement: the source frame that is drawn, the target frame it is drawn into, and
 * its node in the tree of sources.
 */
public class TransformSource implements Recyclable {

    public static final ObjectPool<TransformSource> pool = new ObjectPool<>(100, TransformSource::new);

    private final ArrayList<Recyclable> tracked = new ArrayList<>();

    /**
     * The frame of the source, in its own coordinates.
     */
    public final FrameRect sourceFrame = FrameRect.permanent();
    /**
     * The frame the source is drawn into.
     */
    public final FrameRect targetFrame = FrameRect.permanent();
    /**
     * The rect the placement matrix is taken from.
     */
    public final FrameRect matrixRect = FrameRect.permanent();
    /**
     * The rect this source covers.
     */
    public final FrameRect rect = FrameRect.permanent();
    public final Node node = new Node();
    @NonNull
    private Rect bounds = new Rect();

    /**
     * The place of a source in the tree: the rect it is laid out in and the source drawn into it.
     */
    public static final class Node {
        @Nullable
        public RectF rect;
        @Nullable
        public TransformSource source;
        /**
         * The node this one is drawn into.
         */
        @Nullable
        public Node parent;
    }

    public static TransformSource obtain() {
        return pool.acquire();
    }

    public void setTargetFrame(@NonNull RectF frame) {
        targetFrame.set(frame);
    }

    public void setTargetFrame(@NonNull Rect frame) {
        targetFrame.set(frame);
    }

    public void setRect(@NonNull RectF rect) {
        this.rect.set(rect);
    }

    @NonNull
    public Rect getBounds() {
        return bounds;
    }

    public void setBounds(@NonNull Rect bounds) {
        this.bounds = bounds;
    }

    /**
     * Draws this source into frame: frame becomes its target and its rect.
     */
    public void apply(@NonNull RectF frame) {
        targetFrame.set(frame);
        rect.set(frame);
    }

    /**
     * Takes source as the one drawn here: its bounds become this source frame, and this node
     * becomes the parent of its node.
     */
    public void applySource(@NonNull TransformSource source) {
        sourceFrame.set(source.bounds);
        source.node.parent = node;
    }

    synchronized void track(@NonNull Recyclable object) {
        tracked.add(object);
    }

    @Override
    public synchronized void recycle() {
        for (Recyclable object : tracked) {
            object.recycle();
        }
        tracked.clear();
        pool.release(this);
    }

    @Override
    public void onCleared() {
    }

    @Override
    public synchronized void reset() {
        tracked.clear();
        sourceFrame.setEmpty();
        targetFrame.setEmpty();
        matrixRect.setEmpty();
        rect.setEmpty();
        node.rect = null;
        node.source = null;
        node.parent = null;
        bounds = new Rect();
    }
}
