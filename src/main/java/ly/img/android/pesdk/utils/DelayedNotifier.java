package ly.img.android.pesdk.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Notifier class that supports delayed notifications of listeners
 * @param <T> Type of notification
 */
public class DelayedNotifier<T> {

    private volatile DelayedNotifierThread timerThread;
    private volatile long deadline;
    /**
     * Objects are held weakly, so an object that is garbage collected before the deadline is not
     * passed to the listener.
     */
    private final WeakCallSet<T> pending = new WeakCallSet<T>() {
    };
    private final Handler handler;

    private Listener<T> listener;

    /**
     * Creates a objects instance of {@link DelayedNotifier}
     */
    public DelayedNotifier() {
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * The listener must be set before the first deadline passes. It receives every object still
     * held in pending, once: each is dropped from pending as it is delivered.
     */
    private void notifyIfExpired() {
        timerThread = null;
        if (remainingTime() >= 1) {
            startTimer();
        } else {
            for (T object : this.pending) {
                this.pending.remove(object);
                this.listener.onExpired(object);
            }
        }
    }

    private synchronized void postNotify() {
        handler.post(this::notifyIfExpired);
    }

    /**
     * This sets the listener for the given interface
     * @param listener This interface notifies about an expiring of given time
     * @return Provides the instance self
     */
    public DelayedNotifier<T> setListener(Listener<T> listener) {
        this.listener = listener;
        return this;
    }

    /**
     * This method call the {@link DelayedNotifier.Listener} and tells after what time
     * a notification takes place
     * @param duration in milliseconds
     * @param object to be notify
     * @return Provides the instance self
     */
    public DelayedNotifier<T> scheduleNotification(int duration, T object) {
        // All pending objects share one deadline. With 100 ms and then 500 ms, both objects are
        // delivered about 500 ms after the second call.
        deadline = System.currentTimeMillis() + duration;
        pending.addCallback(object);
        startTimer();
        return this;
    }

    /**
     * Only one timer thread runs while timerThread is set. Later calls rely on it re-reading the
     * deadline.
     */
    private synchronized void startTimer() {
        if (timerThread == null) {
            timerThread = new DelayedNotifierThread();
            timerThread.start();
        }
    }

    private long remainingTime() {
        return deadline - System.currentTimeMillis();
    }

    /**
     * Interface for elapsed time listeners
     * @param <T> Type of Listener
     */
    public interface Listener<T> {
        void onExpired(T object);
    }

    private class DelayedNotifierThread extends Thread {
        @Override
        public void run() {
            super.run();

            for (; ; ) {
                long remainingTime = remainingTime();
                if (remainingTime < 1) {
                    break;
                }
                try {
                    Thread.sleep(remainingTime);
                } catch (InterruptedException ignore) {}
            }
            postNotify();
        }
    }
}
