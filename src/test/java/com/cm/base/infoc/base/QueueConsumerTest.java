/*
 * Checks that QueueConsumer passes enqueued items in order to its configured handler on a worker
 * thread it starts itself. The handler records each item with its thread in a blocking queue, and
 * next() waits up to 20 seconds for the next record. The tests read the consumer's queue, worker
 * and waitTimeout fields directly, and read worker under the queue's lock.
 */
package com.cm.base.infoc.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QueueConsumerTest {
    /** What the handler got: each item with the thread that handled it. */
    private final BlockingQueue<Object[]> handled = new LinkedBlockingQueue<>();

    private QueueConsumer<String> newConsumer() {
        QueueConsumer.QueueConfig<String> config = new QueueConsumer.QueueConfig<>();
        config.handler = item -> handled.add(new Object[] {item, Thread.currentThread()});
        return new QueueConsumer<>(config);
    }

    private Object[] next() throws InterruptedException {
        Object[] got = handled.poll(20, TimeUnit.SECONDS);
        assertNotNull("no item handled", got);
        return got;
    }

    @Test
    public void handsItemsInOrderOnWorkerThread() throws InterruptedException {
        QueueConsumer<String> consumer = newConsumer();
        for (String item : Arrays.asList("a", "b", "c")) {
            consumer.enqueue(item);
        }
        for (String item : Arrays.asList("a", "b", "c")) {
            Object[] got = next();
            assertEquals(item, got[0]);
            // The handler never runs on the thread that called enqueue.
            assertNotEquals(Thread.currentThread(), got[1]);
        }
    }

    @Test
    public void nullItemIsIgnored() {
        QueueConsumer<String> consumer = newConsumer();
        // A null item is dropped before it reaches the queue or starts a worker.
        consumer.enqueue(null);

        assertTrue(consumer.queue.isEmpty());
        assertNull(consumer.worker);
    }

    @Test
    public void firstWorkerWaitsAndIdleWorkerEndsThenRestarts() throws InterruptedException {
        QueueConsumer<String> consumer = newConsumer();
        // A small waitTimeout lets the worker end soon after it runs out of items.
        consumer.waitTimeout = 100;
        long start = System.nanoTime();
        consumer.enqueue("first");
        Object[] first = next();
        // Even with the small timeout, the first item is handled only after at least 3000 ms, so
        // the first worker waits before handling anything.
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(3000));

        ((Thread) first[1]).join(20_000);
        // Once the old worker has had up to 20 s to end on its own, it must have cleared worker
        // under the queue's lock.
        synchronized (consumer.queue) {
            assertNull(consumer.worker);
        }

        consumer.enqueue("second");
        Object[] second = next();
        assertEquals("second", second[0]);
        // With the old worker gone, the second item is handled on a newly started thread.
        assertNotEquals(first[1], second[1]);
    }
}
