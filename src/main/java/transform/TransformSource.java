package transform;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * A scope for pooled transform objects: what is obtained from it (for example
 * {@link TransformMatrix#obtainFrom(TransformSource)}) is recycled together with it.
 */
public class TransformSource implements Recyclable {

    public static final ObjectPool<TransformSource> pool = new ObjectPool<>(100, TransformSource::new);

    private final ArrayList<Recyclable> tracked = new ArrayList<>();

    @NonNull
    public static TransformSource obtain() {
        return pool.acquire();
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
    }
}
