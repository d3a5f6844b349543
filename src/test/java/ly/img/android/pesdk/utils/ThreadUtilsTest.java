/*
 * Checks the worker queue and main thread helpers of ThreadUtils. The first test blocks the worker
 * with a latch so a task started twice waits in the queue, then releases it and counts the runs
 * and the thread it ran on. The second test contrasts running at once on the main thread with
 * posting to the paused main looper.
 */
package ly.img.android.pesdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ThreadUtilsTest {

    @Test
    public void taskRunsOnWorkerAndIsNotQueuedTwiceWhilePending() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        CountDownLatch blocker = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(1);
        AtomicInteger onUiThread = new AtomicInteger(-1);
        // Keeps the worker busy so the task below waits in the queue.
        ThreadUtils.getWorkerThread().addTask(() -> {
            try {
                // Holds the worker until blocker is released below.
                blocker.await();
            } catch (InterruptedException ignored) {
            }
        });
        ThreadUtils.Task task = new ThreadUtils.Task("count") {
            @Override
            public void run() {
                onUiThread.set(ThreadUtils.thisIsUiThread() ? 1 : 0);
                runs.incrementAndGet();
                done.countDown();
            }
        };
        task.start();
        // The second start comes while the first is still queued behind the blocker; the assertion
        // below expects just one run.
        task.start();
        blocker.countDown();
        // Fails if the task has not run within 5 s.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        ThreadUtils.ensureIdle();
        assertEquals(1, runs.get());
        // The value stays -1 if the task never ran. 0 means it ran off the UI thread.
        assertEquals(0, onUiThread.get());
    }

    @Test
    public void runOnMainThreadRunsAtOnceOnMainButPostToMainThreadWaits() {
        // Robolectric runs the test on the main thread.
        assertTrue(ThreadUtils.thisIsUiThread());
        AtomicInteger runs = new AtomicInteger();
        // The count is 1 at once: the call ran synchronously.
        ThreadUtils.runOnMainThread(runs::incrementAndGet);
        assertEquals(1, runs.get());
        ThreadUtils.postToMainThread(runs::incrementAndGet);
        // The post only queues the call on the paused looper, and idle() below runs it.
        assertEquals(1, runs.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, runs.get());
    }
}
