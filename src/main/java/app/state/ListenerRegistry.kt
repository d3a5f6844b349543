package app.state

import java.util.LinkedHashMap
import java.util.concurrent.locks.ReentrantReadWriteLock
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * Registry for state change listener bindings.
 *
 * Manages the mapping between event keys and their associated listener bindings.
 * Supports both global listeners (notify on any change) and scoped listeners (watch specific events).
 *
 * Thread-safe through [ReentrantReadWriteLock]:
 * - Read operations can happen concurrently
 * - Write operations acquire exclusive access
 */
class ListenerRegistry {
    private val lock = ReentrantReadWriteLock()
    private val listenersByEvent = LinkedHashMap<String?, MutableList<StateHandler.StateListener>>()
    private val eventsByCallback = LinkedHashMap<StateHandler.StateListener, Array<out String>>()

    /**
     * Adds a listener for the given events.
     *
     * @param callback The listener callback
     * @param events Event keys to watch (empty array for global listeners)
     */
    fun addListener(callback: StateHandler.StateListener, events: Array<out String>): Any {
        val manager = lock
        val readerLock = manager.readLock()
        // A ReentrantReadWriteLock read hold cannot be upgraded, so taking the write lock while
        // this thread holds read locks would deadlock. Those holds are released first. If the
        // thread already owns the write lock, it can reenter and nothing is released.
        val readCounter = if (manager.writeHoldCount == 0) manager.readHoldCount else 0

        // Release held read locks before taking the write lock
        repeat(readCounter) { readerLock.unlock() }
        val writerLock = manager.writeLock()
        writerLock.lock()
        try {
            // This overwrites any earlier event list for the callback, but the earlier per-event
            // entries remain. Adding a callback twice lists it twice, and one removal clears only
            // one occurrence.
            eventsByCallback[callback] = events

            return if (events.isNotEmpty()) {
                for (event in events) {
                    listenersByEvent.getOrPut(event) { ArrayList() }.add(callback)
                }
                Unit
            } else {
                // The null key holds global listeners. This branch returns the add result instead
                // of Unit.
                listenersByEvent.getOrPut(null) { ArrayList() }.add(callback)
            }
        } finally {
            // Restore the released read locks
            repeat(readCounter) { readerLock.lock() }
            writerLock.unlock()
        }
    }

    /**
     * Removes a listener from all registrations.
     *
     * @param callback The listener to remove
     */
    fun removeListener(callback: StateHandler.StateListener): Any? {
        val manager = lock
        val readerLock = manager.readLock()
        val readCounter = if (manager.writeHoldCount == 0) manager.readHoldCount else 0

        // Release held read locks before taking the write lock
        repeat(readCounter) { readerLock.unlock() }
        val writerLock = manager.writeLock()
        writerLock.lock()

        try {
            val events = eventsByCallback.remove(callback)
            // A callback that was never added has no entry here, so it takes the null-key path and
            // nothing is removed.
            return if (events.isNullOrEmpty()) {
                listenersByEvent[null]?.remove(callback)
            } else {
                for (event in events) {
                    listenersByEvent[event]?.remove(callback)
                }
                Unit
            }
        } finally {
            // Restore the released read locks
            repeat(readCounter) { readerLock.lock() }
            writerLock.unlock()
        }
    }

    /**
     * Notifies all global listeners and listeners watching the specific event.
     *
     * @param event The event key that changed
     * @param global Flag passed on to the listeners
     * @return null if no listener list exists for the event
     */
    fun notifyListeners(event: String, global: Boolean): Unit? {
        val lock = lock.readLock()
        lock.lock()

        try {
            // Listeners run under the read lock. If one adds or removes a listener on this thread,
            // the release and retake in those methods avoids a deadlock. Global listeners always
            // run before event-specific ones.
            listenersByEvent[null]?.toList()?.forEach { listener -> listener.onStateChanged(event, global) }
            return listenersByEvent[event]?.toList()?.forEach { listener -> listener.onStateChanged(event, global) }
        } finally {
            lock.unlock()
        }
    }
}
