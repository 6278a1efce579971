/*
 * Runs a TaskQueue with two workers whose process records the thread, proves the first two items
 * overlap, and counts finished items on a semaphore. After the first four are done, it waits for a
 * worker blocked on the empty queue and then checks that later items still run.
 */
package com.meizu.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

/**
 * TaskQueue runs every queued item: those queued before start, with up to maxWorkers at once,
 * and those queued later, the first of which wakes the waiting worker.
 */
public class TaskQueueTest {

    @Test
    public void runsWhatIsQueuedBeforeAndAfterStart() throws Exception {
        final List<Integer> done = Collections.synchronizedList(new ArrayList<Integer>());
        // Released once per finished item, so tryAcquire(n) waits for n more.
        final Semaphore finished = new Semaphore(0);
        // Reaches zero only when items 1 and 2 are being processed at the same time.
        final CountDownLatch twoAtOnce = new CountDownLatch(2);
        final AtomicBoolean ranInParallel = new AtomicBoolean();
        final Set<Thread> workers = ConcurrentHashMap.newKeySet();
        TaskQueue<Integer> queue = new TaskQueue<Integer>(2) {
            @Override
            public void process(Integer item) {
                workers.add(Thread.currentThread());
                // The first two items wait for each other, which only two workers can do.
                if (item <= 2) {
                    twoAtOnce.countDown();
                    try {
                        // await is true only if both counted down within five seconds.
                        // compareAndSet keeps a true once set, so either item seeing the other is
                        // enough.
                        ranInParallel.compareAndSet(false, twoAtOnce.await(5, TimeUnit.SECONDS));
                    } catch (InterruptedException e) {
                        // Puts the interrupt flag back for the worker thread.
                        Thread.currentThread().interrupt();
                    }
                }
                done.add(item);
                finished.release();
            }
        };
        for (int i = 1; i <= 4; i++) {
            queue.enqueue(i);
        }
        assertTrue("nothing runs before start", done.isEmpty());
        queue.start();
        assertTrue(finished.tryAcquire(4, 5, TimeUnit.SECONDS));
        assertTrue(ranInParallel.get());

        // The queue is empty and its worker waits: one new item wakes it, further ones add
        // workers.
        awaitWaitingWorker(workers);
        queue.enqueue(5);
        assertTrue(finished.tryAcquire(1, 5, TimeUnit.SECONDS));
        queue.enqueue(6);
        queue.enqueue(7);
        assertTrue(finished.tryAcquire(2, 5, TimeUnit.SECONDS));
        queue.stop();

        // Sorted because the workers finish in no fixed order.
        List<Integer> sorted = new ArrayList<>(done);
        Collections.sort(sorted);
        assertEquals("[1, 2, 3, 4, 5, 6, 7]", sorted.toString());
    }

    /** Returns once one of the threads blocks on the queue (the pool's idle threads only park timed). */
    private static void awaitWaitingWorker(Set<Thread> workers) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            for (Thread worker : workers) {
                // WAITING is the untimed block on the queue, which the pool's idle threads never
                // enter.
                if (worker.getState() == Thread.State.WAITING) {
                    return;
                }
            }
            Thread.sleep(5);
        }
        throw new AssertionError("no worker waits on the empty queue");
    }
}
