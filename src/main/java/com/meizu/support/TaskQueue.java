/*
 * Runs process on queued items using one long-lived worker plus short-lived extra workers, never
 * more than maxWorkers at once. start launches the long-lived Worker, which waits on items while
 * the list is empty, and enqueue either wakes it or adds an extra worker that drains the list and
 * exits. activeWorkers counts every running worker and is shared with the extra workers; items
 * serves as both lock and wait monitor.
 */
package com.meizu.support;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 一个简单的任务队列，可以添加多个任务，处理时同时工作的线程数最多为 maxWorkers
 */
public abstract class TaskQueue<T> {
    private ArrayList<T> items;
    /**
     * Counts the long-lived Worker and every extra worker; the Worker's slot is taken in start and
     * given back in stop.
     */
    private AtomicInteger activeWorkers;
    private int maxWorkers;
    private boolean running;

    public TaskQueue() {
        this(1);
    }

    public TaskQueue(int maxWorkers) {
        this.items = new ArrayList<T>();
        this.activeWorkers = new AtomicInteger(0);
        this.maxWorkers = maxWorkers;
    }

    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        activeWorkers.incrementAndGet();
        ExecutorHolder.getExecutor().execute(new Worker());

        // Covers items queued before start: with maxWorkers 3 and five items waiting, the Worker
        // takes slot 1, then two extra workers bring the count to 3 and the loop ends.
        while (items.size() > activeWorkers.get() && activeWorkers.get() < maxWorkers) {
            spawnWorker();
        }
    }

    public synchronized void stop() {
        if (!running) {
            return;
        }
        running = false;
        // Wakes the Worker if it is waiting so it sees running is false and exits; items still
        // queued stay for the next start.
        synchronized (items) {
            items.notifyAll();
        }
        activeWorkers.decrementAndGet();
    }

    /**
     * Extra workers drain the queue and exit once it is empty, giving their slot back. The slot is
     * taken before the check, so two callers can't both pass it; a caller past the limit gives it
     * back.
     */
    private void spawnWorker() {
        if (activeWorkers.incrementAndGet() <= maxWorkers) {
            ExecutorHolder.getExecutor().execute(new Runnable() {
                public void run() {
                    // Stops on an empty queue or once stop has run.
                    while (running) {
                        T item = null;
                        synchronized (items) {
                            if (items.size() > 0) {
                                item = items.remove(0);
                            }
                        }

                        if (item != null) {
                            process(item);
                        } else {
                            break;
                        }
                    }

                    activeWorkers.decrementAndGet();
                }
            });
        } else {
            activeWorkers.decrementAndGet();
        }
    }

    public void enqueue(T item) {
        synchronized (items) {
            items.add(item);

            if (running) {
                // Only the Worker waits on items, so a single new item just wakes it; a backlog
                // asks for an extra worker, which is always refused when maxWorkers is 1.
                if (items.size() == 1) {
                    items.notify();
                } else {
                    spawnWorker();
                }
            }
        }
    }

    public abstract void process(T item);

    private class Worker implements Runnable {
        public void run() {
            while (running) {
                T item = null;
                synchronized (items) {
                    if (items.size() > 0) {
                        item = items.remove(0);
                    } else {
                        try {
                            // After waking, item stays null and the loop checks running again
                            // before taking anything.
                            items.wait();
                        } catch (InterruptedException ignored) {
                        }
                    }
                }
                if (item != null) {
                    process(item);
                }
            }
        }
    }
}
