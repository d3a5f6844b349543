/*
 * Holds callbacks through weak references, so being registered here does not keep a callback
 * alive. Adding skips an object that is already present. Removing also drops entries whose
 * referent has been collected. Iterating copies the live callbacks into a new list under the lock,
 * so a caller can loop over that list while callbacks add or remove entries.
 */
package ly.img.android.pesdk.utils;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A set of callbacks held weakly: a callback that is collected drops out of the set.
 */
public abstract class WeakCallSet<T> implements Iterable<T> {

    private final ArrayList<WeakReference<T>> calls = new ArrayList<>();

    public synchronized void addCallback(T call) {
        for (WeakReference<T> reference : calls) {
            // The check is by identity (==), not equals, so two equal but distinct objects are
            // both kept.
            if (reference.get() == call) return;
        }
        calls.add(new WeakReference<>(call));
    }

    public synchronized void remove(T call) {
        Iterator<WeakReference<T>> iterator = calls.iterator();
        while (iterator.hasNext()) {
            T value = iterator.next().get();
            if (value == null || value == call) iterator.remove();
        }
    }

    /**
     * Iterates over a snapshot of the callbacks still alive.
     */
    @NonNull
    @Override
    public synchronized Iterator<T> iterator() {
        ArrayList<T> alive = new ArrayList<>(calls.size());
        Iterator<WeakReference<T>> iterator = calls.iterator();
        while (iterator.hasNext()) {
            T value = iterator.next().get();
            if (value == null) {
                iterator.remove();
            } else {
                alive.add(value);
            }
        }
        return alive.iterator();
    }
}
