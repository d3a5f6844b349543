package ly.img.android.pesdk.utils;

import androidx.annotation.NonNull;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An ordered set of callbacks. Iterating works on a snapshot, so a callback may add or remove
 * callbacks while it is called.
 */
public abstract class CallSet<T> implements Iterable<T> {

    private final CopyOnWriteArrayList<T> calls = new CopyOnWriteArrayList<>();

    public void addCall(T call) {
        calls.addIfAbsent(call);
    }

    public void remove(T call) {
        calls.remove(call);
    }

    public void clear() {
        calls.clear();
    }

    public boolean isEmpty() {
        return calls.isEmpty();
    }

    @NonNull
    @Override
    public Iterator<T> iterator() {
        return calls.iterator();
    }
}
