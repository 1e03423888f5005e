package com.lidroid.xutils.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.util.Iterator;

public class PriorityQueueTest {

    @Test
    public void iteratesInPriorityOrderAndRemovesThroughTheIterator() throws Exception {
        final StringBuilder ran = new StringBuilder();
        l<Runnable> queue = new l<Runnable>();
        queue.offer(new n(b.LOW, () -> ran.append("low ")));
        queue.offer(new n(b.HIGH, () -> ran.append("high ")));
        queue.offer(new n(b.DEFAULT, () -> ran.append("default ")));

        Iterator<Runnable> it = queue.iterator();
        while (it.hasNext()) {
            Runnable r = it.next();
            r.run();
            if (((n) r).a == b.DEFAULT)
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
