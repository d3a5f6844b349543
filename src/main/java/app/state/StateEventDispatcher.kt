package app.state

import java.util.concurrent.atomic.AtomicBoolean
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.LockedList

/**
 * Dispatches state change events to registered listeners at appropriate timing.
 *
 * Notification order:
 * 1. Synchronous listeners (immediate)
 * 2. Worker thread listeners
 * 3. Main thread listeners
 *
 * Uses atomic flags so that a pending worker or main thread run is not queued twice.
 */
class StateEventDispatcher(
    private val event: String,
) {
    private val syncListeners = LockedList<EventBinding>()
    private val mainThreadListeners = LockedList<EventBinding>()
    private val workerListeners = LockedList<EventBinding>()
    /**
     * Each thread kind has two flags, one per fromMainThread value. A pending run for one value
     * never absorbs a dispatch carrying the other value.
     */
    private val mainPending = AtomicBoolean(false)
    private val mainThreadPending = AtomicBoolean(false)
    private val workerPending = AtomicBoolean(false)
    private val workerThreadPending = AtomicBoolean(false)
    private val mainRunnable: ThreadUtils.IdleTask = object : ThreadUtils.IdleTask() {
        override fun run() = notifyMainThreadListeners(false)
    }
    private val mainThreadRunnable: ThreadUtils.IdleTask = object : ThreadUtils.IdleTask() {
        override fun run() = notifyMainThreadListeners(true)
    }
    private val workerRunnable: ThreadUtils.Task = object : ThreadUtils.Task("callWorkerEventsFromMainThread") {
        override fun run() = notifyWorkerListeners(false)
    }
    private val workerMainRunnable: ThreadUtils.Task = object : ThreadUtils.Task("callWorkerEventsFromMainThread") {
        override fun run() = notifyWorkerListeners(true)
    }

    /**
     * Registers a synchronous listener for this event.
     */
    fun addSyncListener(eventHandler: EventBinding) {
        syncListeners.add(eventHandler)
    }

    /**
     * Registers a worker thread listener for this event.
     */
    fun addWorkerListener(eventHandler: EventBinding) {
        workerListeners.add(eventHandler)
    }

    /**
     * Registers a main thread listener for this event.
     */
    fun addMainThreadListener(eventHandler: EventBinding) {
        mainThreadListeners.add(eventHandler)
    }

    /**
     * Dispatches the event according to listener notification order.
     *
     * @param fromMainThread Flag passed on to the listeners
     */
    fun dispatch(fromMainThread: Boolean) {
        // Listeners are fetched by rising index until getOrNull returns null. unlockRead() runs in finally even if
        // a listener throws.
        if (syncListeners.lockRead()) {
            try {
                var index = 0
                var listener: EventBinding?
                while ((syncListeners.getOrNull(index++).also { listener = it }) != null) {
                    listener?.callSynchronyEvent(event, fromMainThread)
                }
            } finally {
                syncListeners.unlockRead()
            }
        }

        if (fromMainThread) {
            // Only the first dispatch since the last run schedules work. Later dispatches are
            // merged into the pending run until it clears the flag.
            if (workerThreadPending.compareAndSet(false, true)) {
                // When thisIsUiThread() is false, the worker listeners run inline here, before the main-thread
                // post below.
                if (ThreadUtils.thisIsUiThread()) workerMainRunnable.start()
                else workerMainRunnable.run()
            }
        } else {
            if (workerPending.compareAndSet(false, true)) {
                if (ThreadUtils.thisIsUiThread()) workerRunnable.start()
                else workerRunnable.run()
            }
        }

        if (fromMainThread) {
            if (mainThreadPending.compareAndSet(false, true)) {
                ThreadUtils.postToMainThread(mainThreadRunnable)
            }
        } else {
            if (mainPending.compareAndSet(false, true)) {
                ThreadUtils.postToMainThread(mainRunnable)
            }
        }
    }

    /**
     * Resets the matching pending flag and notifies the main thread listeners.
     *
     * @param fromMainThread Flag passed on to the listeners
     */
    fun notifyMainThreadListeners(fromMainThread: Boolean) {
        // The flag is cleared before listeners run. A dispatch arriving during this run then
        // schedules a fresh run rather than being merged into one already in progress.
        if (fromMainThread) {
            mainThreadPending.set(false)
        } else {
            mainPending.set(false)
        }

        if (mainThreadListeners.lockRead()) {
            try {
                var index = 0
                var listener: EventBinding?
                while ((mainThreadListeners.getOrNull(index++).also { listener = it }) != null) {
                    listener?.callMainThreadEvent(event, fromMainThread)
                }
            } finally {
                mainThreadListeners.unlockRead()
            }
        }
    }


    /**
     * Resets the matching pending flag and notifies the worker listeners.
     *
     * @param fromMainThread Flag passed on to the listeners
     */
    fun notifyWorkerListeners(fromMainThread: Boolean) {
        // The flag is cleared first for the same reason as in the main-thread path, so events
        // raised mid-run are not lost.
        if (fromMainThread) {
            workerThreadPending.set(false)
        } else {
            workerPending.set(false)
        }

        if (workerListeners.lockRead()) {
            try {
                var index = 0
                var listener: EventBinding?
                while ((workerListeners.getOrNull(index++).also { listener = it }) != null) {
                    listener?.callWorkerThreadEvent(event, fromMainThread)
                }
            } finally {
                workerListeners.unlockRead()
            }
        }
    }
}
