package ly.img.android.pesdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * The threads of the editor: the main (UI) thread and one worker thread that runs queued tasks one
 * after another.
 */
public final class ThreadUtils {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static volatile WorkerThread workerThread;

    private ThreadUtils() {
    }

    /**
     * @return true if the calling thread is the main (UI) thread.
     */
    public static boolean thisIsUiThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Runs the runnable at once on the main thread, or posts it there from any other thread.
     */
    public static void runOnMainThread(@NonNull Runnable runnable) {
        if (thisIsUiThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * Posts the runnable to the main thread, also when called from the main thread.
     */
    public static void postToMainThread(@NonNull Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * The thread that owns the GL context, started on first use.
     */
    @Nullable
    public static ly.img.android.opengl.egl.GlThread getGlThread() {
        return ly.img.android.opengl.egl.GlThread.getInstance();
    }

    /**
     * Runs the runnable on the GL thread after the tasks posted before it.
     */
    public static void postToGLThread(@NonNull Runnable runnable) {
        ly.img.android.opengl.egl.GlThread.getInstance().post(runnable);
    }

    /**
     * Runs the task on the main thread once it has no other message to handle.
     */
    public static void postIdle(@NonNull IdleTask task) {
        Looper.getMainLooper().getQueue().addIdleHandler(() -> {
            task.run();
            return false;
        });
    }

    /**
     * Runs the callable on the main thread and waits for its result.
     */
    public static <T> T runOnUiThread(@NonNull Callable<T> callable) {
        if (thisIsUiThread()) {
            try {
                return callable.call();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        FutureTask<T> future = new FutureTask<>(callable);
        mainHandler.post(future);
        try {
            return future.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
        }
    }

    @NonNull
    public static WorkerThread getWorkerThread() {
        WorkerThread thread = workerThread;
        if (thread == null) {
            synchronized (ThreadUtils.class) {
                thread = workerThread;
                if (thread == null) {
                    thread = new WorkerThread();
                    thread.start();
                    workerThread = thread;
                }
            }
        }
        return thread;
    }

    /**
     * @return the queue of the worker thread.
     */
    @NonNull
    public static WorkerThread getQueue() {
        return getWorkerThread();
    }

    /**
     * Blocks until the worker thread has run every task queued so far. Does nothing on the worker
     * thread itself.
     */
    public static void ensureIdle() {
        WorkerThread thread = getWorkerThread();
        if (Thread.currentThread() == thread) return;
        ResultLatch latch = new ResultLatch();
        latch.acquire();
        thread.addTask(() -> latch.release(null));
        latch.await();
    }

    /**
     * While an export runs the worker thread yields to it.
     */
    public static void onExportStarted() {
        getWorkerThread().setPriority(Thread.MIN_PRIORITY);
    }

    public static void onExportFinished() {
        getWorkerThread().addTask(() -> Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND));
    }

    /**
     * A runnable for the main thread.
     */
    public abstract static class IdleTask implements Runnable {
    }

    /**
     * A runnable with a name, for the worker queue.
     */
    public abstract static class NamedRunnable implements Runnable {
        @NonNull
        public final String name;

        public NamedRunnable(@NonNull String name) {
            this.name = name;
        }
    }

    /**
     * A named task for the worker thread. Started again while it still waits in the queue, it is
     * not queued twice.
     */
    public abstract static class Task extends NamedRunnable {
        public Task(@NonNull String name) {
            super(name);
        }

        public void start() {
            getWorkerThread().addTask(this);
        }

        /**
         * Removes the task from the queue if it has not started yet.
         */
        public void cancel() {
            getWorkerThread().removeTask(this);
        }
    }

    /**
     * The worker thread: runs its tasks in order, one at a time.
     */
    public static final class WorkerThread extends Thread {
        private final LinkedBlockingDeque<Runnable> queue = new LinkedBlockingDeque<>();

        WorkerThread() {
            super("ImglyWorker");
            setDaemon(true);
        }

        public void addTask(@NonNull Runnable task) {
            synchronized (queue) {
                if (!queue.contains(task)) {
                    queue.add(task);
                }
            }
        }

        void removeTask(@NonNull Runnable task) {
            synchronized (queue) {
                queue.remove(task);
            }
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            while (!isInterrupted()) {
                Runnable task;
                try {
                    task = queue.take();
                } catch (InterruptedException e) {
                    return;
                }
                try {
                    task.run();
                } catch (RuntimeException e) {
                    Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
                    if (handler != null) handler.uncaughtException(this, e);
                    else e.printStackTrace();
                }
            }
        }
    }

    /**
     * Hands one value from one thread to another waiting one: acquire, then release(value) on
     * one side, await() on the other.
     */
    public static final class ResultLatch {
        private CountDownLatch latch = new CountDownLatch(0);
        private volatile Object result;

        public synchronized void acquire() {
            result = null;
            latch = new CountDownLatch(1);
        }

        public void release(Object value) {
            result = value;
            latch.countDown();
        }

        public Object await() {
            try {
                latch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return result;
        }
    }
}
