package ly.img.android.pesdk.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * A notifier class that allows delayed triggering of listeners
 * @param <T> A enum type extending Enum {@link Enum}
 */
public class DelayedEnumNotifier<T extends Enum<?>> {

    /**
     * Thread to Notify the listener {@link DelayedEnumNotifier.EnumListener}
     */
    private volatile DelayedEnumNotifierThread timerThread;
    /**
     * delay() writes this from any thread. The timer thread re-reads it after every sleep, so a
     * later deadline extends the running wait.
     */
    private volatile long deadline;

    final private T state;
    final private ListenerSet listeners;
    final private Handler handler;

    /**
     * Creates a delayed notifier for the given state
     * @param state a enum type extending Enum {@link Enum} which is used as state
     */
    public DelayedEnumNotifier(T state) {
        this.state = state;
        this.listeners = new ListenerSet();
        // Listeners always run on the main thread, whichever thread calls delay().
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * This runs on the main thread. timerThread is cleared first so that startTimer() can start a
     * new thread if delay() moved the deadline after the timer loop ended.
     */
    private void notifyIfExpired() {
        timerThread = null;

        if (remainingTime() >= 1) {
            startTimer();
        } else {
            listeners.notifyListeners(state);
        }
    }

    private synchronized void postNotify() {
        handler.post(this::notifyIfExpired);
    }

    private synchronized void startTimer() {
        if (timerThread == null) {
            timerThread = new DelayedEnumNotifierThread();
            timerThread.start();
        }
    }

    private long remainingTime() {
        return deadline - System.currentTimeMillis();
    }

    private class ListenerSet extends CallSet<EnumListener<T>> {

        void notifyListeners(T state) {
            for (EnumListener<T> listener : this) {
                listener.onExpired(state);
            }
        }
    }

    /**
     * Adds a listener for the delaying {@link DelayedEnumNotifier.EnumListener} of given type
     * @param listener A listener for a give type
     * @return Provides an objects reference
     */
    public DelayedEnumNotifier<T> addListener(EnumListener<T> listener) {
        listeners.addCall(listener);
        return this;
    }

    /**
     * Tells to notify listeners after a given period of time
     * @param duration in milliseconds
     * @return Provides an objects reference
     */
    public DelayedEnumNotifier<T> delay(int duration) {
        // Repeated calls only move the single deadline, so listeners fire once, for the latest
        // deadline. A deadline moved earlier still waits out the sleep already in progress.
        deadline = System.currentTimeMillis() + duration;
        startTimer();
        return this;
    }

    private class DelayedEnumNotifierThread extends Thread {
        @Override
        public void run() {
            super.run();

            // Interrupts are swallowed. The loop re-reads the remaining time and sleeps again.
            for (; ; ) {
                long remainingTime = remainingTime();
                if (remainingTime < 1) {
                    break;
                }
                try {
                    Thread.sleep(remainingTime);
                } catch (InterruptedException ignore) {
                }
            }
            postNotify();
        }
    }

    /**
     * Listener that is notified once the delay has elapsed
     * @param <T> A enum type extending Enum {@link Enum}
     */
    public interface EnumListener<T extends Enum<?>> {

        /**
         * Gets called when the given time has elapsed
         * @param state a enum type extending Enum {@link Enum} which is used as state
         */
        void onExpired(T state);
    }
}
