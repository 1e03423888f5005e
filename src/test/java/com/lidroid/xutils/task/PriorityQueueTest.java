/*
 * Checks that PriorityObjectBlockingQueue hands out PriorityRunnable entries highest priority
 * first, both when walked with its iterator and when drained with take, and that removing through
 * the iterator shrinks the queue.
 */
package com.lidroid.xutils.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.util.Iterator;

public class PriorityQueueTest {

    @Test
    public void iteratesInPriorityOrderAndRemovesThroughTheIterator() throws Exception {
        final StringBuilder ran = new StringBuilder();
        PriorityObjectBlockingQueue<Runnable> queue = new PriorityObjectBlockingQueue<Runnable>();
        queue.offer(new PriorityRunnable(Priority.LOW, () -> ran.append("low ")));
        queue.offer(new PriorityRunnable(Priority.HIGH, () -> ran.append("high ")));
        queue.offer(new PriorityRunnable(Priority.DEFAULT, () -> ran.append("default ")));

        // The entries were offered low, high, default, but the iterator must still yield high,
        // default, low, as the first assertion checks.
        Iterator<Runnable> it = queue.iterator();
        while (it.hasNext()) {
            Runnable r = it.next();
            r.run();
            // Only the default entry is removed, so high and then low remain for the two take
            // calls.
            if (((PriorityRunnable) r).priority == Priority.DEFAULT)
                it.remove();
        }
        assertEquals("high default low ", ran.toString());
        assertEquals(2, queue.size());

        queue.take().run();
        queue.take().run();
        assertEquals("high default low high low ", ran.toString());
        assertFalse(queue.iterator().hasNext());
    }
}
