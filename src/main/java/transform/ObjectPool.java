package transform;

import androidx.annotation.NonNull;

import java.util.ArrayDeque;

/**
 * A pool of at most maxSize idle objects made by factory.
 */
public class ObjectPool<T extends Recyclable> {

    public interface Factory<T> {
        T create();
    }

    private final int maxSize;
    private final Factory<T> factory;
    private final ArrayDeque<T> idle = new ArrayDeque<>();

    public ObjectPool(int maxSize, @NonNull Factory<T> factory) {
        this.maxSize = maxSize;
        this.factory = factory;
    }

    @NonNull
    public T acquire() {
        T object;
        synchronized (idle) {
            object = idle.poll();
        }
        if (object == null) {
            object = factory.create();
        }
        object.reset();
        object.onCleared();
        return object;
    }

    /**
     * Acquires an object that the source recycles when it is recycled itself.
     */
    @NonNull
    public T acquireFrom(@NonNull TransformSource source) {
        T object = acquire();
        source.track(object);
        return object;
    }

    public void release(@NonNull T object) {
        synchronized (idle) {
            if (idle.size() < maxSize && !idle.contains(object)) idle.add(object);
        }
    }

    /**
     * Called when an object was collected without having been recycled; nothing is to be freed.
     */
    public void onFinalized(@NonNull T object) {
    }
}
