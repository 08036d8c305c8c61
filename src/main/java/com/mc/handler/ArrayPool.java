/*
 * Reuses Object arrays grouped by exact length, each length mapping to its own LinkedBlockingQueue
 * in a SparseArray that is read and written under a lock on that map. obtain and obtainCopy take a
 * queued array when there is one and allocate otherwise. recycle nulls out an array and queues it
 * under its length, creating that queue on first use.
 */
package com.mc.handler;

import android.util.SparseArray;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

public class ArrayPool {

    public final SparseArray<LinkedBlockingQueue<Object[]>> queues =
            new SparseArray<>();

    public final Object[] obtain(int size) {
        LinkedBlockingQueue<Object[]> queue = queueFor(size);
        Object[] array = null;
        if (queue != null) {
            array = queue.poll();
        }
        // A mismatched or missing array falls back to a fresh allocation.
        if (array != null && array.length == size) {
            return array;
        }
        return new Object[size];
    }

    public final Object[] obtainCopy(Object... src) {
        LinkedBlockingQueue<Object[]> queue = queueFor(src.length);
        Object[] array = null;
        if (queue != null) {
            array = queue.poll();
        }
        if (array == null || array.length != src.length) {
            array = new Object[src.length];
        }
        System.arraycopy(src, 0, array, 0, src.length);
        return array;
    }

    public final boolean recycle(Object[] array) {
        // Clearing first means pooled arrays hold no references to earlier contents.
        Arrays.fill(array, null);
        int size = array.length;
        LinkedBlockingQueue<Object[]> queue = queueFor(size);
        if (queue == null) {
            // Double-checked creation so two threads do not each put a queue for the same size;
            // reads are synchronized too.
            synchronized (queues) {
                if (queues.get(size) == null) {
                    queue = new LinkedBlockingQueue<>();
                    queues.put(size, queue);
                }
            }
            // Re-read after the block because another thread may have put the queue instead.
            queue = queueFor(size);
        }
        // The queue has no capacity bound, so offer accepts the array.
        return queue.offer(array);
    }

    private LinkedBlockingQueue<Object[]> queueFor(int size) {
        synchronized (queues) {
            return queues.get(size);
        }
    }
}
